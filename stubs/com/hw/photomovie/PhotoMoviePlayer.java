// Stand-in for PhotoMovie (com.hw.photomovie): player state and callbacks; nothing is drawn (no OpenGL here)
// and the music is only kept for the recorder, not played.
package com.hw.photomovie;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.hw.photomovie.model.PhotoSource;
import com.hw.photomovie.render.GLSurfaceMovieRenderer;
import com.hw.photomovie.timer.IMovieTimer;

import java.io.File;

public class PhotoMoviePlayer {

    public interface OnPreparedListener {
        void onPreparing(PhotoMoviePlayer moviePlayer, float progress);

        void onPrepared(PhotoMoviePlayer moviePlayer, int prepared, int total);

        void onError(PhotoMoviePlayer moviePlayer);
    }

    private GLSurfaceMovieRenderer movieRenderer;
    private IMovieTimer.MovieListener movieListener;
    private OnPreparedListener onPreparedListener;
    private PhotoMovie photoMovie;
    private String musicPath;
    private boolean loop;
    private boolean prepared;
    private boolean playing;
    private boolean paused;

    public PhotoMoviePlayer(Context context) {
    }

    public void setMovieRenderer(GLSurfaceMovieRenderer movieRenderer) {
        this.movieRenderer = movieRenderer;
        if (photoMovie != null) {
            movieRenderer.setPhotoMovie(photoMovie);
        }
    }

    public void setMovieListener(IMovieTimer.MovieListener movieListener) {
        this.movieListener = movieListener;
    }

    public void setLoop(boolean loop) {
        this.loop = loop;
    }

    public void setOnPreparedListener(OnPreparedListener onPreparedListener) {
        this.onPreparedListener = onPreparedListener;
    }

    public void setDataSource(PhotoMovie photoMovie) {
        this.photoMovie = photoMovie;
        prepared = false;
        if (movieRenderer != null) {
            movieRenderer.setPhotoMovie(photoMovie);
        }
    }

    public void setMusic(String musicPath) {
        this.musicPath = musicPath;
    }

    /** Checks the photos are there, then reports onPrepared (or onError) on the main thread. */
    public void prepare() {
        PhotoSource source = photoMovie != null ? photoMovie.getPhotoSource() : null;
        int total = source != null ? source.size() : 0;
        int ready = 0;
        for (int i = 0; i < total; i++) {
            if (new File(source.get(i).getPath()).isFile()) {
                ready++;
            }
        }
        final int count = ready;
        // Progress comes as one onPreparing call at 1, after only checking that each photo file
        // exists, whereas PhotoMovie loads the photos and reports progress along the way.
        new Handler(Looper.getMainLooper()).post(() -> {
            if (onPreparedListener == null) {
                return;
            }
            onPreparedListener.onPreparing(this, 1f);
            if (count == 0) {
                onPreparedListener.onError(this);
            } else {
                prepared = true;
                onPreparedListener.onPrepared(this, count, total);
            }
        });
    }

    public void start() {
        if (!prepared || playing) {
            return;
        }
        playing = true;
        if (movieListener != null) {
            if (paused) {
                movieListener.onMovieResumed();
            } else {
                movieListener.onMovieStarted();
            }
        }
        paused = false;
    }

    public void pause() {
        if (playing) {
            playing = false;
            paused = true;
            if (movieListener != null) {
                movieListener.onMoviedPaused();
            }
        }
    }

    public void stop() {
        boolean wasActive = playing || paused;
        playing = false;
        paused = false;
        if (wasActive && movieListener != null) {
            movieListener.onMovieEnd();
        }
    }

    public boolean isPlaying() {
        return playing;
    }
}
