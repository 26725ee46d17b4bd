/*
 * Describes one payment option whose price, ownership type and quality are read from the nested
 * PurchaseParameter and cached in local fields. The object can cross Android components as a
 * Parcelable. The getters fill these caches lazily, and isRent, isPurchase and isHd call the
 * matching getter first when the cache is empty.
 */
package com.talnemex.tele2.models.ivi;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.google.common.base.Strings;
import com.google.gson.annotations.SerializedName;

public class PaymentParameterIvi implements Parcelable {

    public static final String RENT_TYPE = "tvod";
    private static final String BUY_TYPE = "est";
    private static final String HD = "HD";

    private int mUserPrice = -1;
    private String mType = null;
    private String mQuality = null;

    @SerializedName("purchase_params")
    private PurchaseParameter mPurchaseParameter = new PurchaseParameter();

    protected PaymentParameterIvi(Parcel in) {
        mUserPrice = in.readInt();
        mType = in.readString();
        mQuality = in.readString();
        mPurchaseParameter = in.readParcelable(PurchaseParameter.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes the cached fields first and the nested parameter last, in the same order the
        // Parcel constructor reads them. Changing one order without the other misreads every
        // field.
        dest.writeInt(mUserPrice);
        dest.writeString(mType);
        dest.writeString(mQuality);
        dest.writeParcelable(mPurchaseParameter, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<PaymentParameterIvi> CREATOR = new Creator<PaymentParameterIvi>() {
        @Override
        public PaymentParameterIvi createFromParcel(Parcel in) {
            return new PaymentParameterIvi(in);
        }

        @Override
        public PaymentParameterIvi[] newArray(int size) {
            return new PaymentParameterIvi[size];
        }
    };

    public int getUserPrice() {
        // Reparses on every call while the nested price is non-empty, truncating toward zero, so
        // "149.90" gives 149. An empty price returns the last parsed value, or -1 if none was
        // parsed. A non-numeric price throws NumberFormatException.
        final String priceStr = mPurchaseParameter.getPrice();
        if (!TextUtils.isEmpty(priceStr)) {
            mUserPrice = (int) Double.parseDouble(priceStr);
        }
        return mUserPrice;
    }

    public String getType() {
        // nullToEmpty lets the comparisons below run when the ownership type is missing. "eternal"
        // maps to BUY_TYPE and "temporal" to RENT_TYPE; any other value leaves mType unchanged.
        final String tempType = Strings.nullToEmpty(mPurchaseParameter.getType());
        if (tempType.equals("eternal")) {
            mType = BUY_TYPE;
        } else if (tempType.equals("temporal")) {
            mType = RENT_TYPE;
        }
        return mType;
    }

    public int getAppVersion() {
        return mPurchaseParameter.getAppVersion();
    }

    public int getIviContentId() {
        return mPurchaseParameter.getContentId();
    }

    public String getQuality() {
        if (TextUtils.isEmpty(mQuality)) {
            mQuality = mPurchaseParameter.getQuality();
        }
        return mQuality;
    }

    public boolean isRent() {
        if (TextUtils.isEmpty(mType)) {
            getType();
        }
        return !TextUtils.isEmpty(mType) && mType.equals(RENT_TYPE);
    }

    public boolean isPurchase() {
        if (TextUtils.isEmpty(mType)) {
            getType();
        }
        return !TextUtils.isEmpty(mType) && mType.equals(BUY_TYPE);
    }

    public boolean isHd() {
        if (TextUtils.isEmpty(mQuality)) {
            getQuality();
        }
        return !TextUtils.isEmpty(mQuality) && mQuality.equals(HD);
    }
}
