/*
 * Concrete class for IFFmpegCallBack that adds no members; both types are empty here.
 */
package com.coder.ffmpeg.call;

public class CommonCallBack implements IFFmpegCallBack {
}
