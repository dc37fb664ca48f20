// Stand-in for PhotoMovie (com.hw.photomovie.model): one photo of a movie, by its uri.
package com.hw.photomovie.model;

import android.content.Context;

public abstract class PhotoData {
    protected final String mUri;

    public PhotoData(Context context, String uri, int state) {
        mUri = uri;
    }

    /** Stand-in only: the local file the uri names ("file://" stripped). */
    public String getPath() {
        return mUri != null && mUri.startsWith("file://") ? mUri.substring(7) : String.valueOf(mUri);
    }
}
