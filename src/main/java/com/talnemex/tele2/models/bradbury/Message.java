package com.talnemex.tele2.models.bradbury;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * A message for the user, e.g. a gift or the request to upgrade the app (type "upgrade_app").
 */
public class Message implements Parcelable {

    @SerializedName("Type")
    private String mType;

    @SerializedName("Title")
    private String mTitle;

    @SerializedName("Message")
    private String mMessage;

    @SerializedName("Icon")
    private String mIcon;

    @SerializedName("TitleBtn")
    private String mTitleBtn;

    public Message() {
    }

    protected Message(Parcel in) {
        mType = in.readString();
        mTitle = in.readString();
        mMessage = in.readString();
        mIcon = in.readString();
        mTitleBtn = in.readString();
    }

    public String getType() {
        return mType;
    }

    public String getTitle() {
        return mTitle;
    }

    public String getMessage() {
        return mMessage;
    }

    public String getIcon() {
        return mIcon;
    }

    public String getTitleBtn() {
        return mTitleBtn;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mType);
        dest.writeString(mTitle);
        dest.writeString(mMessage);
        dest.writeString(mIcon);
        dest.writeString(mTitleBtn);
    }

    public static final Creator<Message> CREATOR = new Creator<Message>() {
        @Override
        public Message createFromParcel(Parcel in) {
            return new Message(in);
        }

        @Override
        public Message[] newArray(int size) {
            return new Message[size];
        }
    };

    @Override
    public String toString() {
        return "Message{" +
                "mType='" + mType + '\'' +
                ", mTitle='" + mTitle + '\'' +
                '}';
    }
}
