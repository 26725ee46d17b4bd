/*
 * Keeps one VersionInfoProvider per app version in a static SparseArray and creates a
 * VersionInfoHolder on the first lookup. All callers for a version therefore share one cache, one
 * listener set and one in-flight request guard. The convenience methods skip null listeners and
 * delegate to that shared provider.
 */
package ru.valvonex.framework.model.api;

import android.util.SparseArray;

import junit.framework.Assert;

public final class VersionInfoProviderFactory {

    private static final SparseArray<VersionInfoProvider> VERSION_INFO_PROVIDERS = new SparseArray<VersionInfoProvider>();

    public static VersionInfoProvider getVersionInfoProvider(final int appVersion) {
        final VersionInfoProvider result;
        // Lookup and insertion happen under one lock, so two threads asking for the same new
        // version get the same instance.
        synchronized (VERSION_INFO_PROVIDERS) {
            final int index = VERSION_INFO_PROVIDERS.indexOfKey(appVersion);
            if (index < 0) {
                result = new VersionInfoHolder(appVersion);
                VERSION_INFO_PROVIDERS.put(appVersion, result);
            } else {
                result = VERSION_INFO_PROVIDERS.valueAt(index);
            }
        }
        Assert.assertNotNull("provider == null : 4028818A545C3CC801545C3CC8D30000", result);
        return result;
    }

    public static void getVersionInfo(final int appVersion, final VersionInfoProvider.OnVersionInfoListener onVersionInfoListener) {
        if (onVersionInfoListener != null) {
            // Passing false lets an already cached VersionInfo answer the listener at once without
            // a request.
            getVersionInfoProvider(appVersion).getVersionInfo(onVersionInfoListener, false);
        }
    }

    public static void getVersionInfoSync(final int appVersion, final SimpleVersionInfoListener simpleVersionInfoListener) {
        if (simpleVersionInfoListener != null) {
            getVersionInfoProvider(appVersion).getVersionInfoSync(simpleVersionInfoListener);
        }
    }
}
