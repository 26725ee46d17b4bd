/*
 * Groups the SerialEpisode objects of one season of a serial under the serial id and season
 * number. The episode list starts empty and is returned and replaced by reference, so callers can
 * add episodes to it directly.
 */
package com.talnemex.tele2.models.app;

import java.util.ArrayList;
import java.util.List;

public class SerialSeason {
    private long serialId;
    private int season;
    private List<SerialEpisode> episodes = new ArrayList<>();

    public long getSerialId() {
        return serialId;
    }

    public void setSerialId(long serialId) {
        this.serialId = serialId;
    }

    public int getSeason() {
        return season;
    }

    public void setSeason(int season) {
        this.season = season;
    }

    public List<SerialEpisode> getEpisodes() {
        return episodes;
    }

    public void setEpisodes(List<SerialEpisode> episodes) {
        this.episodes = episodes;
    }

    @Override
    public String toString() {
        return "SerialSeason{" +
                "serialId=" + serialId +
                ", season=" + season +
                ", episodes=" + episodes +
                '}';
    }
}
