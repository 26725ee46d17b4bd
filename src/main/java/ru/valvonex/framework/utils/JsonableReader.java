/*
 * Reads typed values out of a JSONObject for the BaseValueReader interface. Scalar reads go
 * straight to the org.json opt methods. Enums, arrays and nested objects are handed to Jsoner
 * together with mData, and typed object reads also pass the AllFields flag. No read changes mData,
 * and startRead and endRead do nothing, so reads may come in any order.
 */
package ru.valvonex.framework.utils;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonableReader extends BaseValueReader<JSONObject> {

    /**
     * Passed to Jsoner.read and Jsoner.readArray on every typed object read.
     */
    public final boolean AllFields;

    JsonableReader(JSONObject data, boolean allFields) {
        super(data);
        AllFields = allFields;
    }

    @Override
    void startRead() {
    }


    @Override
    void endRead() {
    }

    @Override
    public boolean contains(String key) {
        // True even when the key maps to JSON null; isNullInner is true both in that case and for
        // an absent key.
        return mData.has(key);
    }

    @Override
    protected boolean isNullInner(String key) {
        return mData.isNull(key);
    }

    @Override
    public boolean readBoolean(String key, boolean defaultValue) {
        return mData.optBoolean(key, defaultValue);
    }

    @Override
    public int readInt(String key, int defaultValue) {
        // optInt returns defaultValue when the key is absent or its value cannot be turned into a
        // number, and it truncates doubles, so 3.9 reads as 3.
        return mData.optInt(key, defaultValue);
    }

    @Override
    public long readLong(String key, long defaultValue) {
        return mData.optLong(key, defaultValue);
    }

    @Override
    public float readFloat(String key, float defaultValue) {
        // The value is read as a double and then narrowed, so values beyond float range become
        // infinity.
        return (float) mData.optDouble(key, defaultValue);
    }

    @Override
    public double readDouble(String key, double defaultValue) {
        return mData.optDouble(key, defaultValue);
    }

    @Override
    public String readString(String key, String defaultValue) {
        return mData.optString(key, defaultValue);
    }

    @Override
    public <E extends Enum<E>> E readEnum(String key, Class<E> e) throws JSONException {
        return Jsoner.optEnum(mData, key, e);
    }

    @Override
    public <T> T readObject(String key, final Class<T> cls) throws JSONException {
        return Jsoner.read(mData, key, cls, AllFields);
    }

    @Override
    public <T> T readObject(String key) {
        // optJSONObject yields null when the key is missing or its value is not an object, and
        // that null goes to Jsoner.read unchanged.
        return Jsoner.read(mData.optJSONObject(key));
    }

    @Override
    public boolean[] readBooleanArray(String key) {
        return Jsoner.optBooleanArray(mData, key);
    }

    @Override
    public int[] readIntArray(String key) {
        return Jsoner.optIntArray(mData, key);
    }

    @Override
    public long[] readLongArray(String key) {
        return Jsoner.optLongArray(mData, key);
    }

    @Override
    public float[] readFloatArray(String key) {
        return Jsoner.optFloatArray(mData, key);
    }

    @Override
    public double[] readDoubleArray(String key) {
        return Jsoner.optDoubleArray(mData, key);
    }

    @Override
    public String[] readStringArray(String key) {
        return Jsoner.optStringArray(mData, key);
    }

    @Override
    public <E extends Enum<E>> E[] readEnumArray(String key, Class<E> eClass) {
        return Jsoner.optEnumArray(mData, key, eClass);
    }

    @Override
    public <T> T[] readObjectArray(String key, final Class<T> cls) throws JSONException {
        return Jsoner.readArray(mData, key, cls, AllFields);
    }

    @Override
    public Iterator<String> iterator() {
        return mData.keys();
    }
}
