// Stand-in for NiceVideoPlayer (com.xiao.nicevideoplayer, a private fork): a FrameLayout playing a file or URL with
// android.media.MediaPlayer onto a TextureView (no filters); reports its play state to a NoneVideoPlayerController.
package com.xiao.nicevideoplayer;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.view.Surface;
import android.view.TextureView;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.io.IOException;

public class NiceVideoFilterPlayer extends FrameLayout implements TextureView.SurfaceTextureListener {
    public static final int STATE_ERROR = -1;
    public static final int STATE_IDLE = 0;
    public static final int STATE_PREPARING = 1;
    public static final int STATE_PREPARED = 2;
    public static final int STATE_PLAYING = 3;
    public static final int STATE_PAUSED = 4;
    public static final int STATE_BUFFERING_PLAYING = 5;
    public static final int STATE_BUFFERING_PAUSED = 6;
    public static final int STATE_COMPLETED = 7;

    private final AudioManager audioManager;
    private Surface surface;
    private MediaPlayer mediaPlayer;
    private NoneVideoPlayerController controller;
    private String url;
    private boolean looping;
    private int state = STATE_IDLE;

    public NiceVideoFilterPlayer(Context context) {
        this(context, null);
    }

    public NiceVideoFilterPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        audioManager = (AudioManager) context.getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
        TextureView textureView = new TextureView(context);
        textureView.setSurfaceTextureListener(this);
        addView(textureView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void setController(NoneVideoPlayerController controller) {
        if (this.controller != null) {
            this.controller.cancelUpdateProgressTimer();
            removeView(this.controller);
        }
        this.controller = controller;
        controller.setNiceVideoPlayer(this);
        addView(controller, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /** Play the source again from the start each time it ends (then STATE_COMPLETED is never reached). */
    public void setLooping(boolean looping) {
        this.looping = looping;
        if (mediaPlayer != null) {
            mediaPlayer.setLooping(looping);
        }
    }

    /** Sets the source (a path or URL) and starts playing it as soon as it is prepared. */
    public void setUpStart(String url) {
        release();
        this.url = url;
        openMediaPlayer();
    }

    private void openMediaPlayer() {
        MediaPlayer mp = new MediaPlayer();
        mediaPlayer = mp;
        mp.setLooping(looping);
        mp.setOnPreparedListener(p -> {
            setState(STATE_PREPARED);
            p.start();
            setState(STATE_PLAYING);
        });
        mp.setOnCompletionListener(p -> setState(STATE_COMPLETED));
        mp.setOnErrorListener((p, what, extra) -> {
            setState(STATE_ERROR);
            return true;
        });
        mp.setOnInfoListener((p, what, extra) -> {
            if (what == MediaPlayer.MEDIA_INFO_BUFFERING_START) {
                setState(state == STATE_PAUSED || state == STATE_BUFFERING_PAUSED
                        ? STATE_BUFFERING_PAUSED : STATE_BUFFERING_PLAYING);
            } else if (what == MediaPlayer.MEDIA_INFO_BUFFERING_END) {
                if (state == STATE_BUFFERING_PLAYING) {
                    setState(STATE_PLAYING);
                } else if (state == STATE_BUFFERING_PAUSED) {
                    setState(STATE_PAUSED);
                }
            }
            return true;
        });
        try {
            mp.setDataSource(url);
            if (surface != null) {
                mp.setSurface(surface);
            }
            setState(STATE_PREPARING);
            mp.prepareAsync();
        } catch (IOException | RuntimeException e) {
            setState(STATE_ERROR);
        }
    }

    private void setState(int newState) {
        state = newState;
        if (controller != null) {
            controller.onPlayStateChanged(newState);
        }
    }

    public void restart() {
        if (state == STATE_PAUSED || state == STATE_COMPLETED) {
            mediaPlayer.start();
            setState(STATE_PLAYING);
        } else if (state == STATE_BUFFERING_PAUSED) {
            mediaPlayer.start();
            setState(STATE_BUFFERING_PLAYING);
        } else if ((state == STATE_ERROR || state == STATE_IDLE) && url != null) {
            releasePlayer();
            openMediaPlayer();
        }
    }

    public void pause() {
        if (state == STATE_PLAYING) {
            mediaPlayer.pause();
            setState(STATE_PAUSED);
        } else if (state == STATE_BUFFERING_PLAYING) {
            mediaPlayer.pause();
            setState(STATE_BUFFERING_PAUSED);
        }
    }

    public boolean isPlaying() {
        return state == STATE_PLAYING;
    }

    public boolean isBufferingPlaying() {
        return state == STATE_BUFFERING_PLAYING;
    }

    private boolean hasPosition() {
        return mediaPlayer != null && state >= STATE_PREPARED;
    }

    public long getDuration() {
        return hasPosition() ? mediaPlayer.getDuration() : 0;
    }

    public long getCurrentPosition() {
        return hasPosition() ? mediaPlayer.getCurrentPosition() : 0;
    }

    public int getMaxVolume() {
        return audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
    }

    public int getVolume() {
        return audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
    }

    public void setVolume(int volume) {
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volume, 0);
    }

    private void releasePlayer() {
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        state = STATE_IDLE;
    }

    /** Frees the MediaPlayer; the view can be given a new source with setUpStart. */
    public void release() {
        releasePlayer();
        if (controller != null) {
            controller.cancelUpdateProgressTimer();
        }
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
        surface = new Surface(surfaceTexture);
        if (mediaPlayer != null) {
            mediaPlayer.setSurface(surface);
        }
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int width, int height) {
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
        if (mediaPlayer != null) {
            mediaPlayer.setSurface(null);
        }
        surface.release();
        surface = null;
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {
    }
}
