// Stand-in for the private picker library com.quexin.pickmedialib: what to pick (images by default), how many,
// what is already picked, and two caller tags (request code, type) echoed back in the PickerResult.
package com.quexin.pickmedialib;

import java.util.ArrayList;
import java.util.List;

public class PickerOptions {

    static final String IMAGE = "image/*";
    static final String AUDIO = "audio/*";
    static final String VIDEO = "video/*";

    String mimeType = IMAGE;
    int maxCount = 1;
    final ArrayList<MediaModel> selected = new ArrayList<>();
    int requestCode;
    int type;

    public PickerOptions setImageType() {
        mimeType = IMAGE;
        return this;
    }

    public PickerOptions audio() {
        mimeType = AUDIO;
        return this;
    }

    public PickerOptions video() {
        mimeType = VIDEO;
        return this;
    }

    public PickerOptions setMaxCount(int maxCount) {
        this.maxCount = Math.max(1, maxCount);
        return this;
    }

    public PickerOptions selected(List<MediaModel> models) {
        selected.clear();
        if (models != null) selected.addAll(models);
        return this;
    }

    public PickerOptions setRequestCode(int requestCode) {
        this.requestCode = requestCode;
        return this;
    }

    public PickerOptions setType(int type) {
        this.type = type;
        return this;
    }
}
