package com.talnemex.tele2.util;

import android.os.Build;

public class DeviceUtils {

    /**
     * @return device and model joined by an underscore
     */
    public static String getDeviceName(){
        // Example: device "abc" and model "X 1" give "abc_X 1".
        return Build.DEVICE.concat("_").concat(Build.MODEL);
    }
}
