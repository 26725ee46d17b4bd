package ru.valvonex.framework.utils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Writes values directly into a JSONObject. A null value leaves its key out.
 */
public class JsonableWriter implements ValueWriter {

    /**
     * Passed to Jsoner for nested objects and object arrays.
     */
    public final boolean AllFields;

    private final JSONObject mData;

    JsonableWriter(JSONObject data, boolean allFields) {
        mData = data;
        AllFields = allFields;
    }

    void startWrite() {
    }

    void endWrite() {
    }

    public JSONObject getData() {
        return mData;
    }

    @Override
    public void writeBoolean(String key, boolean value) throws JSONException {
        mData.put(key, value);
    }

    @Override
    public void writeInt(String key, int value) throws JSONException {
        mData.put(key, value);
    }

    @Override
    public void writeLong(String key, long value) throws JSONException {
        mData.put(key, value);
    }

    @Override
    public void writeFloat(String key, float value) throws JSONException {
        mData.put(key, (double) value);
    }

    @Override
    public void writeDouble(String key, double value) throws JSONException {
        mData.put(key, value);
    }

    @Override
    public void writeString(String key, String value) throws JSONException {
        mData.put(key, value);
    }

    @Override
    public void writeStringArray(String key, String[] value) throws JSONException {
        mData.put(key, Jsoner.toJsonValue(value, AllFields));
    }

    @Override
    public void writeIntArray(String key, int[] value) throws JSONException {
        mData.put(key, Jsoner.toArray(value));
    }

    @Override
    public void writeObject(String key, Object value) throws JSONException {
        mData.put(key, Jsoner.toJsonValue(value, AllFields));
    }

    @Override
    public void writeObjectArray(String key, Object[] value) throws JSONException {
        mData.put(key, Jsoner.toJsonValue(value, AllFields));
    }
}
