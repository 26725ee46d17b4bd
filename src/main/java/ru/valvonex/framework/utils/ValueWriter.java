package ru.valvonex.framework.utils;

import org.json.JSONException;

/**
 * Writing by key, shared by the JSON writer and the Parcel writer.
 */
public interface ValueWriter {
    void writeBoolean(String key, boolean value) throws JSONException;

    void writeInt(String key, int value) throws JSONException;

    void writeLong(String key, long value) throws JSONException;

    void writeFloat(String key, float value) throws JSONException;

    void writeDouble(String key, double value) throws JSONException;

    void writeString(String key, String value) throws JSONException;

    void writeStringArray(String key, String[] value) throws JSONException;

    void writeIntArray(String key, int[] value) throws JSONException;

    void writeObject(String key, Object value) throws JSONException;

    void writeObjectArray(String key, Object[] value) throws JSONException;
}
