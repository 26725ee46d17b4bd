package com.galbero.logger.sysinfo;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

/**
 * Information about the host application versions.
 */
public class AppVersion {

    /**
     * Gets the version name of the host application.
     *
     * @param context The application context, must not be null.
     * @return The version name.
     */
    @Nullable
    public static String getVersionName(@NonNull Context context) {
        PackageManager pm = context.getPackageManager();
        String packageName = context.getPackageName();

        String versionName = null;
        try {
            // Flag 0 asks for no optional fields, since only the base version fields are read.
            PackageInfo packageInfo = pm.getPackageInfo(packageName, 0);
            versionName = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            /* can't do anything about this */
        }
        return versionName;
    }

    /**
     * Gets the version code of the host application.
     *
     * @param context The application context, must not be null.
     * @return The version code.
     */
    @Nullable
    public static Integer getVersionCode(@NonNull Context context) {
        PackageManager pm = context.getPackageManager();
        String packageName = context.getPackageName();

        Integer versionCode = null;
        try {
            PackageInfo packageInfo = pm.getPackageInfo(packageName, 0);
            // Boxed from int so that null can mean the lookup failed.
            versionCode = packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            /* can't do anything about this */
        }
        return versionCode;
    }
}
