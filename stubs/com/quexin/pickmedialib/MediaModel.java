// Stand-in for the private picker library com.quexin.pickmedialib: a picked or listed media file (path and file name).
package com.quexin.pickmedialib;

import android.os.Parcel;
import android.os.Parcelable;

public class MediaModel implements Parcelable {

    private String path;
    private String name;

    public MediaModel() {
    }

    protected MediaModel(Parcel in) {
        path = in.readString();
        name = in.readString();
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(path);
        dest.writeString(name);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<MediaModel> CREATOR = new Creator<MediaModel>() {
        @Override
        public MediaModel createFromParcel(Parcel in) {
            return new MediaModel(in);
        }

        @Override
        public MediaModel[] newArray(int size) {
            return new MediaModel[size];
        }
    };
}
