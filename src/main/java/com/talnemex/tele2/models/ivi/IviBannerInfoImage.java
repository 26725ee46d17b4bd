package com.talnemex.tele2.models.ivi;

import com.google.gson.annotations.SerializedName;

/**
 * An image of a promo banner.
 */
public class IviBannerInfoImage {
    @SerializedName("url")
    private String mUrl;

    public String getUrl() {
        return mUrl;
    }

    @Override
    public String toString() {
        return "IviBannerInfoImage{" +
                "mUrl='" + mUrl + '\'' +
                '}';
    }
}
