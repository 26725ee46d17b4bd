/*
 * Reports cast analytics events through GrootHelper as a device-events listener. The first device
 * discovery in the whole process sends one "cast_available" event. Each connection change sends
 * "cast_on" with the device name, or "cast_off" when no device is connected. Every event carries
 * the app version and subsite id fixed when the instance is built.
 */
package ru.valvonex.framework.model;

import com.connectsdk.device.ConnectableDevice;

import java.util.concurrent.atomic.AtomicBoolean;

import ru.valvonex.framework.media.remoteplayer.RemoteDevice;
import ru.valvonex.framework.media.remoteplayer.RemoteDeviceController;
import ru.valvonex.framework.model.groot.GrootCastData;
import ru.valvonex.framework.model.groot.GrootHelper;
import ru.valvonex.framework.model.groot.GrootTrackData;

public class GrootCastAvailableTracker implements RemoteDeviceController.OnDeviceEventsListener {
    /**
     * Static, so "cast_available" goes out at most once per process across all tracker instances;
     * compareAndSet lets only the first caller through even when several threads report devices at
     * once.
     */
    private static final AtomicBoolean sCastAvailableEventTracked = new AtomicBoolean(false);

    private final int mAppVersion;
    private final int mSubsiteId;

    public GrootCastAvailableTracker(int appVersion, int subsiteId) {
        mAppVersion = appVersion;
        mSubsiteId = subsiteId;
    }

    @Override
    public void onDeviceAdded(ConnectableDevice device) {
        if (sCastAvailableEventTracked.compareAndSet(false, true)) {
            GrootHelper.trackGroot(new GrootTrackData("cast_available", mAppVersion, mSubsiteId));
        }
    }

    @Override
    public void onDeviceRemoved(ConnectableDevice device) {

    }

    @Override
    public void onDeviceConnected(RemoteDevice lastSelectedDevice, RemoteDevice connectedDevice) {
        // A null connected device is treated as a disconnect.
        if (connectedDevice != null) {
            GrootHelper.trackGroot(new GrootCastData("cast_on", mAppVersion, mSubsiteId, connectedDevice.getDeviceName()));
        } else {
            GrootHelper.trackGroot(new GrootTrackData("cast_off", mAppVersion, mSubsiteId));
        }
    }
}
