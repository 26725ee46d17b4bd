package com.talnemex.tele2.models.app;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * The poster of a service or an indent.
 */
public class Image implements Parcelable {

    @SerializedName("Url")
    private String mImageUrl;

    public Image(String imageUrl) {
        mImageUrl = imageUrl;
    }

    protected Image(Parcel in) {
        mImageUrl = in.readString();
    }

    public String getImageUrl() {
        return mImageUrl;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mImageUrl);
    }

    public static final Creator<Image> CREATOR = new Creator<Image>() {
        @Override
        public Image createFromParcel(Parcel in) {
            return new Image(in);
        }

        @Override
        public Image[] newArray(int size) {
            return new Image[size];
        }
    };

    @Override
    public String toString() {
        return "Image{" +
                "mImageUrl='" + mImageUrl + '\'' +
                '}';
    }
}
