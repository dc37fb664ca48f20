// Stand-in for PhotoMovie (com.hw.photomovie.moviefilter): colour lookup-table filter (the library's LUT images
// are not here; GLMovieRecorder records an ffmpeg colour grade close to each look).
package com.hw.photomovie.moviefilter;

public class LutMovieFilter implements IMovieFilter {

    public enum LutType {
        A, B, C, D, E
    }

    private final LutType lutType;

    public LutMovieFilter(LutType lutType) {
        this.lutType = lutType;
    }

    /** Stand-in only: which look GLMovieRecorder grades to. */
    public LutType getLutType() {
        return lutType;
    }
}
