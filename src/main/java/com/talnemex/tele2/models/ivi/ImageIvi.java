package com.talnemex.tele2.models.ivi;

import com.google.gson.annotations.SerializedName;

/**
 * An image of a video, serial, episode or collection. Equal when the paths are equal.
 */
public class ImageIvi {
    @SerializedName("path")
    private String mPath;

    public String getPath() {
        return mPath;
    }

    public void setPath(String path) {
        mPath = path;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        ImageIvi imageIvi = (ImageIvi) o;

        return mPath != null ? mPath.equals(imageIvi.mPath) : imageIvi.mPath == null;
    }

    @Override
    public int hashCode() {
        return mPath != null ? mPath.hashCode() : 0;
    }

    @Override
    public String toString() {
        return "ImageIvi{" +
                "mPath='" + mPath + '\'' +
                '}';
    }
}
