/*
 * Attribution provider backed by the Branch SDK. Each start clears the session state and asks
 * Branch for the referring parameters; deeplink and referer requests made before the answer
 * arrives are queued and served together when it comes, and later ones are served at once from the
 * cached data. It also builds share links through Branch, racing the request against a main-thread
 * timeout so the caller gets a single URL, with the web address as fallback, and passes install
 * broadcasts and user identity on to Branch.
 */
package ru.valvonex.framework.model.cpa;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;

import io.branch.indexing.BranchUniversalObject;
import io.branch.referral.Branch;
import io.branch.referral.BranchError;
import io.branch.referral.InstallListener;
import io.branch.referral.util.LinkProperties;

import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.concurrent.atomic.AtomicBoolean;

import junit.framework.Assert;

import org.json.JSONException;
import org.json.JSONObject;

import ru.valvonex.framework.model.Presenter;
import ru.valvonex.framework.model.groot.GrootHelper;
import ru.valvonex.framework.model.groot.GrootTrackData;
import ru.valvonex.framework.model.value.Nullable;
import ru.valvonex.framework.model.value.User;
import ru.valvonex.framework.model.value.VersionInfo;
import ru.valvonex.framework.utils.Jsoner;
import ru.valvonex.framework.utils.L;
import ru.valvonex.framework.utils.StringUtils;

class BranchCpaProvider extends BaseCpaProvider {
    private static final String TAG = "BRANCH";
    private static final String CLICK_TIMESTAMP = "+click_timestamp";
    private static final String IS_FIRST_SESSION = "+is_first_session";
    private static final String BRANCH_LINK_HOST = "https://bnc.lt/";
    private static final String IVI_LINK_HOST = "https://app.video.example/";
    private static final long MILLIS_TO_WAIT = 500;
    private static final String GROOT_BRANCH_LINK_ERROR = "branch_link_error";

    private static final String LINK_PROPERTY_CHANNEL_VALUE = "share_android";
    private static final String LINK_PROPERTY_FEATURE_VALUE = "share";
    private static final String LINK_PROPERTY_CAMPAIGN_NAME = "campaign";

    /**
     * Pending deeplink listeners; the set keeps arrival order and ignores a listener added twice,
     * so each is notified once per session answer.
     */
    private final Collection<OnDeeplinkListener> mOnDeeplinkListeners = new LinkedHashSet<>();
    /**
     * Pending referer listeners paired with the class to parse into; the same listener and class
     * registered twice form equal pairs and are notified once.
     */
    private final Collection<Pair<OnRefererListener<? extends ru.valvonex.framework.model.value.Nullable>, Class<? extends ru.valvonex.framework.model.value.Nullable>>> mOnRefererListeners = new LinkedHashSet<>();

    /**
     * Main-thread handler created in init; makeShareUrl asserts it is set, so init must run before
     * any share link is requested.
     */
    private Handler mHandler = null;
    private boolean mInited = false;
    /**
     * Referring parameters of the current session, or null when Branch reported an error or the
     * session has not answered yet.
     */
    private JSONObject mData = null;

    private Branch getBranch(Context context) {
        return Branch.getAutoInstance(context);
    }

    @Override
    public void init(Application application, String deeplinkScheme) {
        super.init(application, deeplinkScheme);
        // Fetching the auto instance sets Branch up with the application before any session
        // starts.
        getBranch(application);
        mHandler = new Handler(application.getMainLooper());
    }

    private void onStart(Activity activity, Uri uri, VersionInfo versionInfo) {
        // mData and mInited are cleared for the new session, so later requests are queued until
        // this session's callback arrives.
        mData = null;
        mInited = false;
        // Starts the Branch session; pending listeners are notified once it finishes
        getBranch(Presenter.getInst().getApplicationContext()).initSession(new Branch.BranchReferralInitListener() {
            @Override
            public void onInitFinished(JSONObject referringParams, BranchError error) {
                // params are the deep linked params associated with the link that the user clicked
                Log.d(TAG, "onInitFinished(" + referringParams.toString() + ")");
                // Marked ready before notifying, so a listener that asks again from inside its
                // callback is served directly instead of being added to the set that is being
                // iterated.
                mInited = true;
                if (error == null) {
                    mData = referringParams;
                } else {
                    mData = null;
                    Log.d(TAG, "Error: " + error.toString());
                }

                for (OnDeeplinkListener l : mOnDeeplinkListeners) {
                    readDeeplinkAndNotify(versionInfo, mData, l);
                }
                // The queue is emptied after notifying, so each pending listener gets one answer
                // per session.
                mOnDeeplinkListeners.clear();

                for (Pair<OnRefererListener<? extends ru.valvonex.framework.model.value.Nullable>, Class<? extends ru.valvonex.framework.model.value.Nullable>> p : mOnRefererListeners) {
                    // Raw casts are needed because the stored wildcard types cannot be matched to
                    // one type parameter.
                    readRefererAndNotify(versionInfo, mData, (OnRefererListener) p.first, (Class) p.second);
                }
                mOnRefererListeners.clear();
            }
        }, uri, activity);
    }

    @Override
    public void onStart(Activity activity, VersionInfo versionInfo) {
        // The link comes from the intent data of the starting activity; a null activity starts the
        // session with no link.
        Uri uri = activity != null ? activity.getIntent().getData() : null;
        onStart(activity, uri, versionInfo);
    }

    @Override
    public void onStart(Uri uri, VersionInfo versionInfo) {
        onStart(null, uri, versionInfo);
    }

    @Override
    public void onStop() {
        getBranch(Presenter.getInst().getApplicationContext()).closeSession();
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        new InstallListener().onReceive(context, intent);
    }

    @Override
    public long getMillisToWait() {
        return MILLIS_TO_WAIT;
    }

    @Override
    public void setUser(User user) {
        // The shared instance can be null when Branch was never set up, in which case the user is
        // not forwarded.
        final Branch branch = Branch.getInstance();
        if (branch != null) {
            if (user != null) {
                branch.setIdentity(Integer.toString(user.id));
            } else {
                // no user is logged in
                branch.logout();
            }
        }
    }

    @Override
    @NonNull
    protected Pair<String, Boolean> readDeeplink(VersionInfo versionInfo, JSONObject referringParams) {
        String deepLink = null;
        Boolean isFirstLaunch = null;
        if (referringParams == null) {
            return new Pair<>(deepLink, isFirstLaunch);
        }
        long clickTimeMillis = referringParams.optLong(CLICK_TIMESTAMP) * 1000L;
        if (isHitExpired(versionInfo, clickTimeMillis)) {
            return new Pair<>(deepLink, isFirstLaunch);
        }
        // A missing path reads as an empty string, which normalizeDeeplink turns into null.
        deepLink = referringParams.optString("$deeplink_path");
        // произошел ли переход в рамках первой сессии
        isFirstLaunch = referringParams.optBoolean(IS_FIRST_SESSION, false);

        return new Pair<>(normalizeDeeplink(deepLink), isFirstLaunch);
    }

    @Override
    protected void getDeeplinkInner(VersionInfo versionInfo, OnDeeplinkListener listener) {
        Assert.assertNotNull(listener);
        if (mInited) {
            readDeeplinkAndNotify(versionInfo, mData, listener);
        } else {
            mOnDeeplinkListeners.add(listener);
        }
    }

    @Override
    protected <R extends ru.valvonex.framework.model.value.Nullable> R readReferer(VersionInfo versionInfo, JSONObject referringParams, Class<R> refererClazz) {
        try {
            if (referringParams != null) {
                long clickTimeMillis = referringParams.optLong(CLICK_TIMESTAMP) * 1000L;
                if (!isHitExpired(versionInfo, clickTimeMillis)) {
                    return Jsoner.read(referringParams, refererClazz);
                }
            }
        } catch (JSONException ex) {
            L.e(ex);
        }
        return null;
    }

    @Override
    protected <R extends ru.valvonex.framework.model.value.Nullable> void getRefererInner(VersionInfo versionInfo, OnRefererListener<R> listener, Class<R> refererClazz) {
        Assert.assertNotNull(listener);
        if (mInited) {
            readRefererAndNotify(versionInfo, mData, listener, refererClazz);
        } else {
            mOnRefererListeners.add(new Pair<OnRefererListener<? extends ru.valvonex.framework.model.value.Nullable>, Class<? extends ru.valvonex.framework.model.value.Nullable>>(listener, refererClazz));
        }
    }

    /**
     * Requires init to have run, a content kind, a nonzero counter id, and a reserckId for any
     * kind other than MOVIE; with a null listener nothing is built. The Branch short link and a
     * timeout race, and the first to finish claims the shared flag: with a 3000 ms timeout, a link
     * arriving at 1200 ms is delivered and the timeout cancelled, while one arriving at 4000 ms is
     * ignored because the web URL was already delivered.
     */
    @Override
    public void makeShareUrl(@NonNull final Context context, final int baseAppVersion, @NonNull final VersionInfo versionInfo, final ContentKind kind, final int counterId, String reserckId,
                             final String title, final String description, final String imageUrl,
                             String source, String medium, String campaign,
                             final OnShareUrlListener listener, long timeoutMillis) {
        Assert.assertNotNull(mHandler);
        Assert.assertNotNull(kind);
        Assert.assertTrue(counterId != 0);
        Assert.assertTrue(kind == ContentKind.MOVIE || !TextUtils.isEmpty(reserckId));
        if (listener != null) {
            final BranchUniversalObject branchUniversalObject = new BranchUniversalObject();
            if (!TextUtils.isEmpty(title)) {
                branchUniversalObject.setTitle(title);
            }
            if (!TextUtils.isEmpty(description)) {
                // The description goes through the shortening helper with a limit of 255.
                branchUniversalObject.setContentDescription(StringUtils.smartShorten(description, 255, true));
            }
            if (!TextUtils.isEmpty(imageUrl)) {
                branchUniversalObject.setContentImageUrl(imageUrl);
            }
            branchUniversalObject.setContentIndexingMode(BranchUniversalObject.CONTENT_INDEX_MODE.PUBLIC);

            // The web URL serves both as the desktop fallback inside the link and as the URL
            // delivered when Branch fails or times out.
            final String wwwUrl = kind.makeUrl(counterId, reserckId, source, medium, campaign);
            final String deeplinkPath = kind.makeDeeplink(counterId, source, medium, campaign);

            final LinkProperties linkProperties = new LinkProperties()
                    .setChannel(LINK_PROPERTY_CHANNEL_VALUE)
                    .setFeature(LINK_PROPERTY_FEATURE_VALUE)
                    .addControlParameter("$desktop_url", wwwUrl)
                    .addControlParameter("$deeplink_path", deeplinkPath)
                    .addControlParameter("$always_deeplink", "true")
                    .addControlParameter("g_source", ContentKind.getRefererParam(source))
                    .addControlParameter("g_medium", ContentKind.getRefererParam(medium))
                    .addControlParameter("g_campaign", ContentKind.getRefererParam(campaign))
                    .addControlParameter(LINK_PROPERTY_CAMPAIGN_NAME, ContentKind.getRefererParam(campaign));
            final AtomicBoolean handled = new AtomicBoolean(false);
            final Runnable timeoutHandler = new Runnable() {
                @Override
                public void run() {
                    // Fires only if no Branch answer has arrived; it delivers the web URL and
                    // records a link-error tracking event.
                    if (handled.compareAndSet(false, true)) {
                        listener.onShareUrl(wwwUrl);
                        GrootHelper.trackGroot(new GrootTrackData(GROOT_BRANCH_LINK_ERROR, baseAppVersion, versionInfo.subsite_id));
                    }
                }
            };
            mHandler.postDelayed(timeoutHandler, timeoutMillis);
            branchUniversalObject.generateShortUrl(context, linkProperties, new Branch.BranchLinkCreateListener() {
                @Override
                public void onLinkCreate(String url, BranchError error) {
                    if (error != null) {
                        if (handled.compareAndSet(false, true)) {
                            mHandler.removeCallbacks(timeoutHandler);
                            listener.onShareUrl(wwwUrl);
                            GrootHelper.trackGroot(new GrootTrackData(GROOT_BRANCH_LINK_ERROR, baseAppVersion, versionInfo.subsite_id));
                        }
                        // Errors are logged even when the timeout has already answered.
                        L.e(TAG, error);
                    } else {
                        if (handled.compareAndSet(false, true)) {
                            mHandler.removeCallbacks(timeoutHandler);
                            if (!TextUtils.isEmpty(url)) {
                                // Swaps the Branch short-link host for the app's own host, keeping
                                // the path.
                                url = url.replace(BRANCH_LINK_HOST, IVI_LINK_HOST);
                                listener.onShareUrl(url);
                            } else {
                                // An empty link counts as a failure and falls back to the web URL
                                // with a tracking event.
                                listener.onShareUrl(wwwUrl);
                                GrootHelper.trackGroot(new GrootTrackData(GROOT_BRANCH_LINK_ERROR, baseAppVersion, versionInfo.subsite_id));
                            }
                        }
                    }
                }
            });
        }
    }

    @Override
    public String getTapstreamSessionId() {
        return null;
    }

    @Override
    public void setTapstreamSessionId(String sessionId) {
    }

    @Override
    public String getBranchId(Context context) {
        // Returns the device's secure Android id, not an id issued by Branch.
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }
    
}
