/*
 * Defines the two DASH-HEVC ultra-HD formats and keeps a name lookup for this class next to the
 * global ContentFormat registry.
 */
package ru.valvonex.framework.model.value;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import ru.valvonex.framework.model.value.ContentQuality.QualitySuffix;

public final class DashHevc extends BaseDash {
    /**
     * Declared before the constants so the maps exist when the constructors run.
     */
    private static final Set<DashHevc> mFormats = new HashSet<DashHevc>();
    private static final Map<String, DashHevc> mFormatsByName = new HashMap<String, DashHevc>();

    public static final Collection<DashHevc> Values = Collections.unmodifiableSet(mFormats);

    /**
     * Registered as "DASH-HEVC-UHD" and "DASH-HEVC-DD-UHD".
     */
    public static final DashHevc ULTRA_HD_4K = new DashHevc(QualitySuffix.ULTRA_HD_4K);
    public static final DashHevc ULTRA_HD_4K_DD = new DashHevc(QualitySuffix.ULTRA_HD_4K_DD);

    private DashHevc(String suffix) {
        super(ContentType.DASH_HEVC, suffix, false);
        mFormats.add(this);
        mFormatsByName.put(Name, this);
    }

    /**
     * Finds only DASH-HEVC formats; any other name gives null.
     */
    public static DashHevc fromName(final String name) {
        return mFormatsByName.get(name);
    }
}
