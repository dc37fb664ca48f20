// Stand-in for PhotoMovie (com.hw.photomovie.moviefilter): a movie filter (GLMovieRecorder maps it to ffmpeg).
package com.hw.photomovie.moviefilter;

public interface IMovieFilter {
}
