/*
 * Defines the five AES HLS formats, one per quality suffix, each kept in this class's set and name
 * map as well as in the shared ContentFormat registry.
 */
package ru.valvonex.framework.model.value;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import ru.valvonex.framework.model.value.ContentQuality.QualitySuffix;

public final class HlsAes extends BaseHls{
    /**
     * Must come before the constants, whose constructors add entries.
     */
    private static final Set<HlsAes> mFormats = new HashSet<HlsAes>();
    private static final Map<String, HlsAes> mFormatsByName = new HashMap<String, HlsAes>();

    public static final Collection<HlsAes> Values = Collections.unmodifiableSet(mFormats);

    public static final HlsAes HD_1080 = new HlsAes(QualitySuffix.HD_1080);
    public static final HlsAes HD_720 = new HlsAes(QualitySuffix.HD_720);
    public static final HlsAes SUPER_HIGH = new HlsAes(QualitySuffix.SUPER_HIGH);
    public static final HlsAes HIGH = new HlsAes(QualitySuffix.HIGH);
    public static final HlsAes LOW = new HlsAes(QualitySuffix.LOW);

    private HlsAes(String suffix) {
        // Passes true as the base flag where plain Hls passes false; LOW gets the name
        // "HLS-AES-lo".
        super(ContentType.HLS_AES, suffix, true);
        mFormats.add(this);
        mFormatsByName.put(Name, this);
    }

    /**
     * The lookup is limited to HlsAes names.
     */
    public static HlsAes fromName(final String name) {
        return mFormatsByName.get(name);
    }
}
