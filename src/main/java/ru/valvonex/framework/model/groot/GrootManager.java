/*
 * Singleton gate for analytics events and metrics. Items sent before install attribution is
 * settled are buffered in two lists; the first initAppStart path to finish flushes them to the
 * Presenter as messages 1180 and 1181 and afterwards forwards each item directly. initAppStart
 * derives the attribution from referrer data, push extras, URL parameters or a fixed notification
 * value, and stores it through GrootHelper. disable stops sending until enable and, before
 * initialization, discards what was buffered. A/B test groups and the first-launch install event
 * are kept here too.
 */
package ru.valvonex.framework.model.groot;

import android.os.Bundle;
import android.os.Handler;

import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

import junit.framework.Assert;

import org.json.JSONObject;

import ru.valvonex.framework.model.AppStartData;
import ru.valvonex.framework.model.PreferencesManager;
import ru.valvonex.framework.model.Presenter;
import ru.valvonex.framework.model.cpa.CpaManager;
import ru.valvonex.framework.model.cpa.CpaProvider;
import ru.valvonex.framework.model.value.VersionInfo;
import ru.valvonex.framework.utils.L;

public class GrootManager {

    private static final String TAG = "Groot";

    /**
     * Guards lazy creation of the singleton; together with the volatile field it gives
     * double-checked locking.
     */
    private static final Object sInstanceLock = new Object();

    private volatile static GrootManager sInstance = null;

    /**
     * Group name to value; adding a group name again replaces its earlier value.
     */
    private final Map<String, String> mGrootAbTests = new HashMap<>();

    private volatile boolean mIsDisabled = false;

    private final Object mInitLock = new Object();
    /**
     * Goes from false to true once and never back; the volatile read lets senders skip the lock
     * after initialization.
     */
    private volatile boolean mIsManagerInited = false;
    /**
     * Pre-initialization buffers touched only under mInitLock while not initialized; both are set
     * to null by the flush, so no code may use them afterwards.
     */
    private Collection<GrootData> mGrootDatas = new LinkedList<GrootData>();
    private Collection<GrootData> mGrootMetrices = new LinkedList<GrootData>();

    /**
     * Created with the looper of the thread that first calls getInstance, so that thread must have
     * a looper.
     */
    private final Handler mHandler = new Handler();

    public static enum Source {
        DEFAULT, URL, PUSH, NOTIFICATION
    }

    private GrootManager() {

    }

    public static GrootManager getInstance() {
        if (sInstance == null) {
            synchronized (sInstanceLock) {
                if (sInstance == null) {
                    sInstance = new GrootManager();
                }
            }
        }
        return sInstance;
    }

    public void enable() {
        mIsDisabled = false;
    }

    /**
     * Before initialization, disabling also empties both buffers, so nothing queued earlier is
     * flushed later.
     */
    public void disable() {
        mIsDisabled = true;
        // The lists are nulled after the flush, so clearing happens inside the lock and only after
        // rechecking that initialization has not finished.
        if (!mIsManagerInited) {
            synchronized (mInitLock) {
                if (!mIsManagerInited) {
                    Assert.assertNotNull(mGrootDatas);
                    mGrootDatas.clear();
                    Assert.assertNotNull(mGrootMetrices);
                    mGrootMetrices.clear();
                }
            }
        }
    }

    /**
     * Null data or a disabled manager drops the item. Before init it is buffered; the recheck
     * under the lock keeps it from being added to a list a concurrent flush has just nulled.
     */
    void sendData(final GrootData grootData) {
        if (!mIsDisabled && grootData != null) {
                // until initialized, data is queued and sent in afterInitialized()
                if (!mIsManagerInited) {
                    synchronized (mInitLock) {
                        if (!mIsManagerInited) {
                            Assert.assertNotNull(mGrootDatas);
                            mGrootDatas.add(grootData);
                            return;
                        }
                    }
                }

                // After initialization each item is sent singly as message 1180, while the flush
                // sends the whole buffered collection under the same code.
                Presenter.getInst().sendModelMessage(1180, grootData);
        }
    }

    /**
     * Same flow as sendData, but for metrics, using the metrics buffer and message 1181.
     */
    void sendMetrics(GrootData grootData) {
        if (!mIsDisabled && grootData != null) {
            if (!mIsManagerInited) {
                synchronized (mInitLock) {
                    if (!mIsManagerInited) {
                        Assert.assertNotNull(mGrootMetrices);
                        mGrootMetrices.add(grootData);
                        return;
                    }
                }
            }

            Presenter.getInst().sendModelMessage(1181, grootData);
        }
    }

    /**
     * Each path ends in managerInitialized; the referrer path completes asynchronously in its
     * callback, so buffering continues until then. data must be a Bundle for PUSH and a String map
     * for URL, and a null source throws in the switch.
     */
    public void initAppStart(final VersionInfo versionInfo, final Source source, final Object data) {
        L.dTag(TAG, "onStart app start. Source: " + source + "; data: " + data);
        switch (source) {
            case DEFAULT:
                if (data instanceof AppStartData) {
                    initDefault(versionInfo, (AppStartData) data);
                } else {
                    initFromCpaProvider(versionInfo);
                }
                break;
            case PUSH:
                initFromPush((Bundle) data);
                break;
            case URL:
                // Unchecked cast: data must be a String-to-String map or null.
                initFromUrl(versionInfo, (Map<String, String>)data);
                break;
            case NOTIFICATION:
                initFromNotification();
                break;
        }

    }

    /**
     * Clears the CPA session id and stores direct/none placeholder attribution through the
     * six-argument AppStartData constructor.
     */
    private void setDefaultAppStartData() {
        CpaManager.getInstance().setTapstreamSessionId(null);
        GrootHelper.setAppStartData(
                new AppStartData("(direct)", "(direct)", "(none)", "(direct)", "(direct)", "(none)"));
    }

    private void initFromPush(Bundle data) {
        final String deliveryId;
        // Missing extras get placeholders: delivery id and pressed button become the string NULL,
        // message type becomes notifications.
        if (data.containsKey("delivery_id")) {
            deliveryId = data.getString("delivery_id");
        } else {
            deliveryId = "NULL";
        }

        final String messageType;
        if (data.containsKey("message_type")) {
            messageType = data.getString("message_type");
        } else {
            messageType = "notifications";
        }

        final String pressedButton;
        if (data.containsKey("pressed_button")) {
            pressedButton = data.getString("pressed_button");
        } else {
            pressedButton = "NULL";
        }

        String type = messageType;
        String source = "push";
        String content = pressedButton;
        String medium = "notifications";
        String campaign = deliveryId;

        // The same five values are passed for both the utm and the g groups of the ten-argument
        // constructor.
        GrootHelper.setAppStartData(new AppStartData(type, source, content, medium, campaign, type, source, content, medium, campaign));

        managerInitialized();
    }

    private void initFromUrl(VersionInfo versionInfo, Map<String, String> data) {
        // Null or empty parameters fall back to the referrer lookup rather than storing empty
        // attribution.
        if (data == null || data.isEmpty()) {
            initFromCpaProvider(versionInfo);
        } else {
            AppStartData appStartData = new AppStartData(data);
            GrootHelper.setAppStartData(appStartData);
            managerInitialized();
        }
    }

    private void initFromNotification() {
        final String messageType = "continuewatch";
        final String source = "push";

        // Fixed attribution for a start from a notification, built with the six-argument
        // constructor.
        AppStartData appStartData = new AppStartData(messageType, source, source, messageType, source, source);

        GrootHelper.setAppStartData(appStartData);
        managerInitialized();
    }

    /**
     * Non-null referrer data is stored, replacing the old only if it differs. With none, existing
     * attribution stays until its lifetime runs out and is then replaced by direct defaults;
     * initialization completes either way.
     */
    private void initDefault(final VersionInfo versionInfo, AppStartData data) {
        if (data != null) {
            GrootHelper.setAppStartData(data);
        } else {
            if (GrootHelper.isTimeToReset(versionInfo)) {
                setDefaultAppStartData();
            }
        }

        managerInitialized();
    }

    private void initFromCpaProvider(final VersionInfo versionInfo) {
        // initDefault runs when the referrer is delivered and handles a null result.
        CpaManager.getInstance().getReferer(versionInfo, new CpaProvider.OnRefererListener<AppStartData>() {

            @Override
            public void onReferer(final AppStartData data) {
                initDefault(versionInfo, data);
            }
        }, AppStartData.class);
    }

    private void managerInitialized() {
        afterInitialized();
    }

    /**
     * The flag is set under the lock before the flush, so a concurrent sender either buffered in
     * time or waits, then sees the flag and sends directly after the flush. Non-empty buffers go
     * to the Presenter whole, and both are then dropped; later calls do nothing.
     */
    private void afterInitialized() {
        if (!mIsManagerInited) {
            synchronized (mInitLock) {
                if (!mIsManagerInited) {
                    Assert.assertNotNull(mGrootDatas);
                    Assert.assertNotNull(mGrootMetrices);
                    mIsManagerInited = true;
                    if (!mGrootDatas.isEmpty()) {
                        Presenter.getInst().sendModelMessage(1180, mGrootDatas);
                    }
                    mGrootDatas = null;
                    if (!mGrootMetrices.isEmpty()) {
                        Presenter.getInst().sendModelMessage(1181, mGrootMetrices);
                    }
                    mGrootMetrices = null;
                }
            }
        }
    }

    public void addAbTest(String groupName, String groupValue) {
        mGrootAbTests.put(groupName, groupValue);
    }

    public JSONObject getAbTestsObject() {
        // Returns null rather than an empty object when no groups were added.
        return !mGrootAbTests.isEmpty() ? new JSONObject(mGrootAbTests) : null;
    }

    /**
     * Sends app_install once: the first-launch flag defaults to true and is cleared before
     * tracking, while forceTrackInstall sends it again regardless. versionInfo must be non-null
     * because subsite_id is read from it.
     */
    public void handleApplicationInstall(int userId, VersionInfo versionInfo, boolean forceTrackInstall) {
        final PreferencesManager pref = PreferencesManager.getInst();
        if (forceTrackInstall || pref.get("PREF_IS_FIRST_LAUNCH", true)) {
            pref.put("PREF_IS_FIRST_LAUNCH", false);
            GrootHelper.trackGroot(new GrootTrackData("app_install", userId, versionInfo.subsite_id));
        }
    }
}
