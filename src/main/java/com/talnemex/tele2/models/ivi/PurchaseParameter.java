/*
 * Holds the raw purchase parameters behind a PaymentParameterIvi and can cross Android components
 * as a Parcelable. Gson reads them from JSON keys that, except app_version, start with an
 * underscore. PaymentParameterIvi turns the raw price and ownership type into its own integer
 * price and type codes.
 */
package com.talnemex.tele2.models.ivi;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class PurchaseParameter implements Parcelable {

    @SerializedName("_price")
    private String mPrice;

    @SerializedName("app_version")
    private int mAppVersion;

    @SerializedName("_ownership_type")
    private String mType;

    @SerializedName("_object_id")
    private int mContentId;

    @SerializedName("_quality")
    private String mQuality;

    /**
     * Backs the default field value in PaymentParameterIvi and leaves the strings null and the
     * integers 0.
     */
    public PurchaseParameter() {
    }

    protected PurchaseParameter(Parcel in) {
        mPrice = in.readString();
        mAppVersion = in.readInt();
        mType = in.readString();
        mContentId = in.readInt();
        mQuality = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Field order here must match the Parcel constructor exactly: price, app version, type,
        // content id, quality.
        dest.writeString(mPrice);
        dest.writeInt(mAppVersion);
        dest.writeString(mType);
        dest.writeInt(mContentId);
        dest.writeString(mQuality);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<PurchaseParameter> CREATOR = new Creator<PurchaseParameter>() {
        @Override
        public PurchaseParameter createFromParcel(Parcel in) {
            return new PurchaseParameter(in);
        }

        @Override
        public PurchaseParameter[] newArray(int size) {
            return new PurchaseParameter[size];
        }
    };

    public String getPrice() {
        return mPrice;
    }

    public int getAppVersion() {
        return mAppVersion;
    }

    public String getType() {
        return mType;
    }

    public int getContentId() {
        return mContentId;
    }

    public String getQuality() {
        return mQuality;
    }
}
