/*
 * A name/value pair read by Gson from the name and value keys, which can also be passed between
 * Android components as a Parcelable. writeToParcel writes the name and then the value, and the
 * Parcel constructor reads them back in that order through CREATOR. The is* checks compare the
 * name against the PARAM_NAME constants, and equality and hashing use both strings.
 */
package com.talnemex.tele2.models.app;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class HttpParam implements Parcelable {

    public static final String PARAM_NAME_PAID_TYPE = "paid_type";
    public static final String PARAM_NAME_APP_VERSION = "app_version";
    public static final String PARAM_NAME_GENRE = "genre";
    public static final String PARAM_NAME_CATEGORY = "category";
    public static final String PARAM_NAME_ID = "id";

    @SerializedName("name")
    private String mName;
    @SerializedName("value")
    private String mValue;

    public HttpParam() {
        //empty
    }

    public HttpParam(final String name, final String value) {
        this.mName = name;
        this.mValue = value;
    }

    /**
     * Must read in the same order that writeToParcel writes, name then value. Swapping either side
     * would put the value into the name.
     */
    protected HttpParam(Parcel in) {
        mName = in.readString();
        mValue = in.readString();
    }

    public String getName() {
        return mName;
    }

    public String getValue() {
        return mValue;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mName);
        dest.writeString(mValue);
    }

    /**
     * Android looks up this static CREATOR field to rebuild HttpParam objects from a Parcel.
     * newArray only allocates an array of nulls.
     */
    public static final Creator<HttpParam> CREATOR = new Creator<HttpParam>() {
        @Override
        public HttpParam createFromParcel(Parcel in) {
            return new HttpParam(in);
        }

        @Override
        public HttpParam[] newArray(int size) {
            return new HttpParam[size];
        }
    };

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        HttpParam httpParam = (HttpParam) o;

        return (mName != null ? mName.equals(httpParam.mName) : httpParam.mName == null) && (mValue != null ? mValue.equals(httpParam.mValue) : httpParam.mValue == null);
    }

    @Override
    public int hashCode() {
        int result = mName != null ? mName.hashCode() : 0;
        result = 31 * result + (mValue != null ? mValue.hashCode() : 0);
        return result;
    }

    /**
     * The constant is the receiver of equals, so a null name yields false instead of throwing. The
     * same holds for the other checks.
     */
    public boolean isPaidType() {
        return PARAM_NAME_PAID_TYPE.equals(mName);
    }

    public boolean isAppVersion() {
        return PARAM_NAME_APP_VERSION.equals(mName);
    }

    public boolean isGenre() {
        return PARAM_NAME_GENRE.equals(mName);
    }

    public boolean isCategory() {
        return PARAM_NAME_CATEGORY.equals(mName);
    }

    /**
     * Reads the name through getName(), which returns the same field the other checks read
     * directly.
     */
    public boolean isId() {
        return PARAM_NAME_ID.equals(getName());
    }

    @Override
    public String toString() {
        return "HttpParam{" +
                "mName='" + mName + '\'' +
                ", mValue='" + mValue + '\'' +
                '}';
    }
}
