package ru.valvonex.framework.media.base;

import ru.valvonex.framework.model.value.MediaFormat;
import ru.valvonex.framework.model.value.VersionInfo;

public interface MediaAdapterProvider {
    MediaAdapterFactory getFactory(VersionInfo versionInfo);

    <T extends ContentFormatBased> MediaFilter<T> getMediaFilter(VersionInfo versionInfo, MediaAdapterFactory factory, Class<T> type);

    ContentFormatPriority getActualPriority(VersionInfo versionInfo);

    void setPreferredPlayerProvider(Class<? extends MediaFormat> mediaFormatClass, PreferredPlayerProvider preferredPlayerProvider);

    void setPreferredPlayerProvider(MediaFormat mediaFormat, PreferredPlayerProvider preferredPlayerProvider);
}
