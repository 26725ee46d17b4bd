/*
 * Base for factories that turn a format into a MediaAdapter, applying one UHD filter before
 * delegating to subclasses. hasAdapter and the final getAdapter both reject formats that filterUhd
 * marks, then call the abstract inner methods. Subclasses therefore decide only which adapter fits
 * a format that has already been accepted. getAdapter also resolves the format from the VideoUrl's
 * content format name.
 */
package ru.valvonex.framework.media.base;

import android.content.Context;
import android.os.Looper;
import android.text.TextUtils;

import com.google.android.exoplayer.MediaCodecUtil;

import ru.valvonex.framework.media.drm.DrmInitializer;
import ru.valvonex.framework.media.drm.UrlBinder;
import ru.valvonex.framework.model.value.MediaFormat;
import ru.valvonex.framework.model.value.VersionInfo;
import ru.valvonex.framework.model.value.VideoUrl;
import ru.valvonex.framework.utils.L;

public abstract class BaseMediaAdapterFactory implements MediaAdapterFactory {
    /**
     * Returns true to reject. Non-UHD formats pass. UHD formats are rejected when isUhdEnabled is
     * false, and otherwise when their quality's frame size exceeds maxSupportedSurfaceSize. If the
     * decoder query throws, the error is logged and the format stays rejected.
     */
    private boolean filterUhd(final MediaFormat format) {
        boolean isUhdFiltered = true;

        if (format.isUhd()) {
            if (isUhdEnabled()) {
                try {
                    final int maxSupportedSurfaceSize = MediaCodecUtil.a();
                    final int currentMediaFormatSurfaceSize = format.Quality.getFrameSize();

                    isUhdFiltered = maxSupportedSurfaceSize < currentMediaFormatSurfaceSize;
                } catch (MediaCodecUtil.DecoderQueryException e) {
                    L.e(e);
                }
            }
        } else {
            isUhdFiltered = false;
        }

        return isUhdFiltered;
    }

    @Override
    public boolean hasAdapter(final MediaFormat format) {
        return !filterUhd(format) && hasAdapterInner(format);
    }

    protected abstract boolean hasAdapterInner(final MediaFormat format);

    @Override
    public final MediaAdapter getAdapter(final Context context,
                             final Looper looper,
                             final VersionInfo versionInfo,
                             final VideoUrl videoUrl,
                             final boolean isChromecast,
                             final boolean isTelecast,
                             final UrlBinder urlBinder,
                             final DrmInitializer drmInitializer) {
        MediaAdapter adapter = null;

        // A null VideoUrl or an empty content format name yields null without calling the
        // subclass; so does a UHD format rejected by the filter.
        if (null != videoUrl && !TextUtils.isEmpty(videoUrl.contentFormat)) {
            final MediaFormat format = MediaFormat.fromName(videoUrl.contentFormat);

            if (!filterUhd(format)) {
                adapter = getAdapterInner(
                        context,
                        looper,
                        versionInfo,
                        format,
                        videoUrl,
                        isChromecast,
                        isTelecast,
                        urlBinder,
                        drmInitializer);
            }
        }

        return adapter;
    }
    protected abstract MediaAdapter getAdapterInner(final Context context,
                                           final Looper looper,
                                           final VersionInfo versionInfo,
                                           final MediaFormat format,
                                           final VideoUrl videoUrl,
                                           final boolean isChromecast,
                                           final boolean isTelecast,
                                           final UrlBinder urlBinder,
                                           final DrmInitializer drmInitializer);

    protected abstract boolean isUhdEnabled();
}
