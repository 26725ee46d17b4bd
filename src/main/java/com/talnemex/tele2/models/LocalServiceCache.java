/*
 * Keeps ServiceContent objects in a process-wide map keyed by service id, reached through one
 * lazily created shared instance.
 */
package com.talnemex.tele2.models;

import com.talnemex.tele2.models.app.ServiceContent;
import com.talnemex.tele2.util.CollectionUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LocalServiceCache {
    private Map<Integer, ServiceContent> mServiceContentMap;

    private LocalServiceCache() {
        mServiceContentMap = new HashMap<>();
    }

    private static volatile LocalServiceCache sInstance;

    public static LocalServiceCache getInstance(){
        if (sInstance == null){
            synchronized (LocalServiceCache.class){
                if (sInstance == null){
                    sInstance = new LocalServiceCache();
                }
            }
        }
        return sInstance;
    }

    /**
     * Returns the live map itself, so changes made by callers affect the cache.
     */
    public Map<Integer, ServiceContent> getServiceContentMap() {
        return mServiceContentMap;
    }

    /**
     * Null or empty input is skipped. An item whose service id is already present replaces the
     * earlier one, so the last duplicate in the list wins.
     */
    public void addServiceContent(List<ServiceContent> content){
        if (!CollectionUtils.isEmpty(content)) {
            for (ServiceContent serviceContent : content) {
                mServiceContentMap.put(serviceContent.getServiceId(), serviceContent);
            }
        }
    }
}
