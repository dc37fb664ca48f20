// Stand-in for PhotoMovie (com.hw.photomovie.render): the renderer bound to a GLTextureView (draws nothing).
package com.hw.photomovie.render;

public class GLTextureMovieRender extends GLSurfaceMovieRenderer {

    public GLTextureMovieRender(GLTextureView glTextureView) {
    }
}
