package com.galbero.logger.sysinfo;

import android.content.Context;
import android.net.ConnectivityManager;
import android.support.annotation.NonNull;
import android.telephony.TelephonyManager;

import ru.valvonex.framework.utils.NetworkUtils;

/**
 * Information about the current network connection.
 */
public class NetworkInfo2 {

    /**
     * Returns the connection type: 0 - not connected, 1 - 2G, 2 - 3G, 3 - 4G, 4 - mobile of an
     * unknown generation, 5 - Wi-Fi, 6 - WiMAX, 7 - Ethernet.
     *
     * @param context The application context, must not be null.
     * @return The connection type id.
     */
    public static int getNetworkType(@NonNull Context context) {
        switch (NetworkUtils.getNetworkType(context)) {
            case -1:
                return 0;
            case ConnectivityManager.TYPE_WIFI:
                return 5;
            case ConnectivityManager.TYPE_WIMAX:
                return 6;
            case ConnectivityManager.TYPE_ETHERNET:
                return 7;
            case ConnectivityManager.TYPE_MOBILE:
                return getMobileGeneration(context);
            default:
                return -2;
        }
    }

    private static int getMobileGeneration(@NonNull Context context) {
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (telephonyManager == null) {
            return 4;
        }
        try {
            String generation = NetworkUtils.NETWORK_TYPE.get(telephonyManager.getNetworkType(), "");
            switch (generation) {
                case "2G": return 1;
                case "3G": return 2;
                case "4G": return 3;
                default: return 4;
            }
        } catch (SecurityException ignore) {
            return 4;
        }
    }
}
