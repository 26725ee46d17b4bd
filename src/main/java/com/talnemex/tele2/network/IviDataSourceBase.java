/*
 * Defines the contract for an ivi-backed data source: abstract fetchers for catalogue lists,
 * single videos and serials, seasons and episodes, searches, banners, the session token and
 * billing info, plus access to a Context. Its one piece of concrete state is the site id, which
 * IviDataSource sets in its constructor and reads back through getSiteId when building requests.
 */
package com.talnemex.tele2.network;

import android.content.Context;

import com.talnemex.tele2.models.app.HttpParam;
import com.talnemex.tele2.models.app.SerialEpisode;
import com.talnemex.tele2.models.app.SerialItem;
import com.talnemex.tele2.models.app.VodItem;
import com.talnemex.tele2.models.ivi.BannerInfoIvi;
import com.talnemex.tele2.models.ivi.BillingInfoIvi;
import com.talnemex.tele2.models.ivi.CollectionIvi;
import com.talnemex.tele2.models.ivi.CountryIvi;
import com.talnemex.tele2.models.ivi.GenreIvi;

import java.util.List;

/**
 * Holder for {@link IviServiceApi} based data source
 */
public abstract class IviDataSourceBase {
    
    /**
     * A plain int with no validation; it stays 0 until setSiteId is called.
     */
    private int siteId;

    public int getSiteId() {
        return siteId;
    }

    public void setSiteId(final int siteId) {
        this.siteId = siteId;
    }


    public abstract List<VodItem> getVodBlock(List<HttpParam> params);
    public abstract List<CollectionIvi> getCollections(List<HttpParam> params);

    public abstract List<VodItem> getCollectionItems(List<HttpParam> params);

    public abstract List<GenreIvi> getGenres();
    public abstract List<CountryIvi> getCountries();
    public abstract List<VodItem> getCollectionBlock(List<HttpParam> params);

    public abstract List<VodItem> searchVideos(String name, int maxCount);

    public abstract List<VodItem> searchCompilations(String name, int maxCount);

    public abstract List<BannerInfoIvi> getPromoBanners2(List<HttpParam> params);
    public abstract List<VodItem> getRecommendedItems(long itemId);

    public abstract List<SerialEpisode> getSerialEpisodes(long id, int season);

    public abstract VodItem getVodItem(long videoId);
    public abstract VodItem getVideo(List<HttpParam> httpParams);

    public abstract SerialItem getSerialItem(long serialId);

    public abstract List<Integer> getSeasonNumbers(long serialId);

    /**
     * IviDataSource returns the stored session here, requesting one when none is stored, or null
     * on failure.
     */
    public abstract String getSessionToken();

    public abstract BillingInfoIvi getBillingInfo(int movieId);

    /**
     * content selects the kind of item: IviDataSource treats 1 as a video and 2 as a serial, and
     * returns null for any other value.
     */
    public abstract List<String> getIndentParams(int id, int content);

    public abstract Context getContext();


}
