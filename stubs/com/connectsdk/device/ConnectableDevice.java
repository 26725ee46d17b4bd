// Stand-in for ConnectSDK's device.ConnectableDevice: a discovered device; discovery here finds none, so nothing makes one.
package com.connectsdk.device;

import com.connectsdk.service.DeviceService;

import java.util.Collection;

public abstract class ConnectableDevice {
    public abstract String getId();

    public abstract String getFriendlyName();

    public abstract String getModelName();

    public abstract String getModelNumber();

    public abstract Collection<DeviceService> getServices();

    public abstract boolean hasCapability(String capability);

    public abstract <T> T getCapability(Class<T> controllerClass);

    public abstract void addListener(ConnectableDeviceListener listener);

    public abstract void removeListener(ConnectableDeviceListener listener);

    public abstract void connect();

    public abstract boolean isConnected();

    public abstract void disconnect();

    public abstract void sendPairingKey(String pairingKey);
}
