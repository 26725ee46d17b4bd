package ru.valvonex.framework.media.base;

import android.content.Context;
import android.os.Looper;

import ru.valvonex.framework.media.drm.DrmInitializer;
import ru.valvonex.framework.media.drm.UrlBinder;
import ru.valvonex.framework.model.value.MediaFormat;
import ru.valvonex.framework.model.value.VersionInfo;
import ru.valvonex.framework.model.value.VideoUrl;

public interface MediaAdapterFactory {
    boolean hasAdapter(MediaFormat format);

    /**
     * Returns null when no adapter plays the url's format.
     */
    MediaAdapter getAdapter(Context context, Looper looper, VersionInfo versionInfo, VideoUrl videoUrl, boolean isChromecast,
                            boolean isTelecast, UrlBinder urlBinder, DrmInitializer drmInitializer);
}
