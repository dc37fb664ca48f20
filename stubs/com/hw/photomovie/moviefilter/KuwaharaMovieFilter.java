// Stand-in for PhotoMovie (com.hw.photomovie.moviefilter): watercolour (not applied to the recording).
package com.hw.photomovie.moviefilter;

public class KuwaharaMovieFilter implements IMovieFilter {
}
