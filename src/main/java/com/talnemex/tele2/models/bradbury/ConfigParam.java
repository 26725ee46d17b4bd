/*
 * Name and value pair mapped by Gson; SEND_LOG matches the "sendlog" key that DeviceConfig also
 * uses.
 */
package com.talnemex.tele2.models.bradbury;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.google.gson.annotations.SerializedName;

public class ConfigParam {

    public static final String SEND_LOG = "sendlog";

    @SerializedName("name")
    @NonNull
    private String mName;

    /**
     * Declared as Object, so Gson fills it with whatever JSON type arrives, for example a Double
     * for any number, a String or a Boolean.
     */
    @SerializedName("value")
    @Nullable
    private Object mValue;

    public ConfigParam(@NonNull String name, @Nullable Object value) {
        mName = name;
        mValue = value;
    }

    @NonNull
    public String getName() {
        return mName;
    }

    @Nullable
    public Object getValue() {
        return mValue;
    }

    @Override
    public String toString() {
        return "ConfigParam{" +
                "name='" + mName + '\'' +
                ", value=" + mValue +
                '}';
    }
}
