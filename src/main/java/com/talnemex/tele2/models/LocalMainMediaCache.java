/*
 * Holds process-wide in-memory caches for the main media screens: carousel banners, lazy page
 * loaders, HTTP parameters, VOD item lists and collections keyed by BlockKey, plus page screens
 * keyed by string with a per-page timestamp that decides when they expire. One shared instance
 * from getInstance serves all callers. Device config and API URLs are both stored here and pushed
 * through BehaviorSubjects, so a subscriber gets the latest value as soon as it subscribes and
 * every later update after that.
 */
package com.talnemex.tele2.models;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.talnemex.tele2.models.app.BannerInfoBradbury;
import com.talnemex.tele2.models.app.BlockKey;
import com.talnemex.tele2.models.app.HttpParam;
import com.talnemex.tele2.models.app.VodItem;
import com.talnemex.tele2.models.bradbury.ApiUrl;
import com.talnemex.tele2.models.bradbury.DeviceConfig;
import com.talnemex.tele2.models.bradbury.PageScreen;
import com.talnemex.tele2.models.ivi.BannerInfoIvi;
import com.talnemex.tele2.models.ivi.CollectionIvi;
import com.talnemex.tele2.util.BradburyLogger;
import com.talnemex.tele2.util.PageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import rx.subjects.BehaviorSubject;
import rx.subjects.Subject;

public class LocalMainMediaCache {

    private static final String LOG_DEBUG = BradburyLogger.makeLogTag(LocalMainMediaCache.class);

    private Map<BlockKey, List<BannerInfoIvi>> mCacheCarousel;
    private Map<BlockKey, PageLoader> mLazyCache;
    private List<BannerInfoBradbury> mCacheBradburyCarousel;
    private Map<String, PageScreen> mCachePages;
    /**
     * Epoch milliseconds of the last addCachePages for each key; isDirtyCachePage reads it to
     * expire entries in mCachePages.
     */
    private Map<String, Long> mCachePagesLifeTime;
    private DeviceConfig mDeviceConfig;

    /**
     * Starts null and only setCacheVod assigns it, so getCacheVod can return null.
     */
    @Deprecated
    private Map<String, List<VodItem>> mCacheVod;
    @Deprecated
    private Map<String, List<CollectionIvi>> mCacheSection;
    /**
     * Created on the first setCacheCollections call, so getCacheCollections returns null until
     * then.
     */
    private Map<BlockKey, List<CollectionIvi>> mCacheCollections;
    private Map<BlockKey, List<HttpParam>> mCacheHttpParams;
    /**
     * Starts null and only setCacheCollection assigns it, so getCacheCollection can return null.
     */
    private Map<BlockKey, List<VodItem>> mCacheCollection;
    /**
     * Created on the first setCacheVodWithParams call, so getCacheVodWithParams returns null until
     * then.
     */
    private Map<BlockKey, List<VodItem>> mCacheVodWithParams;
    private @NonNull final List<ApiUrl> mApiUrls;
    private @NonNull final BehaviorSubject<DeviceConfig> mDeviceConfigSubject;
    private @NonNull final BehaviorSubject<List<ApiUrl>> mApiUrlsSubject;

    /**
     * Page lifetime in minutes. It stays 0 until setHowManyPagesLifeInCacheMinutes is called, and
     * with 0 every stored page counts as dirty.
     */
    private int mHowManyPagesLifeInCacheMinutes;

    private LocalMainMediaCache() {
        mCacheCarousel = new HashMap<>();
        mLazyCache = new HashMap<>();
        mCachePages = new HashMap<>();
        mCachePagesLifeTime = new HashMap<>();
        mDeviceConfig = null;
        mCacheHttpParams = new HashMap<>();
        mApiUrls = new ArrayList<>();
        mDeviceConfigSubject = BehaviorSubject.create();
        mApiUrlsSubject = BehaviorSubject.create();
    }

    /**
     * volatile so that a thread skipping the lock in getInstance sees a fully built instance.
     */
    private static volatile LocalMainMediaCache sInstance = null;

    /**
     * Double-checked locking: the outer check avoids locking once the instance exists, and the
     * inner one stops two threads that both passed the first check from creating two instances.
     */
    public static LocalMainMediaCache getInstance(){
        if (sInstance == null){
            synchronized (LocalMainMediaCache.class){
                if (sInstance == null){
                    sInstance = new LocalMainMediaCache();
                }
            }
        }

        return sInstance;
    }

    public List<BannerInfoIvi> getCacheCarousel(BlockKey key) {
        return mCacheCarousel.get(key);
    }

    public void setCacheCarousel(BlockKey key, List<BannerInfoIvi> cacheCarousel) {
        mCacheCarousel.put(key, cacheCarousel);
    }

    public PageScreen getPageFromCache(String pageKey){
        // Returns null both for an unknown key and for an expired page, so callers must reload in
        // either case.
        return isDirtyCachePage(pageKey) ? null : mCachePages.get(pageKey);
    }

    public List<BannerInfoBradbury> getCacheBradburyCarousel() {
        return mCacheBradburyCarousel;
    }

    public void setCacheBradburyCarousel(List<BannerInfoBradbury> cacheBradburyCarousel) {
        mCacheBradburyCarousel = cacheBradburyCarousel;
    }

    /**
     * A null page is ignored and leaves the old entry and its timestamp untouched. Otherwise
     * storing the page restarts its lifetime.
     */
    public void addCachePages(String pageKey, PageScreen pageScreen){
        if (pageScreen != null) {
            mCachePages.put(pageKey, pageScreen);
            makePageCacheLifeTime(pageKey);
        }
    }

    public void addLazyLoadManager(BlockKey blockKey, PageLoader lazyLoadManager){
        mLazyCache.put(blockKey, lazyLoadManager);
    }

    public PageLoader getLazyLoadManager(BlockKey blockKey){
        return mLazyCache.get(blockKey);
    }

    public Map<String, List<VodItem>> getCacheVod() {
        return mCacheVod;
    }

    public void setCacheVod(Map<String, List<VodItem>> cacheVod) {
        this.mCacheVod = cacheVod;
    }

    public Map<BlockKey, List<VodItem>> getCacheVodWithParams() {
        return mCacheVodWithParams;
    }

    public void setCacheVodWithParams(BlockKey key, List<VodItem> cacheVodWithParams) {
        if (mCacheVodWithParams == null)
            mCacheVodWithParams = new HashMap<>();

        mCacheVodWithParams.put(key, cacheVodWithParams);
    }

    public Map<String, List<CollectionIvi>> getCacheSection() {
        return mCacheSection;
    }

    public void setCacheSection(Map<String, List<CollectionIvi>> mCacheSection) {
        this.mCacheSection = mCacheSection;
    }

    public Map<BlockKey, List<CollectionIvi>> getCacheCollections() {
        return mCacheCollections;
    }

    public void setCacheCollections(BlockKey key, List<CollectionIvi> cacheCollections) {
        if (mCacheCollections == null)
            mCacheCollections = new HashMap<>();

        mCacheCollections.put(key, cacheCollections);
    }

    /**
     * Empties the section and collection maps in place without setting them to null; the BlockKey
     * VOD item maps are left as they are.
     */
    public void clearCollectionCache() {
        if (mCacheSection != null)
            mCacheSection.clear();

        if (mCacheCollections != null) {
            mCacheCollections.clear();
        }
    }

    public Map<BlockKey, List<HttpParam>> getCacheHttpParams() {
        return mCacheHttpParams;
    }

    public void addHttpParamInCache(BlockKey blockKey, List<HttpParam> params){
        if (mCacheHttpParams == null)
            mCacheHttpParams = new HashMap<>();
        // Stores a copy, so later changes to the caller's list do not reach the cache; a null
        // params list fails here with NullPointerException.
        mCacheHttpParams.put(blockKey, new ArrayList<>(params));

        BradburyLogger.logDebug(LOG_DEBUG, "addHttpParamInCache key: " + blockKey + " params: " + params);
    }

    public Map<BlockKey, List<VodItem>> getCacheCollection() {
        return mCacheCollection;
    }

    public void setCacheCollection(Map<BlockKey, List<VodItem>> cacheCollection) {
        this.mCacheCollection = cacheCollection;
    }

    /**
     * A page is dirty when the key is empty, when it has no timestamp, or when its age in whole
     * minutes reaches the lifetime. Example: with a lifetime of 5, a page stored 299 seconds ago
     * truncates to 4 minutes and is fresh; at 300 seconds it gives 5 and is dirty.
     */
    public boolean isDirtyCachePage(String pageKey) {
        if (!TextUtils.isEmpty(pageKey)) {
            Long lastUpdate = mCachePagesLifeTime.get(pageKey);
            if (lastUpdate != null) {
                long timeInMillis = System.currentTimeMillis() - lastUpdate;
                return TimeUnit.MILLISECONDS.toMinutes(timeInMillis) >= mHowManyPagesLifeInCacheMinutes;
            }
        }

        return true;
    }
    /**
     * Empty keys get no timestamp, so isDirtyCachePage always reports them dirty.
     */
    public void makePageCacheLifeTime(String pageKey) {
        if (!TextUtils.isEmpty(pageKey)) {
            mCachePagesLifeTime.put(pageKey, System.currentTimeMillis());
        }
    }
    public void setHowManyPagesLifeInCacheMinutes(int howManyMinutes) {
        mHowManyPagesLifeInCacheMinutes = howManyMinutes;
    }

    public void saveDeviceConfig(@Nullable final DeviceConfig deviceConfig) {
        if (deviceConfig != null) {
            // Stores a new DeviceConfig built from the argument and emits that stored object. Null
            // input changes nothing and emits nothing.
            mDeviceConfig = new DeviceConfig(deviceConfig);
            mDeviceConfigSubject.onNext(mDeviceConfig);
        }
    }

    /**
     * Получить актуальное значение девайс конфига на данный момент
     *
     * @return DeviceConfig
     */
    @Nullable
    public DeviceConfig getDeviceConfig() {
        return mDeviceConfig;
    }

    /**
     * Получить канал, в который теперь будет отсылаться каждое событие изменения {@link com.talnemex.tele2.models.bradbury.DeviceConfig}.
     *
     * @return subject
     */
    @NonNull
    public Subject<DeviceConfig, DeviceConfig> getDeviceConfigSubject() {
        return mDeviceConfigSubject;
    }

    public void setApiUrls(@NonNull final List<ApiUrl> apiUrls) {
        // Contents are replaced, not merged, and the subject emits the caller's list rather than
        // mApiUrls.
        mApiUrls.clear();
        mApiUrls.addAll(apiUrls);
        mApiUrlsSubject.onNext(apiUrls);
    }

    @NonNull
    public Subject<List<ApiUrl>, List<ApiUrl>> getApiUrlsSubject() {
        return mApiUrlsSubject;
    }


}
