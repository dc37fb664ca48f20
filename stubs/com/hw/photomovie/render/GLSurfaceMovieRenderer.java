// Stand-in for PhotoMovie (com.hw.photomovie.render): holds the movie and its filter (read by GLMovieRecorder).
package com.hw.photomovie.render;

import com.hw.photomovie.PhotoMovie;
import com.hw.photomovie.moviefilter.IMovieFilter;

/**
 * Only keeps the movie and its filter; PhotoMovie's renderer also draws them with OpenGL.
 */
public class GLSurfaceMovieRenderer {
    private PhotoMovie photoMovie;
    private IMovieFilter movieFilter;

    protected GLSurfaceMovieRenderer() {
    }

    public GLSurfaceMovieRenderer(GLSurfaceMovieRenderer movieRenderer) {
        photoMovie = movieRenderer.photoMovie;
        movieFilter = movieRenderer.movieFilter;
    }

    public void setPhotoMovie(PhotoMovie photoMovie) {
        this.photoMovie = photoMovie;
    }

    public PhotoMovie getPhotoMovie() {
        return photoMovie;
    }

    public void setMovieFilter(IMovieFilter movieFilter) {
        this.movieFilter = movieFilter;
    }

    public IMovieFilter getMovieFilter() {
        return movieFilter;
    }
}
