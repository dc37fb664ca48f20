// Stand-in for PhotoMovie (com.hw.photomovie): builds a PhotoMovie from photos and a transition type.
package com.hw.photomovie;

import com.hw.photomovie.model.PhotoSource;

public class PhotoMovieFactory {

    public enum PhotoMovieType {
        THAW, SCALE, SCALE_TRANS, WINDOW, HORIZONTAL_TRANS, VERTICAL_TRANS, GRADIENT
    }

    public static PhotoMovie generatePhotoMovie(PhotoSource photoSource, PhotoMovieType type) {
        return new PhotoMovie<>(photoSource, type);
    }
}
