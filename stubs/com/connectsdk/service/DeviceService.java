// Stand-in for ConnectSDK's service.DeviceService: a device's service; no device is found here, so nothing makes one.
package com.connectsdk.service;

public abstract class DeviceService {

    public enum PairingType {
        PIN_CODE
    }
}
