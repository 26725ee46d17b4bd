/*
 * Produces a device identifier and keeps it in PreferencesManager. getDeviceId first reads a
 * stored value chosen by its flags. Only when none is found and comigo is false does it build a
 * new one from the advertising id and Build.SERIAL, falling back to a token from BaseRequester,
 * and it stores a non-empty result under PREF_DEVICE_ID_NO_MAC. The PREF_DEVICE_ID key is only
 * read and removed by the two Old methods.
 */
package ru.valvonex.framework.utils;

import android.content.Context;
import android.os.Build;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;

import ru.valvonex.framework.model.PreferencesManager;
import ru.valvonex.framework.model.api.BaseRequester;
import ru.valvonex.framework.model.value.VerimatrixToken;

public class VerimatrixUtils {

    private static final String TEXT_NULL_CONSTANT = "null";
    private static final String BUILD_SERIAL_UNKNOWN = "unknown";
    private static final String DEFAULT_UNDEFINED_ANDROID_ID = "android_id";

    public static String getDeviceId(Context context, int appVersion, boolean createdAndGivenByPlatform, boolean comigo) {
        // With comigo true, a missing stored id yields null because nothing is generated for that
        // case. With createdAndGivenByPlatform true and comigo false, the stored lookup always
        // returns null, so an id is generated and written on every call.
        String deviceId = getStoredDeviceId(createdAndGivenByPlatform, comigo);
        if (deviceId == null
                && !comigo) {
            deviceId = generateDeviceId(context, appVersion);
            // A null or empty result (no network, no usable source) is not stored, so the next
            // call tries again.
            if (!TextUtils.isEmpty(deviceId)) {
                PreferencesManager.getInst().put("PREF_DEVICE_ID_NO_MAC", deviceId);
            }
        }

        return deviceId;
    }

    public static String getDeviceIdOld() {
        return PreferencesManager.getInst().get("PREF_DEVICE_ID", null);
    }

    public static void removeDeviceIdOld() {
        PreferencesManager.getInst().remove("PREF_DEVICE_ID");
    }

    public static String getDeviceId(Context context, int appVersion, boolean createdAndGivenByPlatform) {
        return getDeviceId(context, appVersion, createdAndGivenByPlatform, false);
    }

    public static String getDeviceId(Context context, int appVersion) {
        return getDeviceId(context, appVersion, false);
    }

    public static String getStoredDeviceId() {
        return getStoredDeviceId(false, false);
    }

    @Nullable
    private static String getStoredDeviceId(boolean createdAndGivenByPlatform, boolean comigo) {
        final String deviceId;
        // comigo takes precedence over createdAndGivenByPlatform when both are true.
        if (comigo) {
            deviceId = PreferencesManager.getInst().get("PREF_COMIGO_DEVICE_ID", null);
        } else if (createdAndGivenByPlatform) {
            deviceId = null;
        } else {
            deviceId = PreferencesManager.getInst().get("PREF_DEVICE_ID_NO_MAC", null);
        }
        return deviceId;
    }

    private static String generateDeviceId(Context context, int appVersion) {
        String deviceId = null;
        // Without a network connection the method returns null without trying any source.
        if (NetworkUtils.isNetworkConnected(context)) {

            final StringBuilder parametersSb = new StringBuilder();

            try {
                final String advertisingId = AdvertisingIdClient.getAdvertisingIdInfo(context).getId();
                if (advertisingId != null) {
                    parametersSb.append(advertisingId);
                }
            } catch (Exception e) {
                // Any failure here, including the exception the library throws when called on the
                // main thread, is logged and the advertising id is simply left out.
                L.e(e);
            }

            // The serial is appended only when it is non-empty and not the text unknown or null in
            // any letter case; e.g. advertising id abc and serial XYZ give abcXYZ.
            if (!TextUtils.isEmpty(Build.SERIAL)
                    && !BUILD_SERIAL_UNKNOWN.equalsIgnoreCase(Build.SERIAL)
                    && !TEXT_NULL_CONSTANT.equalsIgnoreCase(Build.SERIAL)) {
                parametersSb.append(Build.SERIAL);
            }

            if (!TextUtils.isEmpty(DEFAULT_UNDEFINED_ANDROID_ID)
                    && !DEFAULT_UNDEFINED_ANDROID_ID.equalsIgnoreCase(DEFAULT_UNDEFINED_ANDROID_ID)
                    && !TEXT_NULL_CONSTANT.equalsIgnoreCase(DEFAULT_UNDEFINED_ANDROID_ID)) {
                parametersSb.append(DEFAULT_UNDEFINED_ANDROID_ID);
            }

            // The token is requested only when neither device source added anything.
            if (parametersSb.length() == 0) {
                final VerimatrixToken verimatrixToken = BaseRequester.getVerimatrixToken(appVersion);
                if (verimatrixToken != null) {
                    parametersSb.append(verimatrixToken.token);
                }
            }
            // If the token was also unavailable, the builder stays empty and null is returned.
            if (parametersSb.length() != 0) {
                deviceId = parametersSb.toString();
            }
        }
        return deviceId;
    }
}
