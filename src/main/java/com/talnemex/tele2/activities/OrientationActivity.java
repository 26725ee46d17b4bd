/*
 * Locks orientation after the base onCreate has read the device type: phones stay in portrait,
 * other devices in either landscape direction as the sensor reports.
 */
package com.talnemex.tele2.activities;

import android.content.pm.ActivityInfo;
import android.os.Bundle;

public class OrientationActivity extends BaseDialogActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (isPhone()) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        }
    }
}
