/*
 * Chooses a media adapter for a format, trying an ExoPlayerAdapter before a wrapped base factory.
 * useExoPlayer decides whether ExoPlayer is used, combining the UHD switch, the ExoPlayer switch
 * and any per-format preferred player. hasAdapterInner and getAdapterInner apply the same format
 * and API-level rules, so availability checks match what is built. Anything ExoPlayer can't take
 * falls to the base factory, and the chosen adapter is passed to the format's
 * PreferredPlayerProvider for wrapping. UHD filtering happens in the inherited hasAdapter and
 * getAdapter before these inner methods run.
 */
package ru.valvonex.framework.media.base;

import android.content.Context;
import android.os.Build;
import android.os.Looper;

import java.util.Map;

import junit.framework.Assert;

import ru.valvonex.framework.media.drm.DrmInitializer;
import ru.valvonex.framework.media.drm.UrlBinder;
import ru.valvonex.framework.media.exoplayer.ExoPlayerAdapter;
import ru.valvonex.framework.media.remoteplayer.RemotePlayerAdapter;
import ru.valvonex.framework.model.value.DashHevc;
import ru.valvonex.framework.model.value.DashPlayready;
import ru.valvonex.framework.model.value.DashWidevine;
import ru.valvonex.framework.model.value.Hls;
import ru.valvonex.framework.model.value.HlsAes;
import ru.valvonex.framework.model.value.MediaFormat;
import ru.valvonex.framework.model.value.Mp4;
import ru.valvonex.framework.model.value.VersionInfo;
import ru.valvonex.framework.model.value.VideoUrl;

public class AdvancedMediaAdapterFactory extends BaseMediaAdapterFactory {
    private final boolean mIsUhdEnabled;
    private final boolean mIsExoPlayerEnabled;
    /**
     * Keyed by the exact format class, so a subclass of a mapped format gets no provider.
     */
    private final Map<Class<? extends MediaFormat>, PreferredPlayerProvider> mPreferredPlayerProviders;

    /**
     * Fallback factory. Its inner methods are called directly, so its own UHD filter is skipped
     * and only this class's filter applies.
     */
    private final BaseMediaAdapterFactory mBaseFactory;

    AdvancedMediaAdapterFactory(
            boolean isUhdEnabled,
            boolean isExoPlayerEnabled,
            final Map<Class<? extends MediaFormat>, PreferredPlayerProvider> preferredPlayerProviders,
            final BaseMediaAdapterFactory baseFactory) {
        Assert.assertNotNull(preferredPlayerProviders);
        Assert.assertNotNull(baseFactory);

        mIsUhdEnabled = isUhdEnabled;
        mIsExoPlayerEnabled = isExoPlayerEnabled;
        mPreferredPlayerProviders = preferredPlayerProviders;
        mBaseFactory = baseFactory;
    }

    /**
     * Returns null when no provider is registered for the format's class.
     */
    private PreferredPlayer getPreferredPlayer(MediaFormat format) {
        Assert.assertNotNull(format);
        final PreferredPlayerProvider preferredPlayerProvider = mPreferredPlayerProviders.get(format.getClass());
        return null != preferredPlayerProvider ? preferredPlayerProvider.getPreferredPlayer() : null;
    }

    /**
     * A provider's explicit choice wins. With no provider, a null choice or any other enum value,
     * the global ExoPlayer switch decides.
     */
    private boolean isExoPlayerPreferredAndEnabled(MediaFormat format) {
        final PreferredPlayer preferredPlayer = getPreferredPlayer(format);
        if (null != preferredPlayer) {
            switch (preferredPlayer) {
                case STANDARD_PLAYER:
                    return false;
                case EXO_PLAYER:
                    return true;
                default:
                    break;
            }
        }
        return mIsExoPlayerEnabled;
    }

    /**
     * UHD formats ignore the preference and use ExoPlayer only when UHD is enabled; other formats
     * follow isExoPlayerPreferredAndEnabled. For example, a UHD format with UHD enabled uses
     * ExoPlayer even when STANDARD_PLAYER is preferred.
     */
    private boolean useExoPlayer(MediaFormat format) {
        final boolean isUhdFormat = format.isUhd();
        return !isUhdFormat && isExoPlayerPreferredAndEnabled(format) || isUhdFormat && mIsUhdEnabled;
    }

    @Override
    protected boolean isUhdEnabled() {
        return mIsUhdEnabled;
    }

    @Override
    protected boolean hasAdapterInner(final MediaFormat format) {
        boolean hasAdapter = false;
        if (useExoPlayer(format)) {
            if (format instanceof Mp4
                    || format instanceof Hls
                    || format instanceof HlsAes
                    || format instanceof DashHevc) {
                // ExoPlayer handles these formats from API 16 and the DRM formats from API 18. Any
                // other format, or a lower API level, leaves hasAdapter false, so the base factory
                // is asked.
                hasAdapter = Build.VERSION.SDK_INT >= 16;
            } else if (format instanceof DashWidevine
                    || format instanceof DashPlayready) {
                hasAdapter = Build.VERSION.SDK_INT >= 18;
            }
        }
        if (!hasAdapter) {
            hasAdapter = mBaseFactory.hasAdapterInner(format);
        }
        return hasAdapter;
    }

    @Override
    protected MediaAdapter getAdapterInner(final Context context,
                                       final Looper looper,
                                       final VersionInfo versionInfo,
                                       final MediaFormat format,
                                       final VideoUrl videoUrl,
                                       final boolean isChromecast,
                                       final boolean isTelecast,
                                       final UrlBinder urlBinder,
                                       final DrmInitializer drmInitializer) {
        MediaAdapter adapter = null;

        // For Mp4 the base factory is asked first, and its result is kept only if it is a
        // RemotePlayerAdapter. Any other adapter it returns is discarded and ExoPlayer gets its
        // turn, so an Mp4 can reach the base factory twice.
        if (format instanceof Mp4) {
            final MediaAdapter mediaAdapter = mBaseFactory.getAdapterInner(
                    context,
                    looper,
                    versionInfo,
                    format,
                    videoUrl,
                    isChromecast,
                    isTelecast,
                    urlBinder,
                    drmInitializer);
            if (mediaAdapter instanceof RemotePlayerAdapter) {
                adapter = mediaAdapter;
            }
        }
        if (null == adapter) {
            if (useExoPlayer(format)) {
                if (format instanceof Mp4
                        || format instanceof Hls
                        || format instanceof HlsAes
                        || format instanceof DashHevc) {
                    if (Build.VERSION.SDK_INT >= 16) {
                        adapter = new ExoPlayerAdapter(
                                context,
                                looper,
                                isChromecast,
                                isTelecast);
                    }
                } else if (format instanceof DashWidevine
                        || format instanceof DashPlayready) {
                    if (Build.VERSION.SDK_INT >= 18) {
                        adapter = new ExoPlayerAdapter(
                                context,
                                looper,
                                isChromecast,
                                isTelecast);
                    }
                }
            }
        }
        // Base fallback for formats ExoPlayer doesn't cover, API levels below its limits, or when
        // useExoPlayer is false; the null check below covers a null result.
        if (null == adapter) {
            adapter = mBaseFactory.getAdapterInner(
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
        // Wrapping applies to whichever adapter was picked: remote, ExoPlayer or base.
        if (null != adapter) {
            final PreferredPlayerProvider preferredPlayerProvider = mPreferredPlayerProviders.get(format.getClass());
            if (null != preferredPlayerProvider) {
                adapter = preferredPlayerProvider.wrapMediaAdapter(adapter);
            }
        }
        return adapter;
    }
}
