/*
 * Defines the five Widevine DASH formats, one per quality from HD1080 down to lo; each constant is
 * kept in this class's registry and, via ContentFormat, in the global one and in its ContentType's
 * collection.
 */
package ru.valvonex.framework.model.value;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import ru.valvonex.framework.model.value.ContentQuality.QualitySuffix;

public final class DashWidevine extends BaseDash{
    /**
     * Initialized ahead of the constants, which add to them while being constructed.
     */
    private static final Set<DashWidevine> mFormats = new HashSet<DashWidevine>();
    private static final Map<String, DashWidevine> mFormatsByName = new HashMap<String, DashWidevine>();

    public static final Collection<DashWidevine> Values = Collections.unmodifiableSet(mFormats);

    public static final DashWidevine HD_1080 = new DashWidevine(QualitySuffix.HD_1080);
    public static final DashWidevine HD_720 = new DashWidevine(QualitySuffix.HD_720);
    public static final DashWidevine SUPER_HIGH = new DashWidevine(QualitySuffix.SUPER_HIGH);
    public static final DashWidevine HIGH = new DashWidevine(QualitySuffix.HIGH);
    public static final DashWidevine LOW = new DashWidevine(QualitySuffix.LOW);

    private DashWidevine(String suffix) {
        // The type prefix is "DASH-MDRM-", so HD_1080 is registered as "DASH-MDRM-HD1080".
        super(ContentType.DASH_WIDEVINE, suffix, true);
        mFormats.add(this);
        mFormatsByName.put(Name, this);
    }

    /**
     * Returns null for any name outside this class, even a valid format of another type.
     */
    public static DashWidevine fromName(final String name) {
        return mFormatsByName.get(name);
    }
}
