package ru.valvonex.framework.utils;

import org.json.JSONException;

/**
 * Base of the readers that custom read hooks get. A key that is absent gives the default value.
 *
 * @param <D> the data the values are read from
 */
public abstract class BaseValueReader<D> implements ValueReader {

    protected D mData;

    protected BaseValueReader(D data) {
        mData = data;
    }

    public D getData() {
        return mData;
    }

    abstract void startRead();

    abstract void endRead();

    @Override
    public abstract boolean contains(String key);

    protected abstract boolean isNullInner(String key);

    /**
     * A missing key counts as null.
     */
    @Override
    public boolean isNull(String key) {
        return !contains(key) || isNullInner(key);
    }

    @Override
    public boolean readBoolean(String key) {
        return readBoolean(key, false);
    }

    @Override
    public int readInt(String key) {
        return readInt(key, 0);
    }

    @Override
    public long readLong(String key) {
        return readLong(key, 0L);
    }

    @Override
    public float readFloat(String key) {
        return readFloat(key, 0f);
    }

    @Override
    public double readDouble(String key) {
        return readDouble(key, 0d);
    }

    @Override
    public String readString(String key) {
        return readString(key, null);
    }

    public abstract <E extends Enum<E>> E readEnum(String key, Class<E> e) throws JSONException;

    public abstract <T> T readObject(String key, Class<T> cls) throws JSONException;

    public abstract <T> T[] readObjectArray(String key, Class<T> cls) throws JSONException;
}
