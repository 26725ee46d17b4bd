/*
 * Lists video quality levels by frame height and converts between them and ContentQuality through
 * two lookup tables built once when the class loads. UNKNOWN and _3D have height 0 and are left
 * out of both tables. Ordinals act as numeric codes, read by fromIndex and produced by toString.
 */
package ru.valvonex.framework.model.vigo;

import android.util.SparseArray;

import java.util.Collection;
import java.util.HashSet;

import ru.valvonex.framework.model.value.ContentQuality;
import ru.valvonex.framework.utils.ArrayUtils;

public enum VigoQuality {
    /**
     * Declaration order fixes the ordinals used as numeric codes, so reordering or inserting
     * constants changes what fromIndex and toString produce.
     */
    UNKNOWN, _144(144), _240(240), _360(360), _480(480), _720p(720), _1080p(1080), _2160p(2160), _4320p(4320), _3D;

    /**
     * Zero for UNKNOWN and _3D, which is how both tables skip them.
     */
    public final int Height;

    private VigoQuality(int height) {
        Height = height;
    }

    private VigoQuality() {
        this(0);
    }

    /**
     * Each ContentQuality maps to the tallest VigoQuality not above its height; e.g. a content
     * height of 600 skips _720p and takes _480. Content below 144 gets no entry, so fromQuality
     * returns null for it.
     */
    private static final SparseArray<VigoQuality> QUALITY_TO_VIGO_QUALITY_MAP = new SparseArray<VigoQuality>() {
        {
            final VigoQuality[] vigoQualities = VigoQuality.values();
            for (ContentQuality contentQuality : ContentQuality.values()) {
                /**
                 * При мапинге качества берём наибольшее качество, не превышающее качество контента.
                 */
                for (int i = vigoQualities.length - 1; i >= 0; i--) {
                    // Scanning from the last constant works because the positive heights rise with
                    // declaration order.
                    if (vigoQualities[i].Height > 0 && vigoQualities[i].Height <= contentQuality.Height) {
                        put(contentQuality.ordinal(), vigoQualities[i]);
                        break;
                    }
                }
            }
        }
    };

    /**
     * Each VigoQuality with a height maps to the last-declared ContentQuality whose height is at
     * least its own; if none is tall enough there is no entry and toQuality returns null.
     */
    private static final SparseArray<ContentQuality> VIGO_QUALITY_TO_QUALITY_MAP = new SparseArray<ContentQuality>() {
        {
            final ContentQuality[] contentQualities = ContentQuality.values();
            for (VigoQuality vigoQuality : VigoQuality.values()) {
                if (vigoQuality.Height > 0) {
                    /**
                     * При обратном мапинге допускаем ошибки в пользу визуального качества, используем
                     * %contentQuality >= %vigoQuality
                     */
                    for (int i = contentQualities.length - 1; i >= 0; i--) {
                        if (contentQualities[i].Height >= vigoQuality.Height) {
                            put(vigoQuality.ordinal(), contentQualities[i]);
                            break;
                        }
                    }
                }
            }
        }
    };

    /**
     * Negative or too-large indexes fall back to UNKNOWN instead of throwing.
     */
    public static VigoQuality fromIndex(int index) {
        final VigoQuality[] vigoQualities = VigoQuality.values();
        return (index >= 0 && index < vigoQualities.length) ? vigoQualities[index] : UNKNOWN;
    }

    public static VigoQuality fromQuality(ContentQuality contentQuality) {
        // Null input gives UNKNOWN, but a quality with no table entry gives null.
        return (contentQuality != null) ? QUALITY_TO_VIGO_QUALITY_MAP.get(contentQuality.ordinal()) : UNKNOWN;
    }

    public static VigoQuality[] fromQualities(ContentQuality... contentQualities) {
        VigoQuality[] vigoQualities;

        if (!ArrayUtils.isEmpty(contentQualities)) {
            // The HashSet drops duplicates and unmapped qualities, e.g. two content qualities that
            // both map to _480 yield one entry; the order of the returned array is not defined.
            final Collection<VigoQuality> vigoQualityList = new HashSet<VigoQuality>(contentQualities.length);
            for (ContentQuality contentQuality : contentQualities) {
                VigoQuality vigoQuality = fromQuality(contentQuality);
                if (vigoQuality != null) {
                    vigoQualityList.add(vigoQuality);
                }
            }
            vigoQualities = vigoQualityList.toArray(new VigoQuality[vigoQualityList.size()]);
        } else {
            // Empty input yields an empty array rather than null.
            vigoQualities = new VigoQuality[0];
        }

        return vigoQualities;
    }

    public ContentQuality toQuality() {
        return VIGO_QUALITY_TO_QUALITY_MAP.get(ordinal());
    }

    @Override
    public String toString() {
        // Returns the ordinal, so _720p prints as "5".
        return Integer.toString(ordinal());
    }
}
