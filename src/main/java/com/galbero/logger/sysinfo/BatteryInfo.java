package com.galbero.logger.sysinfo;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

/**
 * Information about the current device battery.
 */
public class BatteryInfo {

    /**
     * Returns the battery level in the range of 0 to 1, 0 - no charge, 1 - fully charged.
     *
     * @param context The application context, must not be null.
     * @return The battery level.
     */
    @Nullable
    public static Float getBatteryLevel(@NonNull Context context) {
        IntentFilter filter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
        // A null receiver returns the current sticky battery broadcast without registering
        // anything, so nothing needs unregistering.
        Intent batteryIntent = context.registerReceiver(null, filter);
        if (batteryIntent != null) {
            int level = batteryIntent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
            int scale = batteryIntent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
            // Level is relative to scale, e.g. level 45 with scale 100 gives 0.45.
            return ((float) level / (float) scale);
        }
        return null;
    }
}
