package com.talnemex.tele2.models.app;

/**
 * Plain holder for four strings: the device, its Android version, its model and the app version.
 * Each has its own getter and setter and stays null until set.
 */
public class DeviceInfo {
    private String mDevice;
    private String mAndroidVersion;
    private String mModel;
    private String mAppVersion;

    public DeviceInfo() {
    }

    public String getAppVersion() {
        return mAppVersion;
    }

    public void setAppVersion(String appVersion) {
        mAppVersion = appVersion;
    }

    public String getDevice() {
        return mDevice;
    }

    public void setDevice(String device) {
        mDevice = device;
    }

    public String getAndroidVersion() {
        return mAndroidVersion;
    }

    public void setAndroidVersion(String androidVersion) {
        mAndroidVersion = androidVersion;
    }

    public String getModel() {
        return mModel;
    }

    public void setModel(String model) {
        mModel = model;
    }
}
