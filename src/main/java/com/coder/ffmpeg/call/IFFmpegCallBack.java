/*
 * Interface with no methods; CommonCallBack is the class here that implements it.
 */
package com.coder.ffmpeg.call;

public interface IFFmpegCallBack {
}
