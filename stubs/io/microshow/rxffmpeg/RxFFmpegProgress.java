// Stand-in for RxFFmpeg (io.microshow:rxffmpeg): one progress report of a running ffmpeg command.
package io.microshow.rxffmpeg;

public class RxFFmpegProgress {
    public int progress;
    public long progressTime;

    public RxFFmpegProgress(int progress, long progressTime) {
        this.progress = progress;
        this.progressTime = progressTime;
    }
}
