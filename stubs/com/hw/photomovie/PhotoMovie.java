// Stand-in for PhotoMovie (com.hw.photomovie): a slideshow of a photo list with one transition type.
package com.hw.photomovie;

import com.hw.photomovie.model.PhotoSource;

public class PhotoMovie<T> {
    private final PhotoSource photoSource;
    private final PhotoMovieFactory.PhotoMovieType movieType;

    PhotoMovie(PhotoSource photoSource, PhotoMovieFactory.PhotoMovieType movieType) {
        this.photoSource = photoSource;
        this.movieType = movieType;
    }

    public PhotoSource getPhotoSource() {
        return photoSource;
    }

    /** Stand-in only: the transition the recorder renders between photos. */
    public PhotoMovieFactory.PhotoMovieType getMovieType() {
        return movieType;
    }
}
