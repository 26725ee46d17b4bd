package ru.valvonex.framework.utils;

import android.os.Bundle;
import android.os.Parcel;

import java.util.Collections;
import java.util.Iterator;

/**
 * Reads the key-value section that {@link SerializableWriter} put into a Parcel after the
 * {@link ru.valvonex.framework.model.value.Value} fields of an object.
 */
public class SerializableReader extends BaseValueReader<Bundle> {

    private final Parcel mParcel;

    public SerializableReader(Parcel parcel) {
        super(null);
        mParcel = parcel;
    }

    @Override
    void startRead() {
        mData = mParcel.readBundle(SerializableReader.class.getClassLoader());
        if (mData == null) {
            mData = new Bundle();
        }
    }

    @Override
    void endRead() {
    }

    @Override
    public boolean contains(String key) {
        return mData.containsKey(key);
    }

    @Override
    protected boolean isNullInner(String key) {
        return mData.get(key) == null;
    }

    @Override
    public boolean readBoolean(String key, boolean defaultValue) {
        return mData.getBoolean(key, defaultValue);
    }

    @Override
    public int readInt(String key, int defaultValue) {
        return mData.getInt(key, defaultValue);
    }

    @Override
    public long readLong(String key, long defaultValue) {
        return mData.getLong(key, defaultValue);
    }

    @Override
    public float readFloat(String key, float defaultValue) {
        return mData.getFloat(key, defaultValue);
    }

    @Override
    public double readDouble(String key, double defaultValue) {
        return mData.getDouble(key, defaultValue);
    }

    @Override
    public String readString(String key, String defaultValue) {
        return mData.getString(key, defaultValue);
    }

    @Override
    public <E extends Enum<E>> E readEnum(String key, Class<E> e) {
        return Serializer.getEnum(mData.getString(key), e);
    }

    @Override
    public <T> T readObject(String key, Class<T> cls) {
        return cls.cast(readObject(key));
    }

    @Override
    public <T> T readObject(String key) {
        final byte[] bytes = mData.getByteArray(key);
        return bytes != null ? Serializer.<T>read(bytes) : null;
    }

    @Override
    public boolean[] readBooleanArray(String key) {
        return mData.getBooleanArray(key);
    }

    @Override
    public int[] readIntArray(String key) {
        return mData.getIntArray(key);
    }

    @Override
    public long[] readLongArray(String key) {
        return mData.getLongArray(key);
    }

    @Override
    public float[] readFloatArray(String key) {
        return mData.getFloatArray(key);
    }

    @Override
    public double[] readDoubleArray(String key) {
        return mData.getDoubleArray(key);
    }

    @Override
    public String[] readStringArray(String key) {
        return mData.getStringArray(key);
    }

    @Override
    @SuppressWarnings("unchecked")
    public <E extends Enum<E>> E[] readEnumArray(String key, Class<E> eClass) {
        final String[] names = mData.getStringArray(key);
        if (names == null) {
            return null;
        }
        final E[] result = (E[]) java.lang.reflect.Array.newInstance(eClass, names.length);
        for (int i = 0; i < names.length; i++) {
            result[i] = Serializer.getEnum(names[i], eClass);
        }
        return result;
    }

    @Override
    public <T> T[] readObjectArray(String key, Class<T> cls) {
        final byte[] bytes = mData.getByteArray(key);
        return bytes != null ? Serializer.readArray(bytes, cls) : null;
    }

    @Override
    public Iterator<String> iterator() {
        return mData != null ? mData.keySet().iterator() : Collections.<String>emptyIterator();
    }
}
