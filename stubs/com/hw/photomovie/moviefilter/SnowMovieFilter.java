// Stand-in for PhotoMovie (com.hw.photomovie.moviefilter): falling snow (not applied to the recording).
package com.hw.photomovie.moviefilter;

public class SnowMovieFilter implements IMovieFilter {
}
