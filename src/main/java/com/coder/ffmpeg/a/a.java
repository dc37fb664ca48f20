package com.coder.ffmpeg.a;

public class a implements b {
}
