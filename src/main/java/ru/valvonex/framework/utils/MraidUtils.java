/*
 * Formats a JavaScript statement declaring a parameters object with the ad's order and campaign
 * ids and the device uid, and decides through needMraid whether MRAID is used. setMraidSupported
 * sets the static switch that needMraid reads.
 */
package ru.valvonex.framework.utils;

import android.os.Build;

import ru.valvonex.framework.media.remoteplayer.RemoteDeviceController;
import ru.valvonex.framework.model.value.Adv;
import ru.valvonex.framework.model.value.VersionInfo;

public class MraidUtils {
    private static final String INJECT_JAVASCRIPT = "var IVI_creativeparams = {useMraidOpenForTrackingClicks: \"true\",order_id: \"%1$s\", campaign_id: \"%2$s\", uid: \"%3$s\"}";
    private static final String CPU_ABI_X86 = "x86".toLowerCase();
    private static boolean isMraidSupported = true;

    public static String createScript(Adv adv) {
        return String.format(INJECT_JAVASCRIPT, adv.order_id, adv.campaign_id, BaseUtils.getUid());
    }

    /**
     * True only when the switch is on, no remote device is connected, the API level is at least 14
     * and versionInfo is non-null with enable_mraid set; a null versionInfo gives false.
     */
    public static boolean needMraid(VersionInfo versionInfo) {
        return isMraidSupported && !RemoteDeviceController.INSTANCE.hasConnectedDevice() && (Build.VERSION.SDK_INT >= 14) && (versionInfo != null && versionInfo.enable_mraid);
    }

    public static void setMraidSupported(boolean mraidSupported) {
        isMraidSupported = mraidSupported;
    }
}
