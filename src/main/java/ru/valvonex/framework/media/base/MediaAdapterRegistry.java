/*
 * Keeps one process-wide registry that hands out cached media adapter factories and media filters.
 * getFactory(VersionInfo) turns device settings and a build flag into two booleans, and the
 * private overload builds at most one AdvancedMediaAdapterFactory per combination. Every such
 * factory shares a single SimpleMediaAdapterFactory and gets a merged map of preferred player
 * providers, in which per-instance entries override the static defaults. getMediaFilter caches one
 * filter per factory and requested type, each built over the same fixed format priority.
 */
package ru.valvonex.framework.media.base;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import junit.framework.Assert;

import ru.valvonex.framework.BaseBuildConfiguration;
import ru.valvonex.framework.model.value.DashHevc;
import ru.valvonex.framework.model.value.DashWidevine;
import ru.valvonex.framework.model.value.DeviceSettings;
import ru.valvonex.framework.model.value.Hls;
import ru.valvonex.framework.model.value.HlsAes;
import ru.valvonex.framework.model.value.MediaFile;
import ru.valvonex.framework.model.value.MediaFormat;
import ru.valvonex.framework.model.value.Mp4;
import ru.valvonex.framework.model.value.VersionInfo;
import ru.valvonex.framework.model.value.Widevine;

public class MediaAdapterRegistry implements MediaAdapterProvider {

    /**
     * Guards only the first creation in getInstance.
     */
    private static final Object sInstanceLock = new Object();
    /**
     * Volatile so that a thread seeing a non-null value in the unlocked check also sees a fully
     * built registry.
     */
    private static volatile MediaAdapterProvider sInstance = null;

    /**
     * Shared by every registry instance and read only when a factory is first built for a flag
     * combination, so later changes do not reach factories already cached.
     */
    private static final Map<Class<? extends MediaFormat>, PreferredPlayerProvider> sDefaultPreferredPlayerProviders = Collections.synchronizedMap(new HashMap<>());

    /**
     * Double-checked lazy creation: the unlocked check skips locking once the instance exists, and
     * the locked recheck stops two threads from each creating one.
     */
    public static MediaAdapterProvider getInstance() {
        if (sInstance == null) {
            synchronized (sInstanceLock) {
                if (sInstance == null) {
                    sInstance = new MediaAdapterRegistry();
                }
            }
        }
        return sInstance;
    }

    /**
     * A null class is ignored, and a null provider removes the default for that class instead of
     * storing null.
     */
    public static void setDefaultPreferredPlayerProvider(Class<? extends MediaFormat> mediaFormatClass, PreferredPlayerProvider preferredPlayerProvider) {
        if (mediaFormatClass != null) {
            if (preferredPlayerProvider != null) {
                sDefaultPreferredPlayerProviders.put(mediaFormatClass, preferredPlayerProvider);
            } else {
                sDefaultPreferredPlayerProviders.remove(mediaFormatClass);
            }
        }
    }

    /**
     * Keys by the runtime class of the object, so a subclass instance registers under the
     * subclass, not under MediaFormat.
     */
    public static void setDefaultPreferredPlayerProvider(MediaFormat mediaFormat, PreferredPlayerProvider preferredPlayerProvider) {
        if (mediaFormat != null) {
            setDefaultPreferredPlayerProvider(mediaFormat.getClass(), preferredPlayerProvider);
        }
    }

    /**
     * getActualPriority returns this object for every VersionInfo, so every filter built here gets
     * it.
     */
    private final ContentFormatPriority<MediaFormat> mAdvancedPriority = new BaseContentFormatPriority() {
        {
            // The six format classes are added in this fixed order.
            add(Mp4.class);
            add(DashHevc.class);
            add(HlsAes.class);
            add(Hls.class);
            add(DashWidevine.class);
            add(Widevine.class);
        }
    };

    /**
     * Filter cache keyed by factory, then by requested filter type, and guarded by locking on the
     * map itself.
     */
    private final Map<MediaAdapterFactory, Map<Class<? extends ContentFormatBased>, MediaFilter<? extends ContentFormatBased>>> mFilters = new HashMap<>();
    /**
     * Cache indexed as [exoPlayer ? 0 : 1][uhd ? 0 : 1]; every access holds the lock on this
     * array.
     */
    private final BaseMediaAdapterFactory[][] mFactories = new BaseMediaAdapterFactory[2][2];
    /**
     * Created lazily, then shared as the simple factory of every advanced factory this instance
     * builds.
     */
    private volatile BaseMediaAdapterFactory mSimpleFactory = null;
    /**
     * Per-instance providers, merged over the static defaults when a factory is built.
     */
    private final Map<Class<? extends MediaFormat>, PreferredPlayerProvider> mPreferredPlayerProviders = Collections.synchronizedMap(new HashMap<>());

    public MediaAdapterRegistry() {
    }

    /**
     * Same null rules as the static setter, but affects only this instance, and only flag
     * combinations whose factory is not yet built.
     */
    @Override
    public void setPreferredPlayerProvider(Class<? extends MediaFormat> mediaFormatClass, PreferredPlayerProvider preferredPlayerProvider) {
        if (mediaFormatClass != null) {
            if (preferredPlayerProvider != null) {
                mPreferredPlayerProviders.put(mediaFormatClass, preferredPlayerProvider);
            } else {
                mPreferredPlayerProviders.remove(mediaFormatClass);
            }
        }
    }

    @Override
    public void setPreferredPlayerProvider(MediaFormat mediaFormat, PreferredPlayerProvider preferredPlayerProvider) {
        if (mediaFormat != null) {
            setPreferredPlayerProvider(mediaFormat.getClass(), preferredPlayerProvider);
        }
    }

    /**
     * Builds a fresh map by copying the defaults and then putting the instance entries on top, so
     * the instance provider wins for the same class. Each source map is locked while it is read,
     * because iterating a synchronized map requires holding its lock. Example: defaults {Hls: A,
     * Mp4: B} and instance {Hls: C} give {Hls: C, Mp4: B}.
     */
    private Map<Class<? extends MediaFormat>, PreferredPlayerProvider> getPreferredPlayerProviders() {
        final Map<Class<? extends MediaFormat>, PreferredPlayerProvider> providers;
        if (mPreferredPlayerProviders == null) {
            providers = sDefaultPreferredPlayerProviders;
        } else if (sDefaultPreferredPlayerProviders == null) {
            providers = mPreferredPlayerProviders;
        } else {
            Assert.assertNotNull(sDefaultPreferredPlayerProviders);
            Assert.assertNotNull(mPreferredPlayerProviders);
            synchronized (sDefaultPreferredPlayerProviders) {
                providers = new HashMap<>(sDefaultPreferredPlayerProviders);
            }
            synchronized (mPreferredPlayerProviders) {
                providers.putAll(mPreferredPlayerProviders);
            }
        }
        return providers;
    }

    /**
     * Ignores versionInfo and always returns the same priority object.
     */
    @Override
    public ContentFormatPriority getActualPriority(VersionInfo versionInfo) {
        return mAdvancedPriority;
    }

    /**
     * Returns null when factory or type is null, or when type is neither MediaFormat.class nor
     * MediaFile.class, and caches nothing in those cases. The first filter built for a factory and
     * type is reused afterwards, whatever versionInfo later calls pass.
     */
    @SuppressWarnings("unchecked")
    @Override
    public <T extends ContentFormatBased> MediaFilter<T> getMediaFilter(VersionInfo versionInfo, MediaAdapterFactory factory, Class<T> type) {
        MediaFilter<T> result = null;
        if (factory != null && type != null) {
            synchronized (mFilters) {
                Map<Class<? extends ContentFormatBased>, MediaFilter<? extends ContentFormatBased>> filters = mFilters.get(factory);
                if (filters != null) {
                    result = (MediaFilter<T>) filters.get(type);
                }
                if (result == null) {
                    if (type == MediaFormat.class) {
                        result = (MediaFilter<T>) new MediaFormatFilter(getActualPriority(versionInfo), factory);
                    } else if (type == MediaFile.class) {
                        result = (MediaFilter<T>) new MediaFileFilter(getActualPriority(versionInfo), factory);
                    }
                    if (result != null) {
                        // The inner map is created only once a filter is actually made, so
                        // unsupported types leave no empty entries.
                        if (filters == null) {
                            mFilters.put(factory, filters = new HashMap<>());
                        }
                        filters.put(type, result);
                    }
                }
            }
        }
        return result;
    }

    /**
     * Example: uhdEnabled true and exoPlayerEnabled false select mFactories[1][0]. The whole
     * check-and-build runs under the array lock, so each slot receives exactly one factory even
     * under concurrent calls.
     */
    private BaseMediaAdapterFactory getFactory(boolean uhdEnabled, boolean exoPlayerEnabled) {
        final int firstIndex = exoPlayerEnabled ? 0 : 1;
        final int secondIndex = uhdEnabled ? 0 : 1;
        synchronized (mFactories) {
            if (mFactories[firstIndex][secondIndex] == null) {
                if (mSimpleFactory == null) {
                    mSimpleFactory = new SimpleMediaAdapterFactory();
                }
                mFactories[firstIndex][secondIndex] = new AdvancedMediaAdapterFactory(uhdEnabled, exoPlayerEnabled, getPreferredPlayerProviders(), mSimpleFactory);
            }
            return mFactories[firstIndex][secondIndex];
        }
    }

    /**
     * Возвращает фабрику медиаадаптеров (реализацию IMediaPlayer) по настройкам платформы (versionInfo).
     *
     * @param versionInfo настройки платформы
     * @return фабрика медиаадаптеров
     */
    @Override
    public MediaAdapterFactory getFactory(VersionInfo versionInfo) {
        // A null versionInfo or missing DeviceSettings counts as UHD enabled, and ExoPlayer is
        // then on only when the build flag is set.
        final DeviceSettings deviceSettings = versionInfo != null ? versionInfo.DeviceSettings : null;
        final boolean uhdEnabled = deviceSettings == null || deviceSettings.uhdEnabled;
        // The build flag forces ExoPlayer on; otherwise exoPlayerSettings must be present and its
        // enabled flag true.
        final boolean exoPlayerEnabled = BaseBuildConfiguration.ExoPlayerSettings.isEnabled ||
                (deviceSettings != null && deviceSettings.exoPlayerSettings != null && deviceSettings.exoPlayerSettings.enabled);
        return getFactory(uhdEnabled, exoPlayerEnabled);
    }
}
