// Stand-in for PhotoMovie (com.hw.photomovie.model): a photo given by a local path or file uri.
package com.hw.photomovie.model;

import android.content.Context;

public class SimplePhotoData extends PhotoData {

    public SimplePhotoData(Context context, String uri, int state) {
        super(context, uri, state);
    }
}
