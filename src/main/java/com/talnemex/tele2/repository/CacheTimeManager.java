/*
 * Tracks how fresh three cached content kinds are, each stored in CacheTimeWriter under the entity
 * type "lives", "movies" or "serials". A set…CacheTtl call writes a new record with the current
 * time and a TTL in milliseconds. A mark…Updated call refreshes only the timestamp of an existing
 * record. An is…CacheValid call checks whether now is before timestamp plus TTL. One process-wide
 * instance comes from getInstance.
 */
package com.talnemex.tele2.repository;

import android.content.Context;
import android.support.annotation.NonNull;

import com.talnemex.tele2.models.app.CacheTimeInfo;
import com.talnemex.tele2.storage.CacheTimeWriter;

import java.util.concurrent.TimeUnit;

public class CacheTimeManager {

    private final CacheTimeWriter storage;
    private final Context context;

    /**
     * volatile makes the double-checked locking in getInstance publish a fully built instance to
     * other threads.
     */
    private static volatile CacheTimeManager instance;

    private CacheTimeManager(@NonNull Context context) {
        this.context = context.getApplicationContext();
        storage = new CacheTimeWriter(context);
    }

    /**
     * The first caller's context builds the instance; later calls return that same instance
     * whatever context they pass.
     */
    public static CacheTimeManager getInstance(@NonNull Context context) {
        if (instance == null) {
            synchronized (CacheTimeManager.class) {
                if (instance == null) {
                    instance = new CacheTimeManager(context);
                }
            }
        }

        return instance;
    }

    public void setLivesCacheTtl(long ttl) {
        saveCacheTime("lives", toMillisWithMargin(ttl));
    }

    public void setMoviesCacheTtl(long ttl) {
        saveCacheTime("movies", toMillisWithMargin(ttl));
    }

    public void setSerialsCacheTtl(long ttl) {
        saveCacheTime("serials", toMillisWithMargin(ttl));
    }

    public void markLivesUpdated() {
        touchCacheTime("lives");
    }

    public void markMoviesUpdated() {
        touchCacheTime("movies");
    }

    public void markSerialsUpdated() {
        touchCacheTime("serials");
    }

    /**
     * With no record saved for this type, nothing is written, so marking a type updated before its
     * TTL is set leaves its cache invalid.
     */
    private void touchCacheTime(String entityType) {
        CacheTimeInfo cacheTimeInfo = storage.findByEntityType(entityType);
        if (cacheTimeInfo != null) {
            cacheTimeInfo.setLastResponseTime(System.currentTimeMillis());
            storage.insert(cacheTimeInfo);
        }
    }

    private void saveCacheTime(String entityType, long cacheTtl) {
        CacheTimeInfo cacheTimeInfo = new CacheTimeInfo();
        cacheTimeInfo.setEntityType(entityType);
        // The timestamp is set to now, so setting a TTL also starts a new validity window.
        cacheTimeInfo.setLastResponseTime(System.currentTimeMillis());
        cacheTimeInfo.setTimeToLive(cacheTtl);

        storage.insert(cacheTimeInfo);
    }

    public boolean isLivesCacheValid() {
        return isCacheValid("lives");
    }

    public boolean isMoviesCacheValid() {
        return isCacheValid("movies");
    }

    public boolean isSerialsCacheValid() {
        return isCacheValid("serials");
    }

    /**
     * Adds a 3-second margin: a TTL of 60 seconds becomes 60000 + 3000 = 63000 ms.
     */
    private long toMillisWithMargin(long ttlInSeconds) {
        return TimeUnit.SECONDS.toMillis(ttlInSeconds)
                + TimeUnit.SECONDS.toMillis(3L);
    }

    /**
     * A missing record counts as invalid. Example: a last response at 1,000,000 ms with a TTL of
     * 63,000 ms stays valid until 1,062,999 ms and is invalid at 1,063,000 ms, because the
     * comparison is strict.
     */
    private boolean isCacheValid(String entityType) {
        CacheTimeInfo cacheTimeInfo = storage.findByEntityType(entityType);
        if (cacheTimeInfo != null) {
            long currentTimeMillis = System.currentTimeMillis();
            long lastResponseTimeMillis = cacheTimeInfo.getLastResponseTime();
            long cacheExpirationTimeMillis = lastResponseTimeMillis + cacheTimeInfo.getTimeToLive();
            return  currentTimeMillis < cacheExpirationTimeMillis;
        } else {
            return false;
        }
    }

}
