/*
 * Reads referers and deeplinks from the Tapstream SDK's conversion data. getRefererInner and
 * getDeeplinkInner request that data asynchronously, parse the JSON string and pass it to the base
 * class helpers readRefererAndNotify and readDeeplinkAndNotify. The readers readReferer and
 * readDeeplink take the newest event to store its session id and the newest hit, and only an
 * unexpired hit with custom parameters gives a result. The session id is cached in mSessionId and
 * mirrored in preferences. Share URLs are built locally from ContentKind without any SDK call.
 */
package ru.valvonex.framework.model.cpa;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Pair;

import com.tapstream.sdk.Config;
import com.tapstream.sdk.ConversionListener;
import com.tapstream.sdk.ReferrerReceiver;
import com.tapstream.sdk.Tapstream;

import junit.framework.Assert;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ru.valvonex.framework.model.PreferencesManager;
import ru.valvonex.framework.model.value.Nullable;
import ru.valvonex.framework.model.value.User;
import ru.valvonex.framework.model.value.VersionInfo;
import ru.valvonex.framework.utils.Jsoner;
import ru.valvonex.framework.utils.L;

class TapstreamCpaProvider extends BaseCpaProvider {
    private static final String TAG = "TAPSTREAM";

    private static final String KEY_EVENTS = "events";
    private static final String KEY_HITS = "hits";
    private static final String KEY_CREATED = "created";
    private static final String KEY_CUSTOM_PARAMETERS = "custom_parameters";
    private static final String KEY_SESSION_ID = "session_id";

    private static final String PREF_SESSION_ID = "pref_tapstream_session_id";

    /**
     * Loaded from preferences when the provider is constructed, so an id saved in an earlier run
     * is available before any conversion data arrives; null when none was saved.
     */
    private String mSessionId = PreferencesManager.getInst().get(PREF_SESSION_ID, null);

    @Override
    public void init(final Application app, final String userId) {
        super.init(app, userId);
        // Starts the SDK after the base init. The inner lookups call Tapstream.getInstance, so
        // they depend on this instance having been created.
        Tapstream.create(app, "YOUR_TAPSTREAM_ACCOUNT", "YOUR_TAPSTREAM_SECRET", new Config());
    }

    @Override
    public void onStart(final Activity activity, final VersionInfo versionInfo) {
    }

    @Override
    public void onStart(final Uri uri, final VersionInfo versionInfo) {
    }

    @Override
    public void onStop() {
    }

    @Override
    public void onReceive(final Context context, final Intent intent) {
        // Passes the referrer broadcast to a fresh SDK receiver on each call.
        new ReferrerReceiver().onReceive(context, intent);
    }

    @Override
    public long getMillisToWait() {
        // Always zero for this provider.
        return 0;
    }

    @Override
    public void setUser(final User user) {
    }

    @NonNull
    @Override
    public Pair<String, Boolean> readDeeplink(final VersionInfo versionInfo, final JSONObject jsonObject) {
        try {
            if (jsonObject != null) {
                final JSONArray events = jsonObject.optJSONArray(KEY_EVENTS);
                if (events != null) {
                    final JSONObject lastEvent = getLastItem(events, KEY_CREATED);
                    if (lastEvent != null) {
                        // This runs on every read: optString gives "" when session_id is missing,
                        // and "" clears the stored id.
                        setTapstreamSessionId(lastEvent.optString(KEY_SESSION_ID));
                    }
                }

                final JSONArray hits = jsonObject.optJSONArray(KEY_HITS);
                if (hits != null) {
                    final JSONObject lastHit = getLastItem(hits, KEY_CREATED);
                    if (lastHit != null) {
                        // optLong gives 0 when created is absent; whether the hit has expired is
                        // decided by isHitExpired for this versionInfo.
                        if (!isHitExpired(versionInfo, lastHit.optLong(KEY_CREATED))) {
                            final JSONObject customParameters = lastHit.optJSONObject(KEY_CUSTOM_PARAMETERS);
                            if (customParameters != null) {
                                return new Pair<>(normalizeDeeplink(null), Boolean.FALSE);
                            }
                        }
                    }
                }
            }
        } catch (final JSONException e) {
            L.e(e);
        }

        return new Pair<>(null, null);
    }

    @Override
    protected void getDeeplinkInner(final VersionInfo versionInfo, final OnDeeplinkListener onDeeplinkListener) {
        Assert.assertNotNull(onDeeplinkListener);
        // The SDK delivers the result in a later callback. A null or unparsable string is passed
        // on as a null JSONObject, so the notify helper still runs.
        Tapstream.getInstance().getConversionData(new ConversionListener() {
            @Override
            public void conversionData(final String jsonString) {
                JSONObject jsonObject = null;
                if (jsonString != null) {
                    L.dTag(TAG, jsonString);
                    try {
                        jsonObject = new JSONObject(jsonString);
                    } catch (final JSONException e) {
                        L.e(e);
                    }
                }
                readDeeplinkAndNotify(versionInfo, jsonObject, onDeeplinkListener);
            }
        });
    }

    @Override
    public <R extends Nullable> R readReferer(final VersionInfo versionInfo, final JSONObject jsonObject, final Class<R> clazz) {
        try {
            if (jsonObject != null) {
                final JSONArray events = jsonObject.optJSONArray(KEY_EVENTS);
                if (events != null) {
                    final JSONObject lastEvent = getLastItem(events, KEY_CREATED);
                    if (lastEvent != null) {
                        setTapstreamSessionId(lastEvent.optString(KEY_SESSION_ID));
                    }
                }

                final JSONArray hits = jsonObject.optJSONArray(KEY_HITS);
                if (hits != null) {
                    final JSONObject lastHit = getLastItem(hits, KEY_CREATED);
                    if (lastHit != null) {
                        if (!isHitExpired(versionInfo, lastHit.optLong(KEY_CREATED))) {
                            final JSONObject customParameters = lastHit.optJSONObject(KEY_CUSTOM_PARAMETERS);
                            if (customParameters != null) {
                                return Jsoner.read(customParameters, clazz);
                            }
                        }
                    }
                }
            }
        } catch (final JSONException e) {
            L.e(e);
        }
        return null;
    }

    @Override
    protected <R extends Nullable> void getRefererInner(final VersionInfo versionInfo, final OnRefererListener<R> listener, final Class<R> clazz) {
        Assert.assertNotNull(listener);
        Tapstream.getInstance().getConversionData(new ConversionListener() {
            @Override
            public void conversionData(final String jsonString) {
                JSONObject jsonObject = null;
                if (jsonString != null) {
                    L.dTag(TAG, jsonString);
                    try {
                        jsonObject = new JSONObject(jsonString);
                    } catch (final JSONException e) {
                        L.e(e);
                    }
                }
                // Runs with a null JSONObject when the string was null or failed to parse.
                readRefererAndNotify(versionInfo, jsonObject, listener, clazz);
            }
        });
    }

    @Override
    public void makeShareUrl(@NonNull final Context context, final int apiVersion, @NonNull final VersionInfo versionInfo,
                             final ContentKind contentKind, final int id, final String hru, final String referer,
                             final String mock1, final String mock2, final String utmSource, final String utmMedium,
                             final String utmCampaign, final OnShareUrlListener callback, final long timeout) {
        // Finishes synchronously: context, apiVersion, referer, mock1, mock2 and timeout are
        // unused. A null callback silently drops the URL, and a null contentKind fails the
        // assertion.
        Assert.assertNotNull(contentKind);
        if (callback != null) {
            callback.onShareUrl(contentKind.makeUrl(id, hru, utmSource, utmMedium, utmCampaign));
        }
    }

    /**
     * Returns the element with the largest numeric fieldName; because the comparison is strict,
     * the earliest element wins a tie. A missing field counts as 0. Example: created values 5, 9,
     * 9 select index 1. A null or empty array gives null, and an element that is not an object
     * throws JSONException.
     */
    private static JSONObject getLastItem(final JSONArray array, final String fieldName) throws JSONException {
        final int size = array != null ? array.length() : 0;
        JSONObject result = null;
        if (size > 0) {
            result = array.getJSONObject(0);
            for (int i = 1; i < size; ++i) {
                final JSONObject item = array.getJSONObject(i);
                if (item.optLong(fieldName) > result.optLong(fieldName)) {
                    result = item;
                }
            }
        }
        return result;
    }

    @Override
    public String getTapstreamSessionId() {
        return mSessionId;
    }

    @Override
    public void setTapstreamSessionId(final String value) {
        // Writes only when the value changes; TextUtils.equals treats two nulls as equal. A
        // non-empty id is saved, while null or "" removes the preference, so the next start loads
        // null.
        if (!TextUtils.equals(mSessionId, value)) {
            mSessionId = value;
            if (!TextUtils.isEmpty(mSessionId)) {
                PreferencesManager.getInst().put(PREF_SESSION_ID, value);
            } else {
                PreferencesManager.getInst().remove(PREF_SESSION_ID);
            }
        }
    }

    @Override
    public String getBranchId(final Context context) {
        // Always null for this provider.
        return null;
    }
}
