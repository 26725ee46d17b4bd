/*
 * A VodItem for a serial that adds season and episode number lists read from "seasons" and
 * "episodes". It also keeps a season count stored apart from those lists, so the count need not
 * equal getSeasons().size().
 */
package com.talnemex.tele2.models.app;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class SerialItem extends VodItem {
    private int mSeasonsCount;
    @SerializedName("seasons")
    private List<Integer> mSeasons = new ArrayList<>();
    @SerializedName("episodes")
    private List<Integer> mEpisodes = new ArrayList<>();

    public int getSeasonsCount() {
        return mSeasonsCount;
    }

    public void setSeasonsCount(int seasonsCount) {
        mSeasonsCount = seasonsCount;
    }

    public List<Integer> getSeasons() {
        return mSeasons;
    }

    /**
     * The setters store the given list as is, which can replace the default empty list with null.
     */
    public void setSeasons(List<Integer> seasons) {
        mSeasons = seasons;
    }

    public List<Integer> getEpisodes() {
        return mEpisodes;
    }

    public void setEpisodes(List<Integer> episodes) {
        mEpisodes = episodes;
    }
}
