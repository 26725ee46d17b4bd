/*
 * Single process-wide entry point for referer tracking. Every provider method is forwarded
 * unchanged to one BranchCpaProvider held in mProvider. initData decides where a referer comes
 * from and stores it through CpaHelper. Calling init first initializes the provider and then at
 * once asks that same provider for a referer, so init must run before any other lookup. Referers
 * from pushes or URLs are parsed locally; when none is found, the stored referer is cleared only
 * if CpaHelper says a reset is due.
 */
package ru.valvonex.framework.model.cpa;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;

import java.util.Map;

import junit.framework.Assert;

import ru.valvonex.framework.model.Presenter;
import ru.valvonex.framework.model.value.Nullable;
import ru.valvonex.framework.model.value.User;
import ru.valvonex.framework.model.value.VersionInfo;
import ru.valvonex.framework.utils.L;

public class CpaManager implements CpaProvider {
    /**
     * Bundle key read by initFromPush. Push extras must carry the raw referer query string under
     * this key.
     */
    public static final String REFERER = "referrer";
    private static final String TAG = CpaManager.class.getName();

    /**
     * Every overridden method delegates to this one instance, which is created together with the
     * manager on the first getInstance call.
     */
    private final CpaProvider mProvider = new BranchCpaProvider();

    //синглтон на дефолтном класслоадере
    private static class InstanceHolder {
        /**
         * Built once, the first time getInstance touches InstanceHolder; JVM class initialization
         * makes this lazy and thread-safe without locks.
         */
        public static final CpaManager INSTANCE = new CpaManager();
    }

    public static CpaManager getInstance() {
        return InstanceHolder.INSTANCE;
    }

    private CpaManager() {
    }

    @Override
    public void init(final Application app, final String userId) {
        // The provider is initialized before the lookup below, because initData(null, DEFAULT,
        // null) ends in getReferer on this same provider.
        mProvider.init(app, userId);
        // With null data the DEFAULT branch cannot match CpaReferer, so this always asks the
        // provider asynchronously with a null VersionInfo.
        initData(null, Source.DEFAULT, null);
    }

    @Override
    public void onStart(final Activity activity, final VersionInfo versionInfo) {
        mProvider.onStart(activity, versionInfo);
    }

    @Override
    public void onStart(final Uri uri, final VersionInfo versionInfo) {
        mProvider.onStart(uri, versionInfo);
    }

    @Override
    public void onStop() {
        mProvider.onStop();
    }

    @Override
    public void onReceive(final Context context, final Intent intent) {
        mProvider.onReceive(context, intent);
    }

    public enum Source {
        DEFAULT,
        NOTIFICATION,
        PUSH,
        URL
    }

    /**
     * Chooses a referer source from source and the runtime type of data. DEFAULT takes a ready
     * CpaReferer or asks the provider, NOTIFICATION always asks the provider, PUSH reads a Bundle
     * and URL reads a String map. Data of the wrong type falls back to initEmpty for PUSH and URL,
     * but to the provider lookup for DEFAULT. For example, PUSH with a Map never parses the map;
     * it can only reset the saved referer.
     */
    public void initData(final VersionInfo versionInfo, final Source source, final Object data) {
        switch (source) {
            case DEFAULT:
                if (data instanceof CpaReferer) {
                    initDefault((CpaReferer) data);
                } else {
                    initFromCpaProvider(versionInfo);
                }
                break;
            case NOTIFICATION:
                initFromCpaProvider(versionInfo);
                break;
            case PUSH:
                if (data instanceof Bundle) {
                    initFromPush(versionInfo, (Bundle) data);
                } else {
                    initEmpty(versionInfo);
                }
                break;
            case URL:
                if (data instanceof Map) {
                    initFromUrl((Map<String, String>) data);
                } else {
                    initEmpty(versionInfo);
                }
                break;
        }
    }

    /**
     * Data goes to the Presenter as a model message rather than to the provider.
     */
    public void sendData(final CpaData data) {
        Presenter.getInst().sendModelMessage(1185, data);
    }

    @Override
    public long getMillisToWait() {
        return mProvider.getMillisToWait();
    }

    @Override
    public void setUser(final User user) {
        mProvider.setUser(user);
    }

    @Override
    public void getDeeplink(final VersionInfo versionInfo, final OnDeeplinkListener onDeeplinkListener) {
        mProvider.getDeeplink(versionInfo, onDeeplinkListener);
    }

    @Override
    public <R extends Nullable> void getReferer(final VersionInfo versionInfo, final OnRefererListener<R> listener, final Class<R> clazz) {
        mProvider.getReferer(versionInfo, listener, clazz);
    }

    @Override
    public void makeShareUrl(@NonNull final Context context, final int apiVersion, @NonNull final VersionInfo versionInfo,
                             final ContentKind contentKind, final int id, final String hru, final String referer,
                             final String mock1, final String mock2, final String utmSource, final String utmMedium,
                             final String utmCampaign, final OnShareUrlListener callback, final long timeout) {
        mProvider.makeShareUrl(context, apiVersion, versionInfo, contentKind, id, hru, referer, mock1, mock2, utmSource, utmMedium, utmCampaign, callback, timeout);
    }

    @Override
    public String getTapstreamSessionId() {
        return mProvider.getTapstreamSessionId();
    }

    @Override
    public void setTapstreamSessionId(final String value) {
        mProvider.setTapstreamSessionId(value);
    }

    @Override
    public String getBranchId(final Context context) {
        return mProvider.getBranchId(context);
    }

    /**
     * Saves nothing. It clears the stored referer only when CpaHelper reports a reset is due for
     * versionInfo; otherwise an existing referer survives a missing one.
     */
    private static void initEmpty(final VersionInfo versionInfo) {
        L.dTag(TAG, "initEmpty");
        if (CpaHelper.isTimeToReset(versionInfo)) {
            CpaHelper.resetReferer();
        }
    }

    private static void initDefault(final CpaReferer referer) {
        // Throws AssertionFailedError on null, though initData only passes values that matched
        // instanceof, which rules out null.
        Assert.assertNotNull(referer);
        L.dTag(TAG, "initDefault: ", referer);
        CpaHelper.saveReferer(referer);
    }

    private void initFromCpaProvider(final VersionInfo versionInfo) {
        L.dTag(TAG, "initFromCpaProvider");
        // The result arrives later through the listener. A null referer from the provider is
        // treated like a missing one and goes to initEmpty.
        getReferer(versionInfo, new OnRefererListener<CpaReferer>() {
            @Override
            public void onReferer(final CpaReferer referer) {
                L.dTag(TAG, "initFromCpaProvider: ", referer);
                if (referer != null) {
                    CpaHelper.saveReferer(referer);
                } else {
                    initEmpty(versionInfo);
                }
            }
        }, CpaReferer.class);
    }

    private static void initFromPush(final VersionInfo versionInfo, final Bundle data) {
        Assert.assertNotNull(data);
        // Example: extras {"referrer": "utm_source=a&utm_medium=b"} give a CpaReferer with
        // utm_source a and utm_medium b. Without the key, the referer is only reset if due.
        final String referer = data.getString(REFERER);
        L.dTag(TAG, "initFromPush: ", referer);
        if (referer != null) {
            CpaHelper.saveReferer(new CpaReferer(referer));
        } else {
            initEmpty(versionInfo);
        }
    }

    private static void initFromUrl(final Map<String, String> data) {
        Assert.assertNotNull(data);
        L.dTag(TAG, "initFromUrl: ", data);
        // The whole map goes to CpaReferer as it is, unlike the push path, which splits a query
        // string.
        CpaHelper.saveReferer(new CpaReferer(data));
    }

}
