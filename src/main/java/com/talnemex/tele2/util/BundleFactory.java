package com.talnemex.tele2.util;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;

import com.talnemex.tele2.BuildConfig;
import com.talnemex.tele2.R;

/**
 * The extras every log entry carries: the user's msisdn and install id, the app and the device.
 */
public final class BundleFactory {

    private BundleFactory() {
    }

    @NonNull
    public static Bundle create(@NonNull Context context) {
        final Bundle extras = new Bundle();
        extras.putString("msisdn", AppPreferences.getMsisdn(context));
        extras.putString("iid", AppPreferences.getInstallId(context));
        extras.putString("app_version", BuildConfig.VERSION_NAME);
        extras.putString("device_type", context.getString(R.string.bradbury_device_id));
        extras.putString("device", DeviceUtils.getDeviceName());
        extras.putString("os_version", Build.VERSION.RELEASE);
        return extras;
    }

    /**
     * The same extras, built again after the stored user changed.
     */
    @NonNull
    public static Bundle createExtras(@NonNull Context context) {
        return create(context);
    }
}
