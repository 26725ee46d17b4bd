/*
 * Declares an object cache keyed by string, with optional groups and a memory-only save method;
 * each getter returns the object paired with a Boolean flag, and some getters also take a
 * lifetime.
 */
package ru.valvonex.framework.model;

import android.util.Pair;

public interface ICache {

    void saveObject(String group, String key, Object obj);

    void saveObjectToMemCache(String key, Object obj);

    void saveObject(String key, Object obj);

    <T> Pair<T[], Boolean> getObjectArray(String key, long lifetime, Class<T> clazz);

    <T> Pair<T, Boolean> getObject(String key, long lifetime, Class<T> clazz);

    <T> Pair<T[], Boolean> getObjectArray(String key, Class<T> clazz);

    <T> Pair<T, Boolean> getObject(String key, Class<T> clazz);

    <T> Pair<T, Boolean> getMemCachedObject(String key);

    <T> Pair<T, Boolean> getMemCachedObject(String key, long key2);
}
