// Stand-in for PhotoMovie (com.hw.photomovie.moviefilter): emboss (recorded as a gray relief).
package com.hw.photomovie.moviefilter;

public class CameoMovieFilter implements IMovieFilter {
}
