// Stand-in for PhotoMovie (com.hw.photomovie.model): one photo of a movie, by its uri.
package com.hw.photomovie.model;

import android.content.Context;

public abstract class PhotoData {
    public static final int STATE_LOCAL = 2;

    protected final Context mContext;
    protected final String mUri;
    protected int mState;

    public PhotoData(Context context, String uri, int state) {
        mContext = context;
        mUri = uri;
        mState = state;
    }

    public String getUri() {
        return mUri;
    }

    /** Stand-in only: the local file the uri names ("file://" stripped). */
    public String getPath() {
        return mUri != null && mUri.startsWith("file://") ? mUri.substring(7) : String.valueOf(mUri);
    }
}
