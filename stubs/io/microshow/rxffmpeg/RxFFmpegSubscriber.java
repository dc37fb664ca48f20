// Stand-in for RxFFmpeg (io.microshow:rxffmpeg): routes the Flowable's events to the library's callbacks.
package io.microshow.rxffmpeg;

import io.reactivex.subscribers.DisposableSubscriber;

public abstract class RxFFmpegSubscriber extends DisposableSubscriber<RxFFmpegProgress> {

    public abstract void onFinish();

    public abstract void onProgress(int progress, long progressTime);

    /**
     * No path in this stub calls onCancel; RxFFmpeg calls it when a command is cancelled.
     */
    public abstract void onCancel();

    public abstract void onError(String message);

    @Override
    public void onNext(RxFFmpegProgress progress) {
        onProgress(progress.progress, progress.progressTime);
    }

    @Override
    public void onComplete() {
        onFinish();
    }

    @Override
    public void onError(Throwable t) {
        onError(t.getMessage() != null ? t.getMessage() : t.toString());
    }
}
