/*
 * Chooses how a video URL is bound before playback. HLS VCAS content gets a new HlsVcasUrlBinder,
 * other recognised formats get a shared binder that succeeds without work, and unrecognised format
 * names get one that always fails.
 */
package ru.valvonex.framework.media.drm;

import android.content.Context;

import junit.framework.Assert;

import ru.valvonex.framework.media.PlayerError;
import ru.valvonex.framework.model.value.ContentFormat;
import ru.valvonex.framework.model.value.HlsVcas;
import ru.valvonex.framework.model.value.VideoUrl;

public class UrlBinderFactory {
    private static final UrlBinder SUCCESS_BINDER = new UrlBinder()
    {
        @Override
        public PlayerError bindUrl(final int appVersion, final String assetUrl, final String deviceId,
                                   final int timeZone, final String session)
        {
            // Returning null signals a successful bind to UrlBinderTask.
            return null;
        }
    };

    private static final UrlBinder FAIL_BINDER = new UrlBinder()
    {
        @Override
        public PlayerError bindUrl(final int appVersion, final String assetUrl, final String deviceId,
                                   final int timeZone, final String session)
        {
            // A fresh error on each call, unlike the shared UrlBindError.UNKNOWN used for
            // exceptions.
            return new UrlBindError(UrlBindError.TYPE_UNKNOWN);
        }
    };

    public static UrlBinder getBinderByType(final Context context, final int appVersion, final VideoUrl videoUrl) {
        UrlBinder result;

        Assert.assertNotNull("UrlBinderFactory.getBinderByType()", videoUrl);

        final ContentFormat contentFormat = ContentFormat.fromName(videoUrl.contentFormat);
        // Unlike DrmInitializerFactory, every branch here yields a binder, never null.
        if(contentFormat != null) {
            if(contentFormat instanceof HlsVcas) {
                result = new HlsVcasUrlBinder();
            } else {
                // Other formats need no binding
                result = SUCCESS_BINDER;
            }
        } else {
            result = FAIL_BINDER;
        }

        return result;
    }
}
