/*
 * Holds a collection parsed by Gson with an id, a title and images, and exposes the first image's
 * path as its title image.
 */
package com.talnemex.tele2.models.ivi;

import com.google.gson.annotations.SerializedName;
import com.talnemex.tele2.util.CollectionUtils;

import java.util.List;

public class CollectionIvi {
    public static final int INVALIDE_ID = -1;

    @SerializedName("id")
    private int mId = INVALIDE_ID;

    @SerializedName("title")
    private String mTitle;

    @SerializedName("images")
    List<ImageIvi> mImages;

    public String getTitle() {return mTitle;}

    public void setTitle(String title) {mTitle = title; }

    public String getTitleImageUrl() {
        return CollectionUtils.isEmpty(mImages) ? null : mImages.get(0).getPath();
    }

    public int getId() {return mId;}
}
