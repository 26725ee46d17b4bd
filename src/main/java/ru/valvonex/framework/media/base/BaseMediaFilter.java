/*
 * Groups the formats of a list of items by content quality. A format is kept only if it is listed
 * in the priority, not excluded, playable by the adapter factory and allowed by VersionInfo.
 * filter walks ContentQuality values in declaration order and scans every item for each one. The
 * returned LinkedHashMap keys therefore follow that order, and each bucket is sorted with the
 * priority's comparator. Only qualities with at least one match get a key.
 */
package ru.valvonex.framework.media.base;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import junit.framework.Assert;

import ru.valvonex.framework.model.value.ContentFormat;
import ru.valvonex.framework.model.value.ContentQuality;
import ru.valvonex.framework.model.value.MediaFormat;
import ru.valvonex.framework.model.value.VersionInfo;
import ru.valvonex.framework.utils.ArrayUtils;

public class BaseMediaFilter<F extends ContentFormatBased> implements MediaFilter<F> {
    private final ContentFormatPriority mContentFormatPriority;
    private final MediaAdapterFactory mMediaAdapterFactory;

    @SafeVarargs
    private static Collection<Class<? extends MediaFormat>> validateFormatClasses(final Class<? extends MediaFormat>... formatClasses) {
        final Collection<Class<? extends MediaFormat>> validFormatClasses = new HashSet<>();

        if (!ArrayUtils.isEmpty(formatClasses)) {
            for (Class<? extends MediaFormat> mediaFormatClass : formatClasses) {
                if (null != mediaFormatClass) {
                    validFormatClasses.add(mediaFormatClass);
                }
            }
        }

        return validFormatClasses;
    }

    protected BaseMediaFilter(final ContentFormatPriority contentFormatPriority,
                                   final MediaAdapterFactory mediaAdapterFactory) {
        Assert.assertNotNull(contentFormatPriority);
        Assert.assertNotNull(mediaAdapterFactory);

        mContentFormatPriority = contentFormatPriority;
        mMediaAdapterFactory = mediaAdapterFactory;
    }

    @Override
    public Map<ContentQuality, List<F>> filter(final VersionInfo versionInfo, final F[] formatBaseds, final Class<? extends MediaFormat>... excludeFormatClasses) {
        // Stays null when the input is empty or no item passes every check for any quality, so
        // callers get null rather than an empty map.
        Map<ContentQuality, List<F>> map = null;

        if (!ArrayUtils.isEmpty(formatBaseds)) {
            final Collection<Class<? extends MediaFormat>> validFormatClasses = validateFormatClasses(excludeFormatClasses);

            for (final ContentQuality contentQuality : ContentQuality.values()) {
                List<F> quality = null;

                // Every item is rechecked for each quality, so hasAdapter runs once per item per
                // quality value, even for items whose quality doesn't match.
                for (final F formatBased : formatBaseds) {
                    final ContentFormat contentFormat = formatBased.getContentFormat();

                    if (contentFormat instanceof MediaFormat) {
                        if (mContentFormatPriority.contains(contentFormat.getClass())) {
                            // Matching is by exact class, so excluding a class does not exclude
                            // its subclasses.
                            if (!validFormatClasses.contains(contentFormat.getClass())) {
                                if (mMediaAdapterFactory.hasAdapter((MediaFormat) contentFormat)) {
                                    if (((MediaFormat) contentFormat).Quality == contentQuality) {
                                        if (versionInfo.isContentFormatAvailable(contentFormat.getContentFormatName())) {
                                            // The bucket and the map are created on the first
                                            // match, which keeps empty qualities out of the map.
                                            if (null == quality) {
                                                quality = new ArrayList<>();

                                                if (null == map) {
                                                    map = new LinkedHashMap<>();
                                                }

                                                map.put(contentQuality, quality);
                                            }

                                            quality.add(formatBased);
                                        }
                                    }
                                }
                            }
                        }
                    }
                }

                if (null != quality) {
                    // All items in a bucket share one quality, so the sort effectively orders them
                    // by their class's position in the priority list.
                    Collections.sort(quality, mContentFormatPriority.getComparator());
                }
            }
        }

        return map;
    }
}
