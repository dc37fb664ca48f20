package com.coder.ffmpeg.a;

public interface b {
}
