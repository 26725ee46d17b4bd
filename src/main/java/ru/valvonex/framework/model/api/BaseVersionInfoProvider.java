/*
 * Base for providers that fetch a VersionInfo for one app version, cache it through subclass
 * hooks, and fan the result out to listeners. Listeners sit in an insertion-ordered map whose
 * value marks them as persistent (registered) or one-shot (dropped at the next fire).
 * requestVersionInfo uses an atomic flag so only one network request runs at a time. On success it
 * caches the result, notifies the caller's direct listener, then fires to every queued listener;
 * errors follow the same path without caching.
 */
package ru.valvonex.framework.model.api;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import junit.framework.Assert;

import ru.valvonex.framework.model.RequestRetrier;
import ru.valvonex.framework.model.Retrier;
import ru.valvonex.framework.model.value.VersionInfo;
import ru.valvonex.framework.utils.ArrayUtils;
import ru.valvonex.framework.utils.BaseUtils;

abstract class BaseVersionInfoProvider implements VersionInfoProvider {

    /**
     * The value true means the listener is kept across notifications, and false means one-shot.
     * All access synchronizes on the map itself.
     */
    private final Map<OnVersionInfoListener, Boolean> mListeners = new LinkedHashMap<OnVersionInfoListener, Boolean>();
    private final AtomicBoolean mRequestStarted = new AtomicBoolean(false);

    /**
     * Adding never downgrades an entry. A persistent listener stays persistent if re-added as
     * one-shot, while a one-shot entry is upgraded when keeping is true.
     */
    protected void addOnVersionInfoListener(final OnVersionInfoListener onVersionInfoListener, final boolean keeping) {
        if (onVersionInfoListener != null) {
            synchronized (mListeners) {
                final Boolean already = mListeners.get(onVersionInfoListener);
                if ((already == null) || (!already && keeping)) {
                    mListeners.put(onVersionInfoListener, keeping);
                }
            }
        }
    }

    protected void removeOnVersionInfoListener(final OnVersionInfoListener onVersionInfoListener) {
        if (onVersionInfoListener != null) {
            synchronized (mListeners) {
                mListeners.remove(onVersionInfoListener);
            }
        }
    }

    @Override
    public void registerOnVersionInfoListener(final OnVersionInfoListener onVersionInfoListener) {
        addOnVersionInfoListener(onVersionInfoListener, true);
    }

    @Override
    public void unregisterOnVersionInfoListener(final OnVersionInfoListener onVersionInfoListener) {
        removeOnVersionInfoListener(onVersionInfoListener);
    }

    @Override
    public void getVersionInfo(final OnVersionInfoListener onVersionInfoListener, final boolean ignoreCache) {
        if (onVersionInfoListener != null) {
            final VersionInfo versionInfo = getVersionInfo();
            final int appVersion = getAppVersion();
            if ((versionInfo == null) || ignoreCache) {
                addOnVersionInfoListener(onVersionInfoListener, false);
                requestVersionInfo(appVersion, null);
            } else {
                onVersionInfoListener.onVersionInfo(appVersion, versionInfo);
            }
        }
    }

    @Override
    public void getVersionInfoSync(final SimpleVersionInfoListener simpleVersionInfoListener) {
        if (simpleVersionInfoListener != null) {
            final VersionInfo versionInfo = getVersionInfo();
            final int appVersion = getAppVersion();
            if (versionInfo == null) {
                requestVersionInfo(appVersion, simpleVersionInfoListener);
            } else {
                simpleVersionInfoListener.onVersionInfo(appVersion, versionInfo);
            }
        }
    }

    @NonNull
    private OnVersionInfoListener[] getListeners() {
        OnVersionInfoListener[] listeners;
        synchronized (mListeners) {
            listeners = mListeners.keySet().toArray(new OnVersionInfoListener[mListeners.size()]);
            for (OnVersionInfoListener listener : listeners) {
                final boolean keeping = mListeners.get(listener);
                if (!keeping) {
                    mListeners.remove(listener);
                }
            }
        }
        return listeners;
    }

    protected void fireOnVersionInfo(int appVersion, final VersionInfo versionInfo) {
        // A null result notifies no one and leaves one-shot listeners queued for the next outcome.
        if (versionInfo != null) {
            final OnVersionInfoListener[] listeners = getListeners();
            if (!ArrayUtils.isEmpty(listeners)) {
                for (final OnVersionInfoListener listener : listeners) {
                    listener.onVersionInfo(appVersion, versionInfo);
                }
            }
        }
    }

    protected void fireOnError(int appVersion, final Retrier.ErrorContainer errorContainer) {
        if (errorContainer != null) {
            final OnVersionInfoListener[] listeners = getListeners();
            if (!ArrayUtils.isEmpty(listeners)) {
                for (final OnVersionInfoListener listener : listeners) {
                    listener.onError(appVersion, errorContainer);
                }
            }
        }
    }

    /**
     * compareAndSet lets only one request run; while one is in flight further calls start nothing,
     * and a given listener is added as one-shot to receive that request's outcome.
     */
    protected void requestVersionInfo(final int appVersion, final OnVersionInfoListener onVersionInfoListener) {
        if (mRequestStarted.compareAndSet(false, true)) {
            final RequestRetrier<VersionInfo> retrier = new RequestRetrier<VersionInfo>() {

                @Nullable
                @Override
                protected VersionInfo doTrying(@NonNull final MapiErrorContainer errorContainer) throws Exception {
                    return BaseRequester.getVersionInfo(appVersion, BaseUtils.getDeviceModel(), BaseUtils.getUid());
                }
            };
            final Retrier.OnResultListener<VersionInfo> onResultListener = new Retrier.OnResultListener<VersionInfo>() {

                @Override
                public void onResult(@NonNull final VersionInfo versionInfo) {
                    // The flag is cleared before any listener runs, so a listener can trigger a
                    // fresh request. setVersionInfo comes next, so listeners that read the cache
                    // see the new value.
                    Assert.assertTrue("mRequestStarted == false : 4028818A542F5FA301542F5FA3D70000", mRequestStarted.get());
                    mRequestStarted.set(false);
                    setVersionInfo(versionInfo);
                    if (onVersionInfoListener != null) {
                        onVersionInfoListener.onVersionInfo(appVersion, versionInfo);
                    }
                    fireOnVersionInfo(appVersion, versionInfo);
                }
            };
            final Retrier.OnErrorListener onErrorListener = new Retrier.OnErrorListener<RequestRetrier.MapiErrorContainer>() {

                @Override
                public void onError(@NonNull final RequestRetrier.MapiErrorContainer errorContainer) {
                    Assert.assertTrue("mRequestStarted == false : 4028818A542F5FA301542F60EF090001", mRequestStarted.get());
                    mRequestStarted.set(false);
                    if (onVersionInfoListener != null) {
                        onVersionInfoListener.onError(appVersion, errorContainer);
                    }
                    fireOnError(appVersion, errorContainer);
                }
            };
            // With a direct listener, start() runs the retrier and delivers through the two
            // handlers. Without one, startAsync gets an adapter that forwards to the same
            // handlers.
            if (onVersionInfoListener != null) {
                retrier.setOnResultListener(onResultListener)
                        .setOnErrorListener(onErrorListener)
                        .start();
            } else {
                final Retrier.OnPostExecuteListener<VersionInfo, RequestRetrier.MapiErrorContainer> onPostExecuteListener
                        = new Retrier.OnPostExecuteListener<VersionInfo, RequestRetrier.MapiErrorContainer>() {
                    @Override
                    public void onResult(@NonNull final VersionInfo versionInfo) {
                        onResultListener.onResult(versionInfo);
                    }

                    @Override
                    public void onError(@NonNull final RequestRetrier.MapiErrorContainer errorContainer) {
                        onErrorListener.onError(errorContainer);
                    }
                };
                retrier.startAsync(onPostExecuteListener);
            }
        } else if (onVersionInfoListener != null) {
            addOnVersionInfoListener(onVersionInfoListener, false);
        }
    }

    /**
     * The subclass supplies the fixed app version and the cache storage used by the methods above.
     */
    protected abstract int getAppVersion();

    protected abstract VersionInfo getVersionInfo();

    protected abstract void setVersionInfo(final VersionInfo versionInfo);
}
