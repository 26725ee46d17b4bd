// Stand-in for ConnectSDK's device.ConnectableDeviceStore: remembers no devices.
package com.connectsdk.device;

public final class ConnectableDeviceStore {
    /**
     * Forgets all stored devices; there are none.
     */
    public void removeAll() {
    }
}
