/*
 * Stores string parameters in a map limited to the keys the subclass returns from getKnownKeys,
 * which every method asserts is non-null. Empty or null values are never kept: the constructor,
 * set and read drop them, and write skips them. The map therefore holds only non-empty strings
 * under known keys. equals and isNull are defined over that content, and the container counts as
 * null when it holds no values.
 */
package ru.valvonex.framework.model.value;

import android.text.TextUtils;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import junit.framework.Assert;

import org.json.JSONException;

import ru.valvonex.framework.utils.JsonableReader;
import ru.valvonex.framework.utils.JsonableWriter;

public abstract class BaseParamsContainer implements CustomJsonable, Nullable {
    private final Map<String, String> mParams = new HashMap<>();

    protected BaseParamsContainer() {
    }

    /**
     * Copies only known keys whose values are non-empty; unknown keys are ignored, and a null map
     * leaves the container empty.
     */
    protected BaseParamsContainer(Map<String, String> params) {
        final Collection<String> knownKeys = getKnownKeys();
        Assert.assertNotNull(knownKeys);

        if (params != null) {
            for (String key : knownKeys) {
                final String value = params.get(key);
                if (!TextUtils.isEmpty(value)) {
                    mParams.put(key, value);
                }
            }
        }
    }

    public String get(String key) {
        return mParams.get(key);
    }

    /**
     * Returns true only when a non-empty value is stored. An unknown or empty key changes nothing
     * and returns false, while an empty value removes the key and also returns false.
     */
    public boolean set(String key, String value) {
        final Collection<String> knownKeys = getKnownKeys();
        Assert.assertNotNull(knownKeys);

        if (TextUtils.isEmpty(key) || !knownKeys.contains(key)) {
            return false;
        }

        if (!TextUtils.isEmpty(value)) {
            mParams.put(key, value);
            return true;
        } else {
            mParams.remove(key);
            return false;
        }
    }

    @Override
    public void read(JsonableReader in) throws JSONException {
        final Collection<String> knownKeys = getKnownKeys();
        Assert.assertNotNull(knownKeys);

        // Clearing first means keys absent from the input do not survive from earlier state.
        mParams.clear();
        for (String key : knownKeys) {
            final String value = in.readString(key);
            if (!TextUtils.isEmpty(value)) {
                mParams.put(key, value);
            }
        }
    }

    @Override
    public void write(JsonableWriter out) throws JSONException {
        final Collection<String> knownKeys = getKnownKeys();
        Assert.assertNotNull(knownKeys);

        for (String key : knownKeys) {
            final String value = mParams.get(key);
            if (!TextUtils.isEmpty(value)) {
                out.writeString(key, value);
            }
        }
    }

    protected abstract Collection<String> getKnownKeys();

    private static boolean isStringsEqual(String first, String second) {
        if (first == null && second == null) {
            return true;
        }
        return first != null && second != null && first.equals(second);
    }

    @Override
    public boolean equals(Object o) {
        final Collection<String> knownKeys = getKnownKeys();
        Assert.assertNotNull(knownKeys);

        final boolean isResult;

        // Requires the exact same runtime class, then compares each known key, treating two
        // missing values as equal.
        if (o == this) {
            isResult = true;
        } else if (o == null) {
            isResult = false;
        } else if (getClass() != o.getClass()) {
            isResult = false;
        } else {
            isResult = true;

            final BaseParamsContainer that = (BaseParamsContainer) o;
            for (String key : knownKeys) {
                if (!isStringsEqual(mParams.get(key), that.mParams.get(key))) {
                    return false;
                }
            }
        }

        return isResult;
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder();

        sb.append("{");

        if (!mParams.isEmpty()) {
            for (Map.Entry<String, String> entry : mParams.entrySet()) {
                sb.append(entry.getKey())
                        .append("=")
                        .append(entry.getValue())
                        .append(",");
            }
            // Drops the trailing comma; for example, a=1 and b=2 give {a=1,b=2}, in the HashMap's
            // iteration order. An empty map gives {}.
            sb.setLength(sb.length() - 1);
        }

        sb.append("}");

        return sb.toString();
    }

    @Override
    public boolean isNull() {
        // Since stored values are already non-empty, this is true exactly when the map is empty.
        boolean isEmpty = true;
        for (String value : mParams.values()) {
            if (!TextUtils.isEmpty(value)) {
                isEmpty = false;
                break;
            }
        }
        return isEmpty;
    }
}
