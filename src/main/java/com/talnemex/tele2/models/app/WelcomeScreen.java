package com.talnemex.tele2.models.app;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * One page of the welcome tour: a title, a description and an image URL.
 */
public class WelcomeScreen implements Parcelable {

    @SerializedName("title")
    private String mTitle;

    @SerializedName("description")
    private String mDescription;

    @SerializedName("image")
    private String mImage;

    public WelcomeScreen() {
    }

    protected WelcomeScreen(Parcel in) {
        mTitle = in.readString();
        mDescription = in.readString();
        mImage = in.readString();
    }

    public String getTitle() {
        return mTitle;
    }

    public String getDescription() {
        return mDescription;
    }

    public String getImage() {
        return mImage;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mTitle);
        dest.writeString(mDescription);
        dest.writeString(mImage);
    }

    public static final Creator<WelcomeScreen> CREATOR = new Creator<WelcomeScreen>() {
        @Override
        public WelcomeScreen createFromParcel(Parcel in) {
            return new WelcomeScreen(in);
        }

        @Override
        public WelcomeScreen[] newArray(int size) {
            return new WelcomeScreen[size];
        }
    };
}
