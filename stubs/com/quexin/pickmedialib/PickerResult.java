// Stand-in for the private picker library com.quexin.pickmedialib: outcome of a pick, with the caller's tags.
package com.quexin.pickmedialib;

import java.util.ArrayList;
import java.util.List;

public class PickerResult {

    private final boolean success;
    private final List<MediaModel> mediaList;
    private final int requestCode;
    private final int type;

    public PickerResult(boolean success, List<MediaModel> mediaList, int requestCode, int type) {
        this.success = success;
        this.mediaList = mediaList != null ? mediaList : new ArrayList<>();
        this.requestCode = requestCode;
        this.type = type;
    }

    public boolean isSuccess() {
        return success;
    }

    public List<MediaModel> getMediaList() {
        return mediaList;
    }

    public int getRequestCode() {
        return requestCode;
    }

    public int getType() {
        return type;
    }
}
