// Stand-in for PhotoMovie (com.hw.photomovie.render): the preview surface; no GL thread, so nothing is drawn.
package com.hw.photomovie.render;

import android.content.Context;
import android.util.AttributeSet;
import android.view.TextureView;

public class GLTextureView extends TextureView {

    public GLTextureView(Context context) {
        super(context);
    }

    public GLTextureView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void onPause() {
        // no GL thread to pause
    }

    public void onResume() {
        // no GL thread to resume
    }
}
