/*
 * One episode of a serial as parsed from JSON: its id, episode number, title and a list of
 * thumbnail images, from which getPosterUrl takes the first image's path.
 */
package com.talnemex.tele2.models.app;

import com.google.gson.annotations.SerializedName;
import com.talnemex.tele2.models.ivi.ImageIvi;

import java.util.ArrayList;
import java.util.List;

public class SerialEpisode {
    @SerializedName("id")
    private int mId;
    @SerializedName("episode")
    private int mEpisode;
    @SerializedName("title")
    private String mTitle;

    /**
     * Starts empty, but Gson may replace it, including with null when the JSON value is null; both
     * image methods handle a null list.
     */
    @SerializedName("thumb_originals")
    List<ImageIvi> mImage = new ArrayList<>();

    public int getEpisode() {
        return mEpisode;
    }

    public void setEpisode(int episode) {
        mEpisode = episode;
    }

    public void setId(int id) {
        mId = id;
    }

    public String getTitle() {
        return mTitle;
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    /**
     * Returns null when there are no images; otherwise it returns the path of the first image
     * parsed or added.
     */
    public String getPosterUrl() {
        return !(mImage == null || mImage.isEmpty()) ? mImage.get(0).getPath() : null;
    }

    /**
     * Ignores null images and recreates the list when it is null, so adding still works after the
     * JSON set it to null.
     */
    public void addImage(ImageIvi image) {
        if (image != null) {
            if (mImage == null)
                mImage = new ArrayList<>();
            mImage.add(image);
        }
    }

    public int getId() {
        return mId;
    }

    @Override
    public String toString() {
        return "SerialEpisode{" +
                "mId=" + mId +
                ", mEpisode=" + mEpisode +
                ", mTitle='" + mTitle + '\'' +
                '}';
    }
}
