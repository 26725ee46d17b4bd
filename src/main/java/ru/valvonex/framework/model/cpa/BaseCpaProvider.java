/*
 * Shared base for attribution providers: it stores the deeplink scheme given at init, ignores
 * public lookups made with a null listener, and leaves fetching and parsing to subclasses, which
 * hand parsed data back through the notify helpers. It also supplies the click-expiry check and
 * the scheme prefixing that subclasses apply to raw link data.
 */
package ru.valvonex.framework.model.cpa;

import android.app.Application;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Pair;

import junit.framework.Assert;

import org.json.JSONObject;

import ru.valvonex.framework.model.value.Nullable;
import ru.valvonex.framework.model.value.VersionInfo;

abstract class BaseCpaProvider implements CpaProvider {

    private static final long DEFAULT_HIT_LIFE_TIME = 86400000L; //1 day

    private String mDeeplinkScheme;

    @Override
    public void init(Application application, String deeplinkScheme) {
        mDeeplinkScheme = deeplinkScheme;
    }

    protected void readDeeplinkAndNotify(VersionInfo versionInfo, JSONObject data, OnDeeplinkListener listener) {
        Pair<String, Boolean> deeplinkInfo = readDeeplink(versionInfo, data);
        // Subclasses must not return null here; a null pair fails the assertion, while a null flag
        // inside the pair is passed on as false.
        Assert.assertNotNull("deeplinkInfo == null : 4028818A55FDB1B80155FDB1B8200000", deeplinkInfo);
        listener.onDeeplink(deeplinkInfo.first, deeplinkInfo.second != null ? deeplinkInfo.second : false);
    }

    /**
     * Starts deeplink retrieval from CPA providers.
     */
    @Override
    public final void getDeeplink(VersionInfo versionInfo, OnDeeplinkListener listener) {
        if (listener != null) {
            getDeeplinkInner(versionInfo, listener);
        }
    }

    protected <R extends Nullable> void readRefererAndNotify(VersionInfo versionInfo, JSONObject data, OnRefererListener<R> listener, Class<R> refererClazz) {
        R referer = readReferer(versionInfo, data, refererClazz);
        // A referer object that reports itself empty is delivered as null, so listeners only need
        // to test for null.
        if (referer == null || referer.isNull()) {
            referer = null;
        }
        listener.onReferer(referer);
    }

    /**
     * Starts UTM labels retrieval from CPA providers
     */
    @Override
    public final <R extends Nullable> void getReferer(VersionInfo versionInfo, OnRefererListener<R> listener, Class<R> refererClazz) {
        if (listener != null) {
            getRefererInner(versionInfo, listener, refererClazz);
        }
    }

    /**
     * A click time of 0 always counts as expired. The lifetime comes from hit_lifetime in hours
     * unless it is -1; for example 2 gives 7,200,000 ms, so a click three hours old is expired,
     * and with no version info the one-day default applies.
     */
    protected boolean isHitExpired(VersionInfo versionInfo, long clickTimeMillis) {
        boolean isExpired = true;
        if (clickTimeMillis != 0) {
            long lifeTimeMillis = DEFAULT_HIT_LIFE_TIME;
            if (versionInfo != null && versionInfo.hit_lifetime != -1) {
                lifeTimeMillis = versionInfo.hit_lifetime * 60 * 60 * 1000L;
            }
            long currentTimeMillis = System.currentTimeMillis();
            isExpired = ((currentTimeMillis - clickTimeMillis) > lifeTimeMillis);
        }
        return isExpired;
    }

    /**
     * A link that already has a scheme is returned as is; a schemeless one such as "movie/5" gets
     * the stored scheme prefixed, and null is returned for empty input or when no scheme was
     * stored.
     */
    protected String normalizeDeeplink(String deeplink) {
        String result = null;
        if (!TextUtils.isEmpty(deeplink)) {
            Uri uri = Uri.parse(deeplink);
            String scheme = uri.getScheme();
            if (scheme != null) {
                result = deeplink;
            } else if (!TextUtils.isEmpty(mDeeplinkScheme)) {
                result = mDeeplinkScheme + deeplink;
            }
        }
        return result;
    }

    protected abstract void getDeeplinkInner(VersionInfo versionInfo, OnDeeplinkListener listener);

    protected abstract <R extends Nullable> void getRefererInner(VersionInfo versionInfo, OnRefererListener<R> listener, Class<R> refererClazz);

    @NonNull
    protected abstract Pair<String, Boolean> readDeeplink(VersionInfo versionInfo, JSONObject data);

    protected abstract <R extends Nullable> R readReferer(VersionInfo versionInfo, JSONObject data, Class<R> refererClazz);

}
