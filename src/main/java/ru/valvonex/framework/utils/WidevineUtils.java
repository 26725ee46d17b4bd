/*
 * Helpers for Widevine DRM on Android: a version gate, a lazily created process-wide
 * DrmManagerClient that logs its info and error events, a capability check built on that client,
 * and a mapping of the security level property to an enum. isSupported(Context) goes through
 * checkAndroidVersion and getDrmManagerClient, then asks the client whether it can handle the .wvm
 * extension with the video/wvm MIME type. The client lives in a static volatile field guarded by
 * mDrmLock.
 */
package ru.valvonex.framework.utils;

import android.annotation.TargetApi;
import android.content.Context;
import android.drm.DrmErrorEvent;
import android.drm.DrmInfoEvent;
import android.drm.DrmManagerClient;
import android.os.Build;
import android.text.TextUtils;

import com.google.android.exoplayer.drm.d;

import junit.framework.Assert;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class WidevineUtils {
    public static final String WIDEVINE_MIMETYPE = "video/wvm";
    public static final String WIDEVINE_EXTENSION = ".wvm";
    public static final String WIDEVINE_SCHEME = "widevine://";
    private static final String PROPERTY_NAME_SECURITY_LEVEL = "securityLevel";
    private static final String PROPERTY_VALUE_SECURITY_LEVEL_1 = "L1";
    private static final String PROPERTY_VALUE_SECURITY_LEVEL_3 = "L3";
    private static final String PROPERTY_VALUE_SECURITY_LEVEL_4 = "L4";

    private static final Object mDrmLock = new Object();
    private static volatile DrmManagerClient mDrmManagerClient = null;

    /**
     * The range from HONEYCOMB to LOLLIPOP_MR1 is inclusive, so an SDK level above LOLLIPOP_MR1
     * returns false and the methods here that check it report no support.
     */
    public static boolean checkAndroidVersion() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB && Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP_MR1;
    }

    /**
     * Returns a singleton {@link DrmManagerClient} instance for the specified context. The instance
     * doesn't hold strong reference to the context.
     *
     * @param context Any {@link Context} instance. Only the application context will have strong
     *                reference from the returned {@link DrmManagerClient}.
     * @return A {@link DrmManagerClient}. Null if the platform version is not supported.
     */
    public static DrmManagerClient getDrmManagerClient(Context context) {
        // A null context fails here with a JUnit assertion error rather than later.
        Assert.assertNotNull(context);
        DrmManagerClient drmManagerClient = null;
        if (checkAndroidVersion()) {
            // Double-checked locking: the unsynchronized read keeps the common path lock-free, the
            // second read under mDrmLock stops two threads from both creating a client, and the
            // volatile field makes the new instance visible to other threads.
            if (mDrmManagerClient == null) {
                synchronized (mDrmLock) {
                    if (mDrmManagerClient == null) {
                        // The application context is passed so the singleton does not keep an
                        // activity alive.
                        mDrmManagerClient = new DrmManagerClient(context.getApplicationContext());
                        mDrmManagerClient.setOnInfoListener(new DrmManagerClient.OnInfoListener() {
                            @Override
                            public void onInfo(DrmManagerClient client, DrmInfoEvent event) {
                                L.dTag("WVM", new Object[]{"Info Message: " + event.getMessage() + " Type: " + event.getType()});
                            }
                        });
                        mDrmManagerClient.setOnErrorListener(new DrmManagerClient.OnErrorListener() {
                            @Override
                            public void onError(DrmManagerClient client, DrmErrorEvent event) {
                                L.dTag("WVM", new Object[]{"Error Message: " + event.getMessage() + " Type: " + event.getType()});
                            }
                        });
                    }
                }
            }
            drmManagerClient = mDrmManagerClient;
        }
        // On an unsupported SDK level the result is null.
        return drmManagerClient;
    }

    /**
     * Checks that the running device supports Widevine playback.
     *
     * @return True if the device supports Widevine playback. Otherwise - false.
     */
    public static boolean isSupported(Context context) {
        boolean isSupported = false;
        if (checkAndroidVersion()) {
            DrmManagerClient drmManagerClient = getDrmManagerClient(context);
            if (drmManagerClient != null) {
                isSupported = isSupported(drmManagerClient);
            }
        }
        return isSupported;
    }


    /**
     * Checks that the running device supports Widevine playback.
     *
     * @return True if the device supports Widevine playback. Otherwise - false.
     */
    public static boolean isSupported(DrmManagerClient drmManagerClient) {
        Assert.assertNotNull(drmManagerClient);
        // Asks the platform DRM framework whether a plug-in accepts the .wvm extension together
        // with the video/wvm MIME type.
        return drmManagerClient.canHandle(WIDEVINE_EXTENSION, WIDEVINE_MIMETYPE);
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    public static SecurityLevel getSecurityLevel(d widevineMediaDrm) {
        // The result stays UNKNWON when the value returned by b is empty or matches none of the
        // tokens.
        SecurityLevel result = SecurityLevel.UNKNWON;
        final String securityLevel = widevineMediaDrm.b(PROPERTY_NAME_SECURITY_LEVEL);
        if (!TextUtils.isEmpty(securityLevel)) {
            final SecurityLevel[] values = SecurityLevel.values();
            // Matching is exact and case-sensitive: L3 maps to LEVEL_3, while l3 stays UNKNWON.
            // UNKNWON has a null Token, which TextUtils.equals never matches against a non-empty
            // string.
            for (SecurityLevel securityLevelValue : values) {
                if (TextUtils.equals(securityLevel, securityLevelValue.Token)) {
                    result = securityLevelValue;
                    break;
                }
            }
        }
        return result;
    }

    /**
     * Token holds the property text that each level corresponds to.
     */
    public enum SecurityLevel {
        UNKNWON, LEVEL_1(PROPERTY_VALUE_SECURITY_LEVEL_1), LEVEL_3(PROPERTY_VALUE_SECURITY_LEVEL_3), LEVEL_4(PROPERTY_VALUE_SECURITY_LEVEL_4);
        public final String Token;

        /**
         * UNKNWON uses this constructor, so its Token is null.
         */
        SecurityLevel() {
            this(null);
        }

        SecurityLevel(String token) {
            this.Token = token;
        }
    }
}
