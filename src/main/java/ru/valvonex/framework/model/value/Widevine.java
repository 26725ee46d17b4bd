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
 * like "WIDEVINE-SHQ".
 */
public final class Widevine extends BaseWidevine {
    private static final Set<Widevine> mFormats = new HashSet<Widevine>();
    private static final Map<String, Widevine> mFormatsByName = new HashMap<String, Widevine>();

    public static final Collection<Widevine> Values = Collections.unmodifiableSet(mFormats);

    public static final Widevine HD_1080 = new Widevine(QualitySuffix.HD_1080);
    public static final Widevine HD_720 = new Widevine(QualitySuffix.HD_720);
    public static final Widevine SUPER_HIGH = new Widevine(QualitySuffix.SUPER_HIGH);
    public static final Widevine HIGH = new Widevine(QualitySuffix.HIGH);
    public static final Widevine LOW = new Widevine(QualitySuffix.LOW);

    private Widevine(String suffix) {
        super(ContentType.WIDEVINE, suffix);
        mFormats.add(this);
        mFormatsByName.put(Name, this);
    }

    /**
     * Only names built by this class resolve; others, including null, give null.
     */
    public static Widevine fromName(final String name) {
        return mFormatsByName.get(name);
    }
}
