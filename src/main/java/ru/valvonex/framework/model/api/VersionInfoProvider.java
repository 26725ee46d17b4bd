/*
 * Contract for getting version info for one app version. Listeners can be registered to hear every
 * update, or passed to getVersionInfo for a single answer, with force bypassing any cached value.
 * getVersionInfoSync answers from the cache when possible, otherwise through a request.
 */
package ru.valvonex.framework.model.api;

import android.support.annotation.NonNull;

import ru.valvonex.framework.model.Retrier;
import ru.valvonex.framework.model.value.VersionInfo;

public interface VersionInfoProvider {

    interface Sender {
        <T> boolean sendModelMessage(final int appVersion, final T message);
    }

    interface Runner {
        boolean runWithVersionInfo(final OnVersionInfoListener onVersionInfoListener);
    }

    /**
     * A listener receives either a VersionInfo or an error container, together with the app
     * version the request was made for.
     */
    interface OnVersionInfoListener {
        void onVersionInfo(int appVersion, @NonNull final VersionInfo versionInfo);
        void onError(int appVersion, @NonNull final Retrier.ErrorContainer errorContainer);
    }

    void registerOnVersionInfoListener(final OnVersionInfoListener onVersionInfoListener);
    void unregisterOnVersionInfoListener(final OnVersionInfoListener onVersionInfoListener);
    /**
     * In the base implementation force is treated as ignoreCache: a cached value is skipped and a
     * request is made or joined.
     */
    void getVersionInfo(final OnVersionInfoListener onVersionInfoListener, final boolean force);
    void getVersionInfoSync(final SimpleVersionInfoListener simpleVersionInfoListener);
}
