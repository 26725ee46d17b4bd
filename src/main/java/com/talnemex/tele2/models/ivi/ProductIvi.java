/*
 * Holds a product parsed by Gson, offering getters only. The subscription, content, season and
 * compilation ids are integers that stay 0 when absent. The product price, subscription price and
 * quality are strings that stay null when absent.
 */
package com.talnemex.tele2.models.ivi;

import com.google.gson.annotations.SerializedName;

public class ProductIvi {

    @SerializedName("subscription_id")
    private int mSubscriprionId;

    @SerializedName("content_id")
    private int mContentId;

    @SerializedName("season_id")
    private int mSeasonId;

    @SerializedName("product_price")
    private String mPrice;

    @SerializedName("quality")
    private String mQuality;

    @SerializedName("subscription_price")
    private String mSubscriptionPrice;

    @SerializedName("compilation_id")
    private int mCompilationId;

    public int getContentId() { return mContentId; }

    public int getSeasonId() { return mSeasonId; }

    public String getPrice() { return mPrice; }

    public int getSubscriprionId() { return mSubscriprionId; }

    public String getQuality() { return mQuality; }

    public String getSubscriptionPrice() { return mSubscriptionPrice; }

    public int getCompilationId() {return mCompilationId;}
}
