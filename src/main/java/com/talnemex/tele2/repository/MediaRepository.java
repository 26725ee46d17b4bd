/*
 * Serves content by checking up to three layers in turn: the persistent AppDataSource, the shared
 * in-memory LocalMainMediaCache singleton, and then the ivi or Bradbury network providers, writing
 * fetched results back into a layer. Block requests depend on call order: the *WithParams methods
 * and loadBlockWithParams store each BlockKey's HTTP params in the shared cache, and the other
 * block methods later read those params back and add "from"/"to" pagination params to them. Some
 * cached block lists are returned whatever offsets are asked for. The three like lists are
 * refreshed only when their CacheTimeManager entry has expired, and each new TTL is taken from the
 * response headers.
 */
package com.talnemex.tele2.repository;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.google.common.base.Preconditions;
import com.talnemex.tele2.R;
import com.talnemex.tele2.menu.AppDataSource;
import com.talnemex.tele2.models.LocalMainMediaCache;
import com.talnemex.tele2.models.app.BannerInfoBradbury;
import com.talnemex.tele2.models.app.BlockKey;
import com.talnemex.tele2.models.app.ChannelItem;
import com.talnemex.tele2.models.app.EpgItem;
import com.talnemex.tele2.models.app.GenreIviHolder;
import com.talnemex.tele2.models.app.HttpParam;
import com.talnemex.tele2.models.app.LikeInfo;
import com.talnemex.tele2.models.app.ResponseArrayApp;
import com.talnemex.tele2.models.app.SerialEpisode;
import com.talnemex.tele2.models.app.SerialItem;
import com.talnemex.tele2.models.app.VodItem;
import com.talnemex.tele2.models.app.filter.FilterItemImpl;
import com.talnemex.tele2.models.bradbury.PageScreen;
import com.talnemex.tele2.models.bradbury.UserInfo;
import com.talnemex.tele2.models.ivi.BannerInfoIvi;
import com.talnemex.tele2.models.ivi.CollectionIvi;
import com.talnemex.tele2.models.ivi.CountryIvi;
import com.talnemex.tele2.models.ivi.GenreIvi;
import com.talnemex.tele2.network.BradburyDataProvider;
import com.talnemex.tele2.network.IviDataSource;
import com.talnemex.tele2.network.IviDataSourceBase;
import com.talnemex.tele2.util.BradburyLogger;
import com.talnemex.tele2.util.CatalogFilters;
import com.talnemex.tele2.util.CollectionUtils;
import com.talnemex.tele2.util.NetworkUtils2;
import com.talnemex.tele2.util.PageLoader;
import com.talnemex.tele2.util.VodParamUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

public class MediaRepository implements ContentRepository{

    /**
     * Log tag used for every debug and error message this repository writes.
     */
    private static final String TAG = BradburyLogger.makeLogTag(MediaRepository.class);

    /**
     * Source for ivi data: banners, collections, VOD blocks, serials, genres and the session
     * token; it also supplies the Context used for resources and CacheTimeManager.
     */
    private final IviDataSourceBase iviProvider;


    private final BradburyDataProvider bradburyProvider;
    private final AppDataSource localDataSource;

    /**
     * Any null argument makes Preconditions.checkNotNull throw a NullPointerException whose
     * message names that argument.
     */
    public MediaRepository(@NonNull IviDataSourceBase iviDataProvider, @NonNull BradburyDataProvider bradburyDataProvider, @NonNull AppDataSource localDataSource) {
        this.iviProvider = Preconditions.checkNotNull(iviDataProvider, "iviDataProvider");
        this.bradburyProvider = Preconditions.checkNotNull(bradburyDataProvider, "bradburyProvider");
        this.localDataSource = Preconditions.checkNotNull(localDataSource, "localDataSource");
        // The cache lifetime comes from an integer resource and is set on the singleton cache, so
        // each new repository overwrites the lifetime every other user of that cache sees.
        int howManyMinutes = iviDataProvider.getContext().getResources().getInteger(R.integer.life_cache_showcase_minutes);
        LocalMainMediaCache.getInstance().setHowManyPagesLifeInCacheMinutes(howManyMinutes);
    }

    @Override
    public List<BannerInfoIvi> getIviBanners(BlockKey blockKey) {
        // A block with no recorded params skips both the cache and the network, logs an error and
        // returns null.
        List<HttpParam> httpParams = getBlockParams(blockKey);
        List<BannerInfoIvi> cache = null;
        if (httpParams != null) {

            // A cached carousel is used only when it is non-empty; an empty list counts as a miss
            // and triggers a fetch.
            cache = LocalMainMediaCache.getInstance().getCacheCarousel(blockKey);
            if (cache == null || cache.isEmpty()) {

                // The first page is always requested; with an offset of 9 the params are from=0
                // and to=9.
                int offset = 9;
                List<HttpParam> pagination = getPaginationParams(0, offset);
                List<HttpParam> merged = new ArrayList<>();
                merged.addAll(httpParams);
                merged.addAll(pagination);

                // The fields param joins IviDataSource.COLLECTION_FIELDS and goes last, after the
                // block params and the pagination params.
                HttpParam param = getFieldsParam(CollectionUtils.join(IviDataSource.COLLECTION_FIELDS));
                merged.add(param);
                cache = iviProvider.getPromoBanners2(merged);
                // A null response is not cached, so the next call tries the network again.
                if (cache != null) {
                    LocalMainMediaCache.getInstance().setCacheCarousel(blockKey, cache);
                }
            }
        }else {
            BradburyLogger.logError(TAG, "Block params not found");
        }
        return cache;
    }

    @Override
    public List<BannerInfoBradbury> getBanners() {
        List<BannerInfoBradbury> cacheBradburyCarousel = LocalMainMediaCache.getInstance().getCacheBradburyCarousel();
        // An empty cached list is treated the same as a null one and triggers a fetch.
        if(CollectionUtils.isEmpty((Collection) cacheBradburyCarousel)){
            cacheBradburyCarousel = bradburyProvider.getBanners();
            if(cacheBradburyCarousel != null){
                LocalMainMediaCache.getInstance().setCacheBradburyCarousel(cacheBradburyCarousel);
            }
        }
        return cacheBradburyCarousel;
    }

    @Override
    public List<ChannelItem> getChannels() {
        List<ChannelItem> channels = getCachedChannels();
        // When the local store has no channels, the live list is fetched and saved as is, even
        // when it is null or empty.
        if(CollectionUtils.isEmpty((Collection) channels)){
            channels = bradburyProvider.getLiveChannels();
            localDataSource.saveChannels(channels);
        }
        // The result is passed through CollectionUtils.emptyIfNull before it is returned.
        return CollectionUtils.emptyIfNull(channels);
    }

    @Override
    public ChannelItem getChannel(String id) {
        return localDataSource.getChannel(id);
    }

    @Override
    public List<EpgItem> getEpgItems(int id) {
        // Not cached: each call goes to the Bradbury provider.
        return bradburyProvider.getRecommendedLive(id);
    }

    @Override
    public Map<Integer, Double> getPriceMap(){
        // A null or empty local rating map means a fetch is needed.
        Map<Integer,Double> ratings = localDataSource.getRatings();
        if(ratings == null || ratings.isEmpty()) {
            UserInfo userInfo = localDataSource.getUserInfo();
            // The fetch needs a stored user with a non-empty UID; without one, the local value is
            // returned unchanged, which can be null or empty.
            if (userInfo != null && !TextUtils.isEmpty(userInfo.getUID())) {
                ratings = bradburyProvider.getLiveRatings(userInfo.getUID());
                localDataSource.saveRatings(ratings);
            }
        }
        return ratings;
    }

    /**
     * Reads the channel list from the local store only, without going to the network.
     */
    public List<ChannelItem> getCachedChannels() {
        return localDataSource.getChannels();
    }

    @Override
    public List<VodItem> getVodItemsOfCollection(long id) {
        // Always fetched from the network; the result is saved locally so that getVodItem can find
        // its items later.
        List<VodItem> vodItems = iviProvider.getRecommendedItems(id);
        localDataSource.saveVodItems(vodItems);
        return vodItems;
    }

    @Override
    public List<SerialEpisode> getSerialEpisodes(long seasonId, int number) {
        List<SerialEpisode> list = localDataSource.getEpisodes(seasonId, number);
        // Episodes are matched locally on both seasonId and number; on a miss the network result
        // is saved under the same pair.
        if(CollectionUtils.isEmpty((Collection) list)){
            list = iviProvider.getSerialEpisodes(seasonId, number);
            localDataSource.saveEpisodes(list, number, seasonId);
        }
        return list;
    }

    @Override
    public VodItem getVodItem(long id) {
        // Lookup order is the local store, then every list in the in-memory VOD cache, then the
        // network.
        VodItem vodItem = localDataSource.getVodItem(id);
        if(vodItem == null) {
            Map<String, List<VodItem>> cache = LocalMainMediaCache.getInstance().getCacheVod();
            List<VodItem> merged = new ArrayList<>();
            if (cache != null && !cache.isEmpty()) {
                // Lists from every cache key are merged and searched in key iteration order, and
                // the first item whose id matches wins.
                Set<String> strings = cache.keySet();
                for (String item :
                        strings) {
                    merged.addAll(cache.get(item));
                }
                if (!merged.isEmpty()) {
                    for (int i = 0; i < merged.size(); i++) {
                        if (merged.get(i).getId() == id) {
                            vodItem = merged.get(i);
                            break;
                        }
                    }
                }
            }
        }
        if (vodItem == null) { //fetch by id
            vodItem = iviProvider.getVodItem(id);
            // The existing local record is removed before the network copy is saved, so the stored
            // item is replaced rather than added a second time.
            localDataSource.removeVodItem(vodItem);
            localDataSource.saveVodItem(vodItem);
        }
        return vodItem;
    }

    @Override
    public VodItem getVodItemByParams(List<HttpParam> httpParams) {
        // Stays -1 when no param reports isId(), and the local and in-memory lookups then search
        // for id -1.
        long id = -1;
        List<HttpParam> httpParamsFull = VodParamUtils.putParam("fields",CollectionUtils.join(VodParamUtils.POSTER_FIELDS),httpParams);

        for (HttpParam httpParam : httpParamsFull){
            if(httpParam.isId()) {
                // The id param's value is parsed as an int, so a non-numeric value throws
                // NumberFormatException here.
                id = Integer.valueOf(httpParam.getValue());
                break;
            }
        }
        // After the id is found, the lookup follows the same local, in-memory and network order as
        // getVodItem(long).
        VodItem vodItem = localDataSource.getVodItem(id);
        if(vodItem == null) {
            Map<String, List<VodItem>> cache = LocalMainMediaCache.getInstance().getCacheVod();
            List<VodItem> merged = new ArrayList<>();
            if(cache != null && !cache.isEmpty()){
                Set<String> strings = cache.keySet();
                for (String item :
                        strings) {
                    merged.addAll(cache.get(item));
                }
                if(!merged.isEmpty()){
                    for (int j = 0; j < merged.size(); j++) {
                        if(merged.get(j).getId() == id){
                            vodItem = merged.get(j);
                            break;
                        }
                    }
                }
            }
        }
        if (vodItem == null) { //fetch by id
            // The network fetch receives the caller's httpParams, and the item it returns replaces
            // any stored copy.
            vodItem = iviProvider.getVideo(httpParams);
            localDataSource.removeVodItem(vodItem);
            localDataSource.saveVodItem(vodItem);
        }
        return vodItem;
    }

    @Override
    public List<VodItem> getVodItemsByType(String id, int type) {
        // Each call searches the network and saves every result locally.
        List<VodItem> searchedVideos = iviProvider.searchVideos(id, type);
        localDataSource.saveVodItems(searchedVideos);
        return searchedVideos;
    }

    @Override
    public List<VodItem> getVodItemsByCategory(String id, int category) {
        List<VodItem> searchedVideos = iviProvider.searchCompilations(id, category);
        localDataSource.saveVodItems(searchedVideos);
        return searchedVideos;
    }

    @Override
    public List<GenreIviHolder> getGenresByIds(int[] ids) {
        List<GenreIviHolder> result = localDataSource.getGenreHolders(ids);
        // On a local miss, the full genre list is loaded from the network and saved, and the local
        // store is then queried again, so the result always comes from local data.
        if(CollectionUtils.isEmpty((Collection) result)){
            List<GenreIvi> loaded = iviProvider.getGenres();
            if(loaded != null){
                localDataSource.saveGenres(loaded);
            }
            result = localDataSource.getGenreHolders(ids);
        }
        return result;
    }

    @Override
    public GenreIviHolder getGenreHolder(int id) {
    return localDataSource.getGenreHolder(id);
    }

    @Override
    public List<CountryIvi> getIviCountries() {
        // Reads local data only; countries are never fetched here.
        return localDataSource.getCountries();
    }

    @Override
    public String getIviSession() {
        return iviProvider.getSessionToken();
    }

    @Override
    public SerialItem getSerial(long serialId) {
        // A serial missing locally is fetched, and any stored record is removed before the new one
        // is saved.
        SerialItem serial = localDataSource.getSerial(serialId);
        if(serial == null){
            serial = iviProvider.getSerialItem(serialId);
            localDataSource.removeVodItem(serial);
            localDataSource.saveVodItem(serial);
        }
        return serial;
    }

    @Override
    public SerialItem getSerialDetails(long id) {
        // Uses the same local lookup as getSerial, but a fetched serial is not saved as a VOD
        // item; only its seasons are saved through saveWatched.
        SerialItem serial = localDataSource.getSerial(id);
        if (serial == null) {
            serial = iviProvider.getSerialItem(id);
            if(hasSeasons(serial)){
                localDataSource.saveWatched(serial.getSeasons(), serial.getId());
            }
        }
        // Runs for a local or fetched serial that has no seasons, filling them from the
        // season-number endpoint.
        if(serial != null && !hasSeasons(serial)) {
            List<Integer> seasonNumbers = iviProvider.getSeasonNumbers(id);
            // A null list leaves the seasons unchanged, but saveWatched below still runs with
            // whatever getSeasons() returns.
            if(seasonNumbers != null) {
                if(!seasonNumbers.isEmpty()){
                    serial.setSeasons(seasonNumbers);
                } else {
                    // no season numbers known: fall back to a single season 0
                    serial.setSeasons(Arrays.asList(0));
                }
            }
            // Seasons are recorded under the serial's own id after any fallback has been applied.
            localDataSource.saveWatched(serial.getSeasons(), serial.getId());
        }
        return serial;
    }

    /**
     * A serial counts as having seasons only when it is non-null and its season list is non-null
     * and non-empty.
     */
    private boolean hasSeasons(SerialItem serial) {
        return serial != null && serial.getSeasons() != null && !serial.getSeasons().isEmpty();
    }

    @Override
    public PageScreen getPage(String id) {
        // Pages are cached in memory by page id, and only non-null pages are added.
        PageScreen pageScreenFromCache = LocalMainMediaCache.getInstance().getPageFromCache(id);
        BradburyLogger.logDebug(TAG, " getPageScreen screenFromCache: " + (pageScreenFromCache == null ? "null" : " notNull") + " pageId: " + id);
        if (pageScreenFromCache == null) {
            pageScreenFromCache = bradburyProvider.getPageScreen(id);
            if (pageScreenFromCache != null) {
                LocalMainMediaCache.getInstance().addCachePages(id, pageScreenFromCache);
            }
        }
        return pageScreenFromCache;
    }

    @Override
    public List<LikeInfo> getWatchLater() {
        List<LikeInfo> likes = null;
        CacheTimeManager cacheTimeManager = CacheTimeManager.getInstance(iviProvider.getContext());
        // While the cache is valid, the local list is returned directly, without the empty-list
        // substitution used on the refresh path.
        if (cacheTimeManager.isLivesCacheValid()){
            return localDataSource.getLikes();
        } else {
            UserInfo userInfo = localDataSource.getUserInfo();
            String uid = userInfo != null ? userInfo.getUID() : null;
            if (uid != null) {
                ResponseArrayApp<LikeInfo> response = bradburyProvider.getLikedItemsByType(uid);
                // A null or unsuccessful response leaves the TTL unchanged, so the next call tries
                // the network again, and this call returns an empty result.
                if (response != null && response.isSuccessful()) {
                    likes = response.getResult();
                    localDataSource.saveLikes(likes);
                    // The new TTL is parsed from the response headers, which stops further
                    // refreshes until it expires.
                    cacheTimeManager.setLivesCacheTtl(NetworkUtils2.parseCacheTtl(response.getHeaders()));
                }
            }
        }
        return CollectionUtils.emptyIfNull(likes);
    }

    @Override
    public List<LikeInfo> getBookmarks() {
        List<LikeInfo> likes = null;
        CacheTimeManager cacheTimeManager = CacheTimeManager.getInstance(iviProvider.getContext());
        // Uses the movies TTL; while it is valid, the local getDislikes() list is returned.
        if (cacheTimeManager.isMoviesCacheValid()){
            return localDataSource.getDislikes();
        } else {
            UserInfo userInfo = localDataSource.getUserInfo();
            String uid = userInfo != null ? userInfo.getUID() : null;
            if (uid != null) {
                // Fetches liked items of type "movie", saves them, and stores a new movies TTL
                // taken from the response headers.
                ResponseArrayApp<LikeInfo> response = bradburyProvider.getLikedItems(uid, "movie");
                if (response != null && response.isSuccessful()) {
                    likes = response.getResult();
                    localDataSource.saveLikes(likes);
                    cacheTimeManager.setMoviesCacheTtl(NetworkUtils2.parseCacheTtl(response.getHeaders()));
                }
            }
        }
        return CollectionUtils.emptyIfNull(likes);
    }

    @Override
    public List<LikeInfo> getLikes() {
        List<LikeInfo> likes = null;
        CacheTimeManager cacheTimeManager = CacheTimeManager.getInstance(iviProvider.getContext());
        // Uses the serials TTL; while it is valid, the local getPendingLikes() list is returned.
        if (cacheTimeManager.isSerialsCacheValid()){
            return localDataSource.getPendingLikes();
        } else {
            UserInfo userInfo = localDataSource.getUserInfo();
            String uid = userInfo != null ? userInfo.getUID() : null;
            if (uid != null) {
                // Fetches liked items of type "tvseries", saves them, and stores a new serials TTL
                // taken from the response headers.
                ResponseArrayApp<LikeInfo> response = bradburyProvider.getLikedItems(uid, "tvseries");
                if (response != null && response.isSuccessful()) {
                    likes = response.getResult();
                    localDataSource.saveLikes(likes);
                    cacheTimeManager.setSerialsCacheTtl(NetworkUtils2.parseCacheTtl(response.getHeaders()));
                }
            }
        }
        return CollectionUtils.emptyIfNull(likes);
    }

    @Override
    public LikeInfo getLikeInfo(String vodId) {
        return localDataSource.getLikeInfo(vodId);
    }

    @Override
    public List<EpgItem> getEpgForChannelAt(String uid, long utcMillis) {
        // The local query takes the time in milliseconds, while the remote one takes seconds; for
        // example, 1,500,000 ms becomes 1500 s.
        List<EpgItem> epgItems = localDataSource.getEpg(uid, utcMillis, 3);
        if(CollectionUtils.isEmpty((Collection) epgItems)){
            epgItems = bradburyProvider.getCurrentEpg(uid, TimeUnit.MILLISECONDS.toSeconds(utcMillis), 1, 2);
            if(!CollectionUtils.isEmpty((Collection) epgItems)){
                for (EpgItem item :
                        epgItems) {
                    // Each fetched item computes its UTC millisecond values before it is saved, so
                    // later local queries, which take milliseconds, can match it.
                    item.initUTCMillis();
                }
            }
            localDataSource.saveEpg(epgItems);
        }
        return epgItems;
    }

    @Override
    public List<EpgItem> getEpgForChannelRange(String channelId, long from, long to) {
        List<EpgItem> epgItems = localDataSource.getEpgRange(channelId, from, to);
        // A local range with fewer than 10 items is treated as incomplete and fetched again; for
        // example, 7 local items cause a fetch, while 12 are returned as they are.
        if(CollectionUtils.isEmpty((Collection) epgItems) || epgItems.size() < 10){
            // Both bounds are converted from milliseconds to seconds for the remote call.
            epgItems = bradburyProvider.getEpgByChannel(channelId, TimeUnit.MILLISECONDS.toSeconds(from), TimeUnit.MILLISECONDS.toSeconds(to));
            localDataSource.saveEpg(epgItems);
        }
        return epgItems;
    }

    @Override
    public List<CollectionIvi> getBlockCollectionsWithParams(BlockKey blockKey, List<HttpParam> httpParams, int offsetStart, int offsetEnd) {
        // On a cache hit, the stored list is returned whatever offsetStart and offsetEnd are.
        Map<BlockKey, List<CollectionIvi>> collections = LocalMainMediaCache.getInstance().getCacheCollections();
        List<CollectionIvi> result = null;
        if (collections != null && blockKey != null) {
            result = collections.get(blockKey);
        }
        if (result == null){
            // Params are recorded before the fetch, so getBlockCollections can page this block
            // even when this fetch returns null.
            cacheHttpParams(blockKey, httpParams);
            // The params are copied so that adding pagination does not change the caller's list.
            List<HttpParam> merged = new ArrayList<>(httpParams);
            merged.addAll(getPaginationParams(offsetStart, offsetEnd));
            result = iviProvider.getCollections(merged);
            if (result != null && blockKey != null) {
                cacheHttpParams(blockKey, httpParams);
                LocalMainMediaCache.getInstance().setCacheCollections(blockKey, result);
            }
        }
        return result;
    }

    @Override
    public List<CollectionIvi> getBlockCollections(BlockKey blockKey, int offsetStart, int offsetEnd) {
        Map<BlockKey, List<HttpParam>> params = LocalMainMediaCache.getInstance().getCacheHttpParams();
        List<CollectionIvi> result = null;
        // Returns null after logging an error when the block's params were never recorded.
        List<HttpParam> httpParams = params.get(blockKey);
        if (httpParams == null){
            BradburyLogger.logError(TAG, "Http params not found in CatalogCollections. BlockKey is " + blockKey + " Request missed.");
        }else {
            List<HttpParam> merged = new ArrayList<>(httpParams);
            merged.addAll(getPaginationParams(offsetStart, offsetEnd));
            // Each page is fetched from the network and never cached.
            result = iviProvider.getCollections(merged);
        }
        return result;
    }


    @Override
    public List<VodItem> getBlockVodItemsWithParams(BlockKey blockKey, List<HttpParam> httpParams, int offsetStart, int offsetEnd) {
        List<VodItem> items = null;
        if(httpParams != null) {
            // Params are recorded so that later calls for this block can find them; this path
            // reads and writes the VOD cache.
            cacheHttpParams(blockKey, httpParams);
            items = fetchVodItems(blockKey, httpParams, getPaginationParams(offsetStart, offsetEnd), true);
        }
        return items;
    }



    @Override
    public List<VodItem> getBlockVodItems(BlockKey blockKey, int offsetStart, int offsetEnd) {
        List<VodItem> items = null;
        List<HttpParam> params;

        // Params must already have been recorded for the key; this path bypasses the VOD cache, so
        // every call hits the network.
        params = getBlockParams(blockKey);
        if(params != null){
            List<HttpParam> paginationParams = getPaginationParams(offsetStart, offsetEnd);
            params = VodParamUtils.putParam("fields", CollectionUtils.join(VodParamUtils.POSTER_FIELDS), params);
            items = fetchVodItems(blockKey, params, paginationParams, false);
        }else {
            BradburyLogger.logError(TAG, "Http params not found in CatalogVod. BlockKey is " + blockKey + "Request missed.");
        }

        return items;
    }


    @Override
    public List<VodItem> getFilteredBlockVodItems(BlockKey blockKey, int offsetStart, int offsetEnd, List<FilterItemImpl> filters) {
        List<HttpParam> paramList = getBlockParams(blockKey);
        List<VodItem> results = null;
        if(paramList != null) {
            List<HttpParam> paramListFull = VodParamUtils.putParam("fields", CollectionUtils.join(VodParamUtils.POSTER_FIELDS), paramList);
            // Pagination is already inside this list, which is why fetchVodItems receives null
            // pagination below.
            paramListFull.addAll(getPaginationParams(offsetStart, offsetEnd));
            // When filters are present, CatalogFilters.mergeParams combines them with the full
            // param list; with no filters, the list is used as it is.
            paramList = CollectionUtils.isEmpty((Collection) filters) ? paramListFull : CatalogFilters.mergeParams(filters, paramListFull);
            results = fetchVodItems(blockKey, paramList, null, false);
        } else {
            BradburyLogger.logError(TAG, "Http params not found in CatalogVod with filters. BlockKey is " + blockKey  + " Request missed.");
        }
        return results;
    }

    /**
     * Pagination params, when non-null, are appended after httpParams. useCache controls both the
     * read and the write: a non-null result is written to the block's entry only when it is set.
     */
    private List<VodItem> fetchVodItems(BlockKey blockKey, List<HttpParam> httpParams, List<HttpParam> paginationParams,
                                        boolean useCache) {
        Map<BlockKey, List<VodItem>> cache = LocalMainMediaCache.getInstance().getCacheVodWithParams();
        List<VodItem> result = null;
        if (cache != null && blockKey != null && useCache) {
            result = cache.get(blockKey);
        }
        if (result == null) {
            // A copy is made so that adding pagination leaves the caller's params, and any stored
            // copy of them, unchanged.
            List<HttpParam> merged = new ArrayList<>(httpParams);
            if (paginationParams != null) {
                merged.addAll(paginationParams);
            }

            result = iviProvider.getVodBlock(merged);
            // A non-null result replaces the block's entry only when useCache is true, so paged
            // reads without the cache do not overwrite the cached page.
            if (result != null && useCache) {
                LocalMainMediaCache.getInstance().setCacheVodWithParams(blockKey, result);
            }
        }
        return result;
    }

    private void cacheHttpParams(BlockKey blockKey, List<HttpParam> httpParams) {
        LocalMainMediaCache.getInstance().addHttpParamInCache(blockKey, httpParams);
    }

    @Override
    public List<HttpParam> getBlockParams(BlockKey blockKey) {
        // Returns null when no params were recorded for the key.
        return LocalMainMediaCache.getInstance().getCacheHttpParams().get(blockKey);
    }
    @Override
    public void loadBlockWithParams(BlockKey blockKey,List<HttpParam> httpParams){
        // A null key or null params is ignored, and nothing is stored.
        if(blockKey != null && httpParams != null){
            LocalMainMediaCache.getInstance().addHttpParamInCache(blockKey, httpParams);
        }
    }

    /**
     * Builds exactly two params, "from" then "to", from the given ints; for example, (20, 39)
     * gives from=20 and to=39.
     */
    private List<HttpParam> getPaginationParams(int offsetStart, int offsetEnd) {
        List<HttpParam> result = new ArrayList<>(2);
        HttpParam paramOffsetStart = new HttpParam("from", Integer.toString(offsetStart));
        HttpParam paramOffsetEnd = new HttpParam("to", Integer.toString(offsetEnd));
        result.add(paramOffsetStart);
        result.add(paramOffsetEnd);
        return result;
    }

    private HttpParam getFieldsParam(String fields){
        return new HttpParam("fields", fields);
    }

    @Override
    public GenreIvi getIviGenre(int id) {
        return localDataSource.getGenre(id);
    }

    @Override
    public void clearCache() {
        // Only turns off sync on the local data source; the in-memory LocalMainMediaCache is not
        // changed here.
        localDataSource.setSyncEnabled(false);
    }

    @Override
    public CountryIvi getIviCountry(int id) {
        return localDataSource.getCountry(id);
    }

    @Override
    public List<VodItem> getBlockVodItemsPaged(BlockKey blockKey, List<HttpParam> httpParams, int offsetStart, int offsetEnd) {
        // Uses the collection map, which is separate from the VOD-with-params map read by
        // fetchVodItems; a hit returns the stored list for any offsets.
        Map<BlockKey, List<VodItem>> collections = LocalMainMediaCache.getInstance().getCacheCollection();
        List<VodItem> result = null;
        if (collections != null && blockKey != null) {
            result = collections.get(blockKey);
        }
        if (result == null){
            cacheHttpParams(blockKey, httpParams);
            List<HttpParam> merged = new ArrayList<>(httpParams);
            merged.addAll(getPaginationParams(offsetStart, offsetEnd));
            result = iviProvider.getCollectionBlock(merged);
            if (result != null && blockKey != null) {
                // A copy of the params is stored after the successful fetch.
                cacheHttpParams(blockKey, new ArrayList<>(httpParams));
                // When no map exists yet, a new one is created; the whole map is then written back
                // to the singleton.
                if(collections == null) {
                    collections = new HashMap<>();
                }
                collections.put(blockKey,result);
                LocalMainMediaCache.getInstance().setCacheCollection(collections);
            }
        }
        return result;
    }


    @Override
    public List<VodItem> getBlockVodItemsPage(BlockKey blockKey, int idCategory, int offsetStart, int offsetEnd) {
        List<VodItem> items = null;
        Map<BlockKey, List<HttpParam>> params = LocalMainMediaCache.getInstance().getCacheHttpParams();
        // Needs params recorded earlier for this key; without them the call logs an error and
        // returns null.
        List<HttpParam> httpParams = params.get(blockKey);
        if(httpParams != null){
            // -1 means no category: the block is paged directly; any other value adds that
            // category id to the request.
            if(idCategory != -1){
                items = getCollectionVodById(httpParams, idCategory, offsetStart, offsetEnd);
            }else {
                List<HttpParam> paramsFull = VodParamUtils.putParam("fields", CollectionUtils.join(VodParamUtils.POSTER_FIELDS), httpParams);
                paramsFull.addAll(getPaginationParams(offsetStart,offsetEnd));
                items = iviProvider.getCollectionBlock(paramsFull);
            }
        }else {
            BradburyLogger.logError(TAG, "Http params not found in CatalogCollectionItems. Block key is " + blockKey + " Request missed.");
        }
        return items;
    }

    @Override
    @Nullable
    public PageLoader getBlockLoader(@Nullable BlockKey key){
        // A null key returns null without looking in the cache.
        return key != null ? LocalMainMediaCache.getInstance().getLazyLoadManager(key) : null;
    }


    @Override
    public void loadBlock(@Nullable BlockKey key, @Nullable PageLoader loadManager){
        // A loader is registered only when both the key and the loader are non-null.
        if(key != null && loadManager != null) {
            LocalMainMediaCache.getInstance().addLazyLoadManager(key, loadManager);
        }
    }

    private List<VodItem> getCollectionVodById(List<HttpParam> httpParams, int idCategory, int offsetStart, int offsetEnd) {
        List<VodItem> result = null;
        if (httpParams != null) {
            List<HttpParam> params = VodParamUtils.putParam("fields", CollectionUtils.join(VodParamUtils.POSTER_FIELDS), httpParams);
            // The category id is added after the fields and pagination params, as an "id" param.
            params.addAll(getPaginationParams(offsetStart, offsetEnd));
            params.add(new HttpParam("id", Integer.toString(idCategory)));
            result = iviProvider.getCollectionItems(params);
        }else {
            BradburyLogger.logError(TAG, "Http params not found in CatalogCollectionById. SectionId is " + idCategory + "Request missed.");
        }
        return result;
    }
}
