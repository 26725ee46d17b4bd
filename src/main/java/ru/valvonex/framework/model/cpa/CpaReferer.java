/*
 * Parameter container for referer values; utm_source, utm_term and utm_medium are its known keys.
 * It is filled from three utm values, from a raw query string or from an existing map. Typed
 * getters read the values back.
 */
package ru.valvonex.framework.model.cpa;

import android.text.TextUtils;

import java.util.Collection;
import java.util.HashSet;
import java.util.Map;

import ru.valvonex.framework.model.value.BaseParamsContainer;

public class CpaReferer extends BaseParamsContainer {
    /**
     * Returned by getKnownKeys; the base container decides how this set is used.
     */
    private static final Collection<String> KNOWN_KEYS = new HashSet<String>() {
        {
            add("utm_source");
            add("utm_term");
            add("utm_medium");
        }
    };

    public CpaReferer() {
        super();
    }

    public CpaReferer(final String source, final String term, final String medium) {
        super();
        set("utm_source", source);
        set("utm_term", term);
        set("utm_medium", medium);
    }

    /**
     * Splits on "&", then on "="; pieces with fewer than two parts are skipped and parts after the
     * second are dropped. For example, "utm_source=a&x&k=1=2" sets utm_source to a and k to 1.
     * Values are not URL-decoded, and null leaves the container empty.
     */
    public CpaReferer(final String s) {
        super();
        if (s != null) {
            final String[] params = TextUtils.split(s, "&");
            for (final String param : params) {
                final String[] pair = TextUtils.split(param, "=");
                if (pair.length >= 2) {
                    set(pair[0], pair[1]);
                }
            }
        }
    }

    public CpaReferer(final Map<String, String> map) {
        super(map);
    }

    @Override
    protected Collection<String> getKnownKeys() {
        return KNOWN_KEYS;
    }

    public String getUtmSource() {
        return get("utm_source");
    }

    public String getUtmTerm() {
        return get("utm_term");
    }

    public String getUtmMedium() {
        return get("utm_medium");
    }

    public boolean isUtmMediumEquals(final String str) {
        final String utmMedium = getUtmMedium();
        // A null or empty medium never matches, even when str is empty too.
        return !TextUtils.isEmpty(utmMedium) && utmMedium.equals(str);
    }
}
