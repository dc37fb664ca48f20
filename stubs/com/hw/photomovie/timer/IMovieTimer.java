// Stand-in for PhotoMovie (com.hw.photomovie.timer): only the movie listener the app implements.
package com.hw.photomovie.timer;

public interface IMovieTimer {

    interface MovieListener {
        void onMovieUpdate(int elapsedTime);

        void onMovieStarted();

        void onMoviedPaused();

        void onMovieResumed();

        void onMovieEnd();
    }
}
