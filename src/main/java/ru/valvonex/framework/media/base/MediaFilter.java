package ru.valvonex.framework.media.base;

import java.util.List;
import java.util.Map;

import ru.valvonex.framework.model.value.ContentQuality;
import ru.valvonex.framework.model.value.MediaFormat;
import ru.valvonex.framework.model.value.VersionInfo;

public interface MediaFilter<F extends ContentFormatBased> {
    /**
     * Groups the playable items by quality, leaving out the given format classes. Null when none
     * is left.
     */
    Map<ContentQuality, List<F>> filter(VersionInfo versionInfo, F[] formatBaseds, Class<? extends MediaFormat>... excludeFormatClasses);
}
