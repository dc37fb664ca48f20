// Stand-in for NiceVideoPlayer (com.xiao.nicevideoplayer, a private fork): a controller view without UI of its own;
// it is told the play state and can poll the progress once a second.
package com.xiao.nicevideoplayer;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

public abstract class NoneVideoPlayerController extends FrameLayout {
    protected NiceVideoFilterPlayer mNiceVideoPlayer;
    private final Handler progressHandler = new Handler(Looper.getMainLooper());
    private final Runnable progressTask = new Runnable() {
        @Override
        public void run() {
            updateProgress();
            progressHandler.postDelayed(this, 1000);
        }
    };

    public NoneVideoPlayerController(Context context) {
        super(context);
    }

    public void setNiceVideoPlayer(NiceVideoFilterPlayer niceVideoPlayer) {
        mNiceVideoPlayer = niceVideoPlayer;
    }

    /** One of the NiceVideoFilterPlayer.STATE_* constants. */
    protected abstract void onPlayStateChanged(int playState);

    protected abstract void updateProgress();

    protected void startUpdateProgressTimer() {
        cancelUpdateProgressTimer();
        progressHandler.post(progressTask);
    }

    protected void cancelUpdateProgressTimer() {
        progressHandler.removeCallbacks(progressTask);
    }
}
