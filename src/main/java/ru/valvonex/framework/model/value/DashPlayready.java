/*
 * Defines five PlayReady DASH formats, one per quality suffix from HD1080 down to lo, each
 * registered both globally through ContentFormat and in this class's own set and name map.
 */
package ru.valvonex.framework.model.value;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import ru.valvonex.framework.model.value.ContentQuality.QualitySuffix;

public final class DashPlayready extends BaseDash{
    /**
     * These must be initialized before the constants below, whose constructors add to them.
     */
    private static final Set<DashPlayready> mFormats = new HashSet<DashPlayready>();
    private static final Map<String, DashPlayready> mFormatsByName = new HashMap<String, DashPlayready>();

    public static final Collection<DashPlayready> Values = Collections.unmodifiableSet(mFormats);

    public static final DashPlayready HD_1080 = new DashPlayready(QualitySuffix.HD_1080);
    public static final DashPlayready HD_720 = new DashPlayready(QualitySuffix.HD_720);
    public static final DashPlayready SUPER_HIGH = new DashPlayready(QualitySuffix.SUPER_HIGH);
    public static final DashPlayready HIGH = new DashPlayready(QualitySuffix.HIGH);
    public static final DashPlayready LOW = new DashPlayready(QualitySuffix.LOW);

    private DashPlayready(String suffix) {
        // Name is already set by the super constructor, so it is ready as the map key below;
        // HD_720 becomes "DASH-PR-HD720".
        super(ContentType.DASH_PLAYREADY, suffix, true);
        mFormats.add(this);
        mFormatsByName.put(Name, this);
    }

    /**
     * Gives null for names outside this class.
     */
    public static DashPlayready fromName(final String name) {
        return mFormatsByName.get(name);
    }
}
