package ru.valvonex.framework.utils;

/**
 * Reading by key, shared by the JSON reader and the Parcel reader.
 */
public interface ValueReader extends Iterable<String> {
    boolean contains(String key);

    boolean isNull(String key);

    boolean readBoolean(String key, boolean defaultValue);

    int readInt(String key, int defaultValue);

    long readLong(String key, long defaultValue);

    float readFloat(String key, float defaultValue);

    double readDouble(String key, double defaultValue);

    String readString(String key, String defaultValue);

    boolean readBoolean(String key);

    int readInt(String key);

    long readLong(String key);

    float readFloat(String key);

    double readDouble(String key);

    String readString(String key);

    boolean[] readBooleanArray(String key);

    int[] readIntArray(String key);

    long[] readLongArray(String key);

    float[] readFloatArray(String key);

    double[] readDoubleArray(String key);

    String[] readStringArray(String key);

    <E extends Enum<E>> E[] readEnumArray(String key, Class<E> eClass);

    <T> T readObject(String key);
}
