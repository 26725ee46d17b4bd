/*
 * Holds one extra video entry of a catalogue item as Gson parses it from JSON. It exposes the
 * entry's id, title, duration and preview, and classifies it as a trailer from its data type.
 */
package com.talnemex.tele2.models.ivi;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

public class AdditionalVodItemIvi {

    public static final String DATA_TYPE_TRAILER = "trailer";

    @SerializedName("additional_data_id")
    private int mAdditionalDataId;

    @SerializedName("title")
    private String mTitle;

    @SerializedName("duration")
    private String mDuration;

    @SerializedName("data_type")
    private String mDataType;

    @SerializedName("preview")
    private String mPreview;

    public int getAdditionalDataId() {
        return mAdditionalDataId;
    }

    public String getTitle() {
        return mTitle;
    }

    public String getDuration() {
        return mDuration;
    }

    public String getPreview() {
        return mPreview;
    }

    /**
     * True only when data_type is exactly "trailer". A missing, null or empty type, or the same
     * word in another case, yields false.
     */
    public boolean isTrailer() {
        return !TextUtils.isEmpty(mDataType) && mDataType.equals(DATA_TYPE_TRAILER);
    }

    public void setAdditionalDataId(int id) {
        mAdditionalDataId = id;
    }

    public void setDataType(String dataType) {
        mDataType = dataType;
    }
}
