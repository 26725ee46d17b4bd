package ru.valvonex.framework.model;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * Settings of the framework kept in its own SharedPreferences file. getInst returns null until
 * initInstance has been called.
 */
public final class PreferencesManager {

    private static final String PREFERENCES_NAME = "ru.valvonex.framework.preferences";

    private static volatile PreferencesManager sInstance;

    private final SharedPreferences mPreferences;
    /**
     * Keys whose values are kept in memory only, never in the file.
     */
    private final Set<String> mMemoryKeys;
    private final Map<String, Object> mMemoryValues = new HashMap<>();

    public static void initInstance(Context context, Set<String> memoryKeys) {
        sInstance = new PreferencesManager(context, memoryKeys);
    }

    public static PreferencesManager getInst() {
        return sInstance;
    }

    private PreferencesManager(Context context, Set<String> memoryKeys) {
        mPreferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
        mMemoryKeys = memoryKeys;
    }

    public String get(String key, String defaultValue) {
        if (mMemoryKeys.contains(key)) {
            return (String) getMemoryValue(key, defaultValue);
        }
        return mPreferences.getString(key, defaultValue);
    }

    public int get(String key, int defaultValue) {
        if (mMemoryKeys.contains(key)) {
            return (Integer) getMemoryValue(key, defaultValue);
        }
        return mPreferences.getInt(key, defaultValue);
    }

    public long get(String key, long defaultValue) {
        if (mMemoryKeys.contains(key)) {
            return (Long) getMemoryValue(key, defaultValue);
        }
        return mPreferences.getLong(key, defaultValue);
    }

    public boolean get(String key, boolean defaultValue) {
        if (mMemoryKeys.contains(key)) {
            return (Boolean) getMemoryValue(key, defaultValue);
        }
        return mPreferences.getBoolean(key, defaultValue);
    }

    public void put(String key, String value) {
        if (!putMemoryValue(key, value)) {
            mPreferences.edit().putString(key, value).apply();
        }
    }

    public void put(String key, int value) {
        if (!putMemoryValue(key, value)) {
            mPreferences.edit().putInt(key, value).apply();
        }
    }

    public void put(String key, long value) {
        if (!putMemoryValue(key, value)) {
            mPreferences.edit().putLong(key, value).apply();
        }
    }

    public void put(String key, boolean value) {
        if (!putMemoryValue(key, value)) {
            mPreferences.edit().putBoolean(key, value).apply();
        }
    }

    public void remove(String key) {
        if (!putMemoryValue(key, null)) {
            mPreferences.edit().remove(key).apply();
        }
    }

    private Object getMemoryValue(String key, Object defaultValue) {
        synchronized (mMemoryValues) {
            final Object value = mMemoryValues.get(key);
            return value != null ? value : defaultValue;
        }
    }

    private boolean putMemoryValue(String key, Object value) {
        if (!mMemoryKeys.contains(key)) {
            return false;
        }
        synchronized (mMemoryValues) {
            if (value != null) {
                mMemoryValues.put(key, value);
            } else {
                mMemoryValues.remove(key);
            }
        }
        return true;
    }
}
