/*
 * Picks the DRM initialiser for a video URL from its content format name. Widevine formats get a
 * new WidevineDrmInitializer and HLS VCAS gets null. Other recognised formats get a shared
 * initialiser that reports success, and unrecognised names get a shared one that always reports
 * not supported.
 */
package ru.valvonex.framework.media.drm;

import android.content.Context;

import junit.framework.Assert;

import ru.valvonex.framework.media.PlayerError;
import ru.valvonex.framework.model.value.BaseWidevine;
import ru.valvonex.framework.model.value.ContentFormat;
import ru.valvonex.framework.model.value.HlsVcas;
import ru.valvonex.framework.model.value.VideoUrl;

public class DrmInitializerFactory {
    /**
     * A null result from initDrm means success, so formats without DRM go through the same path as
     * protected ones.
     */
    private static final DrmInitializer SUCCESS_INITIALIZER = new DrmInitializer()
    {
        @Override
        public PlayerError initDrm(final int appVersion, final String license, final String assetUrl,
                                   final String deviceId)
        {
            return null;
        }
    };

    private static final DrmInitializer FAIL_INITIALIZER = new DrmInitializer()
    {
        @Override
        public PlayerError initDrm(final int appVersion, final String license, final String assetUrl,
                                   final String deviceId)
        {
            return new CommonDrmError(CommonDrmError.TYPE_NOT_SUPPORTED);
        }
    };

    public static DrmInitializer getInitializerByType(final Context context, final int appVersion,
                                                      final int contentId, final VideoUrl videoUrl) {
        Assert.assertNotNull(videoUrl);

        // Recognised formats matched by neither branch below keep this default.
        DrmInitializer result = SUCCESS_INITIALIZER;

        final ContentFormat contentFormat = ContentFormat.fromName(videoUrl.contentFormat);
        if(contentFormat != null) {
            // Callers must check for this null before using DrmInitializerTask.initDrm, whose
            // assert rejects a null initializer.
            if (contentFormat instanceof HlsVcas) {
                // No initialiser for HLS VCAS
                result = null;
            } else if(contentFormat instanceof BaseWidevine) {
                result = new WidevineDrmInitializer(context, appVersion, contentId);
            }
        } else {
            // fromName returned null, so the format name is unknown and the result is a failure
            // rather than null.
            result = FAIL_INITIALIZER;
        }

        return result;
    }
}
