/*
 * Declares the storage contract for app data: services, Indent records, ratings, VOD items, user
 * info, genres, EPG entries, channels, serial episodes, likes and countries, mostly as paired save
 * and lookup calls. Lookups are keyed by int, long or String ids depending on the type, so a
 * caller must pass the id kind the signature asks for. Two clearing calls and switches for offline
 * mode, sync and notifications sit beside the data methods.
 */
package com.talnemex.tele2.menu;

import com.talnemex.tele2.models.app.ChannelItem;
import com.talnemex.tele2.models.app.EpgItem;
import com.talnemex.tele2.models.app.GenreIviHolder;
import com.talnemex.tele2.models.app.Indent;
import com.talnemex.tele2.models.app.LikeInfo;
import com.talnemex.tele2.models.app.SerialEpisode;
import com.talnemex.tele2.models.app.SerialItem;
import com.talnemex.tele2.models.app.ServiceItem;
import com.talnemex.tele2.models.app.VodItem;
import com.talnemex.tele2.models.bradbury.UserInfo;
import com.talnemex.tele2.models.ivi.CountryIvi;
import com.talnemex.tele2.models.ivi.GenreIvi;

import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Map;

public interface AppDataSource {

    void clearData();

    void clearCache();

    void setOfflineMode(boolean enabled);

    void setSyncEnabled(boolean enabled);

    void setNotificationsEnabled(boolean enabled);

    void saveServices(List<ServiceItem> services);

    List<ServiceItem> getServices();

    ServiceItem getService(int id);

    /**
     * Saves a batch of Indent records together with a subscription flag; they are read back
     * through getIndents, getIndentByCode or getIndent.
     */
    void saveIndents(List<Indent> indents, boolean isSubscribed);

    List<Indent> getIndents(boolean completed);

    Indent getIndentByCode(int code);

    Indent getIndent(int id);

    void saveIndent(Indent indent);

    Map<Integer, Double> getRatings();

    void saveRatings(Map<Integer, Double> ratings);

    void saveVodItems(Collection<VodItem> vodItems);

    /**
     * Unlike saveVodItems, this returns a VodItem, so a caller can keep using the returned
     * instance after the save.
     */
    VodItem saveVodItem(VodItem vodItem);

    void removeVodItem(VodItem vodItem);

    VodItem getVodItem(long vodId);

    void setLastSeen(String date, Date lastSeen);

    void saveUserInfo(UserInfo info);

    UserInfo getUserInfo();

    String getMsisdn();

    void saveGenres(Collection<GenreIvi> genres);

    List<GenreIviHolder> getGenreHolders(int[] ids);

    GenreIvi getGenre(int id);

    GenreIviHolder getGenreHolder(int id);

    void saveEpg(List<EpgItem> epg);

    /**
     * Both EPG reads select by a tvgId string plus an epgId; this one bounds the result by a
     * count, getEpgRange by a timestamp.
     */
    List<EpgItem> getEpg(String tvgId, long epgId, int count);

    List<EpgItem> getEpgRange(String tvgId, long epgId, long timestamp);

    void saveChannels(List<ChannelItem> channels);

    List<ChannelItem> getChannels();

    ChannelItem getChannel(String channelId);

    /**
     * Episodes are stored under the same vodId and season pair that getEpisodes reads by.
     */
    void saveEpisodes(List<SerialEpisode> episodes, int season, long vodId);

    List<SerialEpisode> getEpisodes(long vodId, int season);

    void saveWatched(List<Integer> ids, long time);

    void saveLikes(List<LikeInfo> likes);

    LikeInfo getLikeInfo(String likeId);

    List<LikeInfo> getLikes();

    List<LikeInfo> getPendingLikes();

    List<LikeInfo> getDislikes();

    SerialItem getSerial(long id);

    CountryIvi getCountry(int id);

    List<CountryIvi> getCountries();

    List<String> getServiceNames(int serviceId, boolean exclude);
}
