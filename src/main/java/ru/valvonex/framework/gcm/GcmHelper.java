/*
 * Starts push token registration and keeps its results in PreferencesManager. Both register
 * variants start GcmTokenRefreshService only when the Play Services check returns 0. The second
 * variant also passes a sender id, which the service saves through putSenderId before it fetches a
 * token. On later runs the service reads the id back with getSenderId and stores the token with
 * putToken, which getToken exposes to callers.
 */
package ru.valvonex.framework.gcm;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;

import com.google.android.gms.common.GooglePlayServicesUtil;

import ru.valvonex.framework.model.PreferencesManager;

public class GcmHelper {

    /**
     * These are the same strings as the GcmConstants keys, so the service's sender id extra and
     * these preference entries line up.
     */
    private static final String KEY_GCM_TOKEN = "C2DM_TOKEN_NEW";
    private static final String KEY_GCM_SENDER_ID = "GCM_SENDER_ID";

    public static boolean isGcmSupported() {
        return Build.VERSION.SDK_INT >= 8;
    }

    public static void register(final Context context) {
        final int checkResult = GooglePlayServicesUtil.isGooglePlayServicesAvailable(context);
        if (checkResult == 0) { // ConnectionResult.SUCCESS
            final Intent intent = new Intent(context, GcmTokenRefreshService.class);
            context.startService(intent);
        }
    }

    public static void register(final Context context, final String gcmSenderId) {
        final int checkResult = GooglePlayServicesUtil.isGooglePlayServicesAvailable(context);
        if (checkResult == 0) { // ConnectionResult.SUCCESS
            final Intent intent = new Intent(context, GcmTokenRefreshService.class)
                    .putExtra(KEY_GCM_SENDER_ID, gcmSenderId);
            context.startService(intent);
        }
    }

    static String getSenderId() {
        return PreferencesManager.getInst().get(KEY_GCM_SENDER_ID, "");
    }

    /**
     * A null or empty id removes the stored entry instead of storing it, so getSenderId then falls
     * back to its default.
     */
    static void putSenderId(final String senderId) {
        if (!TextUtils.isEmpty(senderId)) {
            PreferencesManager.getInst().put(KEY_GCM_SENDER_ID, senderId);
        } else {
            PreferencesManager.getInst().remove(KEY_GCM_SENDER_ID);
        }
    }

    public static String getToken() {
        return PreferencesManager.getInst().get(KEY_GCM_TOKEN, "");
    }

    /**
     * A null or empty token removes the stored entry, so a failed fetch that yields no token
     * clears the old one.
     */
    public static void putToken(final String token) {
        if (!TextUtils.isEmpty(token)) {
            PreferencesManager.getInst().put(KEY_GCM_TOKEN, token);
        } else {
            PreferencesManager.getInst().remove(KEY_GCM_TOKEN);
        }
    }

    private static final String KEY_PUSH_ENABLED = "PUSH_ENABLED";

    /**
     * Push is on by default until setPushEnabled stores false.
     */
    public static boolean isPushEnabled() {
        return PreferencesManager.getInst().get(KEY_PUSH_ENABLED, true);
    }

    public static void setPushEnabled(boolean isEnabled) {
        PreferencesManager.getInst().put(KEY_PUSH_ENABLED, isEnabled);
    }
}
