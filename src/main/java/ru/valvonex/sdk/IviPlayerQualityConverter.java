/*
 * Converts quality values in both directions between the player's IviPlayerQuality and the
 * framework's ContentQuality. Two lookup tables, one per direction and keyed by the source enum's
 * ordinal, are filled once when the class loads. Each direction has a single-value form and a
 * varargs form. Null or unmapped inputs give null rather than an exception.
 */
package ru.valvonex.sdk;

import android.util.SparseArray;

import java.util.Collection;
import java.util.LinkedHashSet;

import ru.valvonex.framework.model.value.ContentQuality;
import ru.valvonex.framework.utils.ArrayUtils;

final class IviPlayerQualityConverter {

    /**
     * Keys are taken from ordinal() calls at load time, so reordering the enum keeps the table
     * consistent. A constant added without an entry here maps to null.
     */
    private static final SparseArray<ContentQuality> SDK_TO_CONTENT_MAP =
            new SparseArray<ContentQuality>() {{
                put(IviPlayerQuality.LOW.ordinal(), ContentQuality.LOW);
                // The names do not line up one to one: NORMAL maps to HIGH and HIGH maps to
                // SUPER_HIGH. CONTENT_TO_SDK_MAP mirrors this pairing exactly.
                put(IviPlayerQuality.NORMAL.ordinal(), ContentQuality.HIGH);
                put(IviPlayerQuality.HIGH.ordinal(), ContentQuality.SUPER_HIGH);
                put(IviPlayerQuality.HD720.ordinal(), ContentQuality.HD_720);
                put(IviPlayerQuality.HD1080.ordinal(), ContentQuality.HD_1080);
                put(IviPlayerQuality.UHD4K.ordinal(), ContentQuality.ULTRA_HD_4K);
            }};

    private static final SparseArray<IviPlayerQuality> CONTENT_TO_SDK_MAP =
            new SparseArray<IviPlayerQuality>() {{
                put(ContentQuality.LOW.ordinal(), IviPlayerQuality.LOW);
                put(ContentQuality.HIGH.ordinal(), IviPlayerQuality.NORMAL);
                put(ContentQuality.SUPER_HIGH.ordinal(), IviPlayerQuality.HIGH);
                put(ContentQuality.HD_720.ordinal(), IviPlayerQuality.HD720);
                put(ContentQuality.HD_1080.ordinal(), IviPlayerQuality.HD1080);
                put(ContentQuality.ULTRA_HD_4K.ordinal(), IviPlayerQuality.UHD4K);
            }};

    static ContentQuality fromSdk(final IviPlayerQuality iviQuality) {
        return (iviQuality != null) ? SDK_TO_CONTENT_MAP.get(iviQuality.ordinal()) : null;
    }

    /**
     * Nulls and unmapped values are dropped. Repeats collapse in first-seen order, so (LOW, null,
     * LOW, HD720) gives [LOW, HD_720].
     */
    static ContentQuality[] fromSdk(final IviPlayerQuality ... iviQualities) {
        ContentQuality[] contentQualities = null;
        if (!ArrayUtils.isEmpty(iviQualities)) {
            final Collection<ContentQuality> qualitySet = new LinkedHashSet<>(iviQualities.length);

            ContentQuality quality;
            for (IviPlayerQuality iviQuality : iviQualities) {
                quality = (iviQuality != null) ? SDK_TO_CONTENT_MAP.get(iviQuality.ordinal()) : null;
                if (quality != null) {
                    qualitySet.add(quality);
                }
            }

            // Returns null, not an empty array, both when the input is empty and when nothing in
            // it maps.
            if (!qualitySet.isEmpty()) {
                contentQualities = qualitySet.toArray(new ContentQuality[qualitySet.size()]);
            }
        }
        return contentQualities;
    }

    static IviPlayerQuality fromContent(final ContentQuality contentQuality) {
        return (contentQuality != null) ? CONTENT_TO_SDK_MAP.get(contentQuality.ordinal()) : null;
    }

    /**
     * Mirror of the varargs fromSdk: nulls and unmapped values are skipped, duplicates removed in
     * first-seen order, and null is returned when no value survives.
     */
    static IviPlayerQuality[] fromContent(final ContentQuality ... contentQualities) {
        IviPlayerQuality[] iviQualities = null;
        if (!ArrayUtils.isEmpty(contentQualities)) {
            final Collection<IviPlayerQuality> qualitySet = new LinkedHashSet<>(contentQualities.length);

            IviPlayerQuality quality;
            for (ContentQuality contentQuality : contentQualities) {
                quality = (contentQuality != null) ? CONTENT_TO_SDK_MAP.get(contentQuality.ordinal()) : null;
                if (quality != null) {
                    qualitySet.add(quality);
                }
            }

            if (!qualitySet.isEmpty()) {
                iviQualities = qualitySet.toArray(new IviPlayerQuality[qualitySet.size()]);
            }
        }
        return iviQualities;
    }

}
