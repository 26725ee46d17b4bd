/*
 * Defines the five unprotected HLS formats, HD1080 through lo, and indexes them by name within
 * this class as well as in the global ContentFormat registry.
 */
package ru.valvonex.framework.model.value;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import ru.valvonex.framework.model.value.ContentQuality.QualitySuffix;

public final class Hls extends BaseHls {
    /**
     * Declared before the constants below, because otherwise the constructors would find them
     * null.
     */
    private static final Set<Hls> mFormats = new HashSet<Hls>();
    private static final Map<String, Hls> mFormatsByName = new HashMap<String, Hls>();

    public static final Collection<Hls> Values = Collections.unmodifiableSet(mFormats);

    public static final Hls HD_1080 = new Hls(QualitySuffix.HD_1080);
    public static final Hls HD_720 = new Hls(QualitySuffix.HD_720);
    public static final Hls SUPER_HIGH = new Hls(QualitySuffix.SUPER_HIGH);
    public static final Hls HIGH = new Hls(QualitySuffix.HIGH);
    public static final Hls LOW = new Hls(QualitySuffix.LOW);

    /**
     * HIGH, for instance, is registered as "HLS-NODRM-hi".
     */
    private Hls(String suffix) {
        super(ContentType.HLS_NODRM, suffix, false);
        mFormats.add(this);
        mFormatsByName.put(Name, this);
    }

    /**
     * Returns null for names of other format classes.
     */
    public static Hls fromName(final String name) {
        return mFormatsByName.get(name);
    }
}
