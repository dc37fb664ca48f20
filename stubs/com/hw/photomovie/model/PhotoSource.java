// Stand-in for PhotoMovie (com.hw.photomovie.model): the photo list of a movie.
package com.hw.photomovie.model;

import java.util.ArrayList;
import java.util.List;

public class PhotoSource {
    private final List<PhotoData> mPhotoDataList;

    public PhotoSource(List<PhotoData> list) {
        mPhotoDataList = new ArrayList<>(list);
    }

    public PhotoData get(int index) {
        return mPhotoDataList.get(index);
    }

    public int size() {
        return mPhotoDataList.size();
    }
}
