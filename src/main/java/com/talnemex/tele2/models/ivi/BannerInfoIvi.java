/*
 * Models a banner parsed by Gson and supplies the title and first image URL that IBanner requires.
 * It also classifies the banner by its type string. The type checks compare each constant against
 * mType, which defaults to an empty string, so a banner with no type reports none of film, serial
 * or concrete selection.
 */
package com.talnemex.tele2.models.ivi;

import com.google.gson.annotations.SerializedName;
import com.talnemex.tele2.models.app.IBanner;

import java.util.List;

public class BannerInfoIvi implements IBanner {

    private static final String TYPE_FILM = "content";
    private static final String TYPE_SERIAL = "compilation";
    private static final String TYPE_CONCRETE_SELECTION = "content_vod_selection";

    @SerializedName("object_id")
    private int mId;
    @SerializedName("title")
    private String mTitle;
    @SerializedName("type")
    private String mType = "";
    @SerializedName("images")
    private List<IviBannerInfoImage> mImages;

    public int getId() {
        return mId;
    }

    @Override
    public String getTitle() {
        return mTitle;
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    public String getType() {
        return mType;
    }

    public void setType(String type) {
        mType = type;
    }

    public List<IviBannerInfoImage> getIviBannerImages() {
        return mImages;
    }

    public void setIviBannerImages(List<IviBannerInfoImage> bannerInfoImages) {
        mImages = bannerInfoImages;
    }

    @Override
    public String getImageUrl() {
        // Returns an empty string rather than null when the image list is missing or empty.
        // Otherwise only the first image counts, so a list of three images yields the URL at index
        // 0.
        return mImages == null ? "" : (mImages.isEmpty() ? "" : getIviBannerImages().get(0).getUrl());
    }

    public boolean isFilm() {
        return TYPE_FILM.equals(mType);
    }

    public boolean isSerial() {
        return TYPE_SERIAL.equals(mType);
    }

    public boolean isConcreteSelection() {
        return TYPE_CONCRETE_SELECTION.equals(mType);
    }

    @Override
    public String toString() {
        return "BannerInfoIvi{" +
                "mId=" + mId +
                ", mTitle='" + mTitle + '\'' +
                ", mType='" + mType + '\'' +
                ", mImages=" + mImages +
                '}';
    }
}
