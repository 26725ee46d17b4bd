package ru.valvonex.framework.utils;

import android.os.Bundle;
import android.os.Parcel;

/**
 * Writes a key-value section into a Parcel after the
 * {@link ru.valvonex.framework.model.value.Value} fields of an object; {@link SerializableReader}
 * reads it back.
 */
public class SerializableWriter implements ValueWriter {

    private final Parcel mParcel;
    private final Bundle mData = new Bundle();

    public SerializableWriter(Parcel parcel) {
        mParcel = parcel;
    }

    void startWrite() {
        mData.clear();
    }

    void endWrite() {
        mParcel.writeBundle(mData);
    }

    public Bundle getData() {
        return mData;
    }

    @Override
    public void writeBoolean(String key, boolean value) {
        mData.putBoolean(key, value);
    }

    @Override
    public void writeInt(String key, int value) {
        mData.putInt(key, value);
    }

    @Override
    public void writeLong(String key, long value) {
        mData.putLong(key, value);
    }

    @Override
    public void writeFloat(String key, float value) {
        mData.putFloat(key, value);
    }

    @Override
    public void writeDouble(String key, double value) {
        mData.putDouble(key, value);
    }

    @Override
    public void writeString(String key, String value) {
        mData.putString(key, value);
    }

    @Override
    public void writeStringArray(String key, String[] value) {
        mData.putStringArray(key, value);
    }

    @Override
    public void writeIntArray(String key, int[] value) {
        mData.putIntArray(key, value);
    }

    @Override
    public void writeObject(String key, Object value) {
        mData.putByteArray(key, value != null ? Serializer.toBytes(value) : null);
    }

    @Override
    public void writeObjectArray(String key, Object[] value) {
        mData.putByteArray(key, value != null ? Serializer.toBytes(value) : null);
    }
}
