// Stand-in for RxFFmpeg (io.microshow:rxffmpeg): builds an ffmpeg argument list, starting with "ffmpeg -y".
package io.microshow.rxffmpeg;

import java.util.ArrayList;

public class RxFFmpegCommandList extends ArrayList<String> {

    public RxFFmpegCommandList() {
        add("ffmpeg");
        add("-y");
    }

    public RxFFmpegCommandList append(String s) {
        add(s);
        return this;
    }

    public String[] build() {
        return toArray(new String[0]);
    }
}
