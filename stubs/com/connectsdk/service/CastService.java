// Stand-in for ConnectSDK's service.CastService: the Cast service of a device; no device is found here, so nothing makes one.
package com.connectsdk.service;

public abstract class CastService extends DeviceService {
    public abstract String getServiceName();
}
