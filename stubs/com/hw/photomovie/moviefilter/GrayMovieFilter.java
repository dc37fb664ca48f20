// Stand-in for PhotoMovie (com.hw.photomovie.moviefilter): black and white (recorded with hue=s=0).
package com.hw.photomovie.moviefilter;

public class GrayMovieFilter implements IMovieFilter {
}
