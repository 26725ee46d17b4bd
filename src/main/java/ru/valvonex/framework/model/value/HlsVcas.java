/*
 * Defines the five VCAS HLS formats, from HD1080 down to lo; creating each constant registers it
 * in this class's lookup and, through the superclass, in the global ContentFormat registry.
 */
package ru.valvonex.framework.model.value;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import ru.valvonex.framework.model.value.ContentQuality.QualitySuffix;

public final class HlsVcas extends BaseHls{
    /**
     * Placed before the constants so they are non-null when the private constructor writes to
     * them.
     */
    private static final Set<HlsVcas> mFormats = new HashSet<HlsVcas>();
    private static final Map<String, HlsVcas> mFormatsByName = new HashMap<String, HlsVcas>();

    public static final Collection<HlsVcas> Values = Collections.unmodifiableSet(mFormats);

    public static final HlsVcas HD_1080 = new HlsVcas(QualitySuffix.HD_1080);
    public static final HlsVcas HD_720 = new HlsVcas(QualitySuffix.HD_720);
    public static final HlsVcas SUPER_HIGH = new HlsVcas(QualitySuffix.SUPER_HIGH);
    public static final HlsVcas HIGH = new HlsVcas(QualitySuffix.HIGH);
    public static final HlsVcas LOW = new HlsVcas(QualitySuffix.LOW);

    private HlsVcas(String suffix) {
        // SUPER_HIGH ends up named "HLS-VCAS-SHQ".
        super(ContentType.HLS_VCAS, suffix, true);
        mFormats.add(this);
        mFormatsByName.put(Name, this);
    }

    /**
     * Null unless the name belongs to an HlsVcas constant.
     */
    public static HlsVcas fromName(final String name) {
        return mFormatsByName.get(name);
    }
}
