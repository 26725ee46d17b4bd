/*
 * Acquires Widevine rights through the platform DrmManagerClient and turns the asynchronous
 * outcome into a synchronous PlayerError. initDrm installs info and error listeners and sends a
 * rights-acquisition request built by acquireRights. It then blocks the calling thread on a
 * one-shot latch for up to five seconds. The listeners record the outcome in two volatile fields
 * and release the latch.
 */
package ru.valvonex.framework.media.drm;

import android.annotation.TargetApi;
import android.content.Context;
import android.drm.DrmErrorEvent;
import android.drm.DrmInfoEvent;
import android.drm.DrmInfoRequest;
import android.drm.DrmManagerClient;
import android.util.Log;
import android.util.SparseArray;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import ru.valvonex.framework.media.PlayerError;
import ru.valvonex.framework.media.base.WidevineDrmError;
import ru.valvonex.framework.utils.L;
import ru.valvonex.framework.utils.WidevineUtils;

@TargetApi(android.os.Build.VERSION_CODES.HONEYCOMB)
public class WidevineDrmInitializer implements DrmInitializer {
    private static final String KEY_SERVER = "WVDRMServerKey";
    private static final String KEY_PORTAL = "WVPortalKey";
    private static final String KEY_ASSET_URI = "WVAssetURIKey";
    private static final String KEY_DEVICE_ID = "WVDeviceIDKey";
    private static final String KEY_USER_DATA = "WVCAUserDataKey";

    private static final String EVENT_TYPE_UNKNOWN = "(UNKNOWN)";

    /**
     * Upper bound, in milliseconds, for the latch wait in initDrm.
     */
    private static final long WAIT_TIME = 5000; // 5 seconds

    /**
     * Maps event type codes to readable names for logging only; codes not listed are printed as
     * (UNKNOWN).
     */
    private static final SparseArray<String> INFO_EVENT_TYPE_NAMES = new SparseArray<String>() {
        {
            put(DrmInfoEvent.TYPE_ACCOUNT_ALREADY_REGISTERED, "TYPE_ACCOUNT_ALREADY_REGISTERED");
            put(DrmInfoEvent.TYPE_ALREADY_REGISTERED_BY_ANOTHER_ACCOUNT, "TYPE_ALREADY_REGISTERED_BY_ANOTHER_ACCOUNT");
            put(DrmInfoEvent.TYPE_REMOVE_RIGHTS, "TYPE_REMOVE_RIGHTS");
            put(DrmInfoEvent.TYPE_RIGHTS_INSTALLED, "TYPE_RIGHTS_INSTALLED");
            put(DrmInfoEvent.TYPE_WAIT_FOR_RIGHTS, "TYPE_WAIT_FOR_RIGHTS");
        }
    };

    private static final SparseArray<String> ERROR_EVENT_TYPE_NAMES = new SparseArray<String>() {
        {
            put(DrmErrorEvent.TYPE_ACQUIRE_DRM_INFO_FAILED, "TYPE_ACQUIRE_DRM_INFO_FAILED");
            put(DrmErrorEvent.TYPE_NO_INTERNET_CONNECTION, "TYPE_NO_INTERNET_CONNECTION");
            put(DrmErrorEvent.TYPE_NOT_SUPPORTED, "TYPE_NOT_SUPPORTED");
            put(DrmErrorEvent.TYPE_OUT_OF_MEMORY, "TYPE_OUT_OF_MEMORY");
            put(DrmErrorEvent.TYPE_PROCESS_DRM_INFO_FAILED, "TYPE_PROCESS_DRM_INFO_FAILED");
            put(DrmErrorEvent.TYPE_REMOVE_ALL_RIGHTS_FAILED, "TYPE_REMOVE_ALL_RIGHTS_FAILED");
            put(DrmErrorEvent.TYPE_RIGHTS_NOT_INSTALLED, "TYPE_RIGHTS_NOT_INSTALLED");
            put(DrmErrorEvent.TYPE_RIGHTS_RENEWAL_NOT_ALLOWED, "TYPE_RIGHTS_RENEWAL_NOT_ALLOWED");
        }
    };

    private final Context mContext;
    private final int mAppVersion;
    private final int mContentId;

    /**
     * Written by the listener callbacks and read after the wait, hence volatile. They live on the
     * instance, so initDrm resets them before each attempt.
     */
    private volatile boolean mIsSuccessful;
    /**
     * 0 means no error event arrived; otherwise this holds the type of the last DrmErrorEvent.
     */
    private volatile int mErrorType;

    public WidevineDrmInitializer(Context context, int appVersion, int contentId) {
        mContext = context;

        mAppVersion = appVersion;
        mContentId = contentId;
    }

    @Override
    public PlayerError initDrm(int appVersion, String session, String url, String deviceId) {
        L.dTag("WVM", new Object[]{"Initing drm for ", url});

        PlayerError result = null;

        final DrmManagerClient client = WidevineUtils.getDrmManagerClient(mContext);
        // A missing client, or one without Widevine support, yields NOT_SUPPORTED without sending
        // any request.
        if (client != null && WidevineUtils.isSupported(client)) {
            mIsSuccessful = false;
            mErrorType = 0;

            // A count of one suffices: the first rights-installed or error event releases the
            // waiter, and later events only update the fields.
            final CountDownLatch latch = new CountDownLatch(1);
            client.setOnInfoListener(new DrmManagerClient.OnInfoListener() {
                @Override
                public void onInfo(DrmManagerClient client, DrmInfoEvent event) {
                    int type = event.getType();

                    String eventTypeName = INFO_EVENT_TYPE_NAMES.get(type);
                    Log.i("WVM", String.format("onInfo -> %s, %s",
                            eventTypeName != null ? eventTypeName : EVENT_TYPE_UNKNOWN,
                            event.getMessage()));

                    // Other info events are logged but neither succeed nor release the latch, so
                    // the wait continues.
                    if (type == DrmInfoEvent.TYPE_RIGHTS_INSTALLED) {
                        mIsSuccessful = true;

                        latch.countDown();
                    }
                }
            });

            client.setOnErrorListener(new DrmManagerClient.OnErrorListener() {
                @Override
                public void onError(DrmManagerClient client, DrmErrorEvent event) {
                    int type = event.getType();

                    String eventTypeName = ERROR_EVENT_TYPE_NAMES.get(type);
                    Log.e("WVM", String.format("onError -> %s, %s",
                            eventTypeName != null ? eventTypeName : EVENT_TYPE_UNKNOWN,
                            event.getMessage()));

                    // Any error event ends the wait, and its type is reported as the failure
                    // reason.
                    mErrorType = type;
                    latch.countDown();
                }
            });

            try {
                // The listeners are set before the request so they are in place for events about
                // it; this uses the constructor's app version and content id.
                final int status = acquireRights(client, mAppVersion, mContentId, url, deviceId, session);
                if (status == DrmManagerClient.ERROR_NONE) {
                    try {
                        // The boolean from await is ignored. After a timeout neither field is set,
                        // so the result falls through to CommonDrmError.UNKNOWN below.
                        latch.await(WAIT_TIME, TimeUnit.MILLISECONDS);
                    } catch (InterruptedException e) {
                        // Interrupted while waiting: success if rights were installed, timeout otherwise
                        result = mIsSuccessful ? null : WidevineDrmError.TIMEOUT;
                        return result;
                    }

                    // Success is checked first, so once rights are installed an error recorded
                    // afterwards does not turn the result into a failure.
                    if (mIsSuccessful) {
                        result = null;
                    } else if (mErrorType != 0) {
                        result = new WidevineDrmError(WidevineDrmError.TYPE_RIGHTS_INSTALL_FAILED, mErrorType);
                    } else {
                        result = CommonDrmError.UNKNOWN;
                    }
                } else {
                    // A status other than ERROR_NONE means the request itself was rejected, so
                    // there is no wait and the status code goes into the error.
                    result = new WidevineDrmError(CommonDrmError.TYPE_INIT_FAILED, status);
                }
            } finally {
                // Runs on every exit, including the early return after an interrupt, so the client
                // keeps no listeners tied to this call's latch.
                client.setOnInfoListener(null);
                client.setOnErrorListener(null);
            }
        } else {
            result = CommonDrmError.NOT_SUPPORTED;
        }

        return result;
    }

    private int acquireRights(final DrmManagerClient client, final int appVersion,
                              final int contentId, final String portalUrl,
                              final String deviceId, final String session) {
        // Joins session, content id and app version with semicolons; for example, session abc,
        // content 42 and version 7 give "abc;42;7".
        final String optData = session + ";" + contentId + ";" + appVersion;
        L.dTag("WVM", new Object[]{"OptData: ", optData});

        // The request targets the video/wvm MIME type and carries the server, portal, asset URI,
        // device id and user-data keys defined above.
        final DrmInfoRequest acquireRightsRequest = new DrmInfoRequest(DrmInfoRequest.TYPE_RIGHTS_ACQUISITION_INFO, "video/wvm");

        acquireRightsRequest.put(KEY_SERVER, "https://drm.example/getemms/");
        acquireRightsRequest.put(KEY_PORTAL, "YOUR_PORTAL_ID");
        acquireRightsRequest.put(KEY_ASSET_URI, portalUrl);
        acquireRightsRequest.put(KEY_DEVICE_ID, deviceId);
        acquireRightsRequest.put(KEY_USER_DATA, optData);

        // Returns only the synchronous request status; the actual outcome arrives later through
        // the listeners.
        return client.acquireRights(acquireRightsRequest);
    }
}
