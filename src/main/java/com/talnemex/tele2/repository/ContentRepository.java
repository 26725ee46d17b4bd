/*
 * Contract for reading content. It covers serials and their episodes; VOD items looked up by
 * collection, category, type, parameters or block, with limit/offset paging and optional filters;
 * live channels and their EPG; pages, banners, likes, bookmarks and watch-later entries; genres,
 * countries and prices; and a session string. clearCache drops whatever an implementation has
 * cached.
 */
package com.talnemex.tele2.repository;

import android.support.annotation.Nullable;

import com.talnemex.tele2.models.app.BannerInfoBradbury;
import com.talnemex.tele2.models.app.BlockKey;
import com.talnemex.tele2.models.app.ChannelItem;
import com.talnemex.tele2.models.app.EpgItem;
import com.talnemex.tele2.models.app.GenreIviHolder;
import com.talnemex.tele2.models.app.HttpParam;
import com.talnemex.tele2.models.app.LikeInfo;
import com.talnemex.tele2.models.app.SerialEpisode;
import com.talnemex.tele2.models.app.SerialItem;
import com.talnemex.tele2.models.app.VodItem;
import com.talnemex.tele2.models.app.filter.FilterItemImpl;
import com.talnemex.tele2.models.bradbury.PageScreen;
import com.talnemex.tele2.models.ivi.BannerInfoIvi;
import com.talnemex.tele2.models.ivi.CollectionIvi;
import com.talnemex.tele2.models.ivi.CountryIvi;
import com.talnemex.tele2.models.ivi.GenreIvi;
import com.talnemex.tele2.util.PageLoader;

import java.util.List;
import java.util.Map;

public interface ContentRepository {

    SerialItem getSerial(long id);

    SerialItem getSerialDetails(long id);

    List<VodItem> getVodItemsOfCollection(long id);

    VodItem getVodItem(long id);

    /**
     * Episodes are selected by the serial's id and one season number.
     */
    List<SerialEpisode> getSerialEpisodes(long serialId, int season);

    /**
     * Category and type lookups page by a single page number instead of limit and offset.
     */
    List<VodItem> getVodItemsByCategory(String category, int pageNumber);

    List<VodItem> getVodItemsByType(String key, int pageNumber);

    List<ChannelItem> getChannels();

    ChannelItem getChannel(String channelId);

    PageScreen getPage(String id);

    /**
     * count limits how many EPG items are returned.
     */
    List<EpgItem> getEpgItems(int count);

    /**
     * Both the block key and the callback may be null, so implementations must accept a missing
     * key or a missing callback.
     */
    void loadBlock(@Nullable BlockKey blockKey, @Nullable final PageLoader callback);

    /**
     * Unlike loadBlock, this takes no callback and sends extra HTTP parameters with the block
     * request.
     */
    void loadBlockWithParams(final BlockKey blockKey, final List<HttpParam> params);

    List<BannerInfoBradbury> getBanners();

    Map<Integer, Double> getPriceMap();

    /**
     * Takes a single instant in milliseconds, while getEpgForChannelRange takes a from/to pair in
     * the same unit.
     */
    List<EpgItem> getEpgForChannelAt(String uid, long timeMillis);

    List<EpgItem> getEpgForChannelRange(String uid, long timeFrom, long timeTo);

    List<LikeInfo> getBookmarks();

    List<LikeInfo> getWatchLater();

    List<LikeInfo> getLikes();

    LikeInfo getLikeInfo(String location);

    /**
     * May return null, for example when the key is null, so callers must check the result before
     * using it.
     */
    @Nullable
    PageLoader getBlockLoader(@Nullable BlockKey blockKey);

    GenreIvi getIviGenre(int id);

    VodItem getVodItemByParams(List<HttpParam> params);

    /**
     * The block VOD methods page with limit and offset; getBlockVodItemsPage also takes a page
     * number.
     */
    List<VodItem> getBlockVodItemsPaged(BlockKey key, List<HttpParam> params, int limit, int offset);

    List<VodItem> getBlockVodItems(BlockKey key, int limit, int offset);

    List<CollectionIvi> getBlockCollections(BlockKey key, int limit, int offset);

    List<VodItem> getBlockVodItemsPage(BlockKey key, int limit, int offset, int page);

    GenreIviHolder getGenreHolder(int id);

    /**
     * Resolves several genre ids in one call and returns one holder per resolved id.
     */
    List<GenreIviHolder> getGenresByIds(int[] ids);

    List<CountryIvi> getIviCountries();

    CountryIvi getIviCountry(int id);

    String getIviSession();

    void clearCache();

    List<BannerInfoIvi> getIviBanners(BlockKey key);

    List<HttpParam> getBlockParams(BlockKey key);

    /**
     * The filters restrict the block's VOD items on top of the limit/offset paging.
     */
    List<VodItem> getFilteredBlockVodItems(BlockKey key, int limit, int offset, List<FilterItemImpl> filters);

    List<CollectionIvi> getBlockCollectionsWithParams(BlockKey key, List<HttpParam> params, int limit, int offset);

    List<VodItem> getBlockVodItemsWithParams(BlockKey key, List<HttpParam> params, int limit, int offset);
}
