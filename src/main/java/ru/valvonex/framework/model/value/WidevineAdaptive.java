package ru.valvonex.framework.model.value;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import ru.valvonex.framework.model.value.ContentQuality.QualitySuffix;

/**
 * The registries precede the constants so that they exist when each constructor runs; names look
 * like "WIDEVINE-ADAPTIVE-SHQ".
 */
public final class WidevineAdaptive extends BaseWidevine {
    private static final Set<WidevineAdaptive> mFormats = new HashSet<WidevineAdaptive>();
    private static final Map<String, WidevineAdaptive> mFormatsByName = new HashMap<String, WidevineAdaptive>();

    public static final Collection<WidevineAdaptive> Values = Collections.unmodifiableSet(mFormats);

    public static final WidevineAdaptive HD_1080 = new WidevineAdaptive(QualitySuffix.HD_1080);
    public static final WidevineAdaptive HD_720 = new WidevineAdaptive(QualitySuffix.HD_720);
    public static final WidevineAdaptive SUPER_HIGH = new WidevineAdaptive(QualitySuffix.SUPER_HIGH);
    public static final WidevineAdaptive HIGH = new WidevineAdaptive(QualitySuffix.HIGH);
    public static final WidevineAdaptive LOW = new WidevineAdaptive(QualitySuffix.LOW);

    private WidevineAdaptive(String suffix) {
        super(ContentType.WIDEVINE, "ADAPTIVE-" + suffix);
        mFormats.add(this);
        mFormatsByName.put(Name, this);
    }

    /**
     * Only names built by this class resolve; others, including null, give null.
     */
    public static WidevineAdaptive fromName(final String name) {
        return mFormatsByName.get(name);
    }
}
