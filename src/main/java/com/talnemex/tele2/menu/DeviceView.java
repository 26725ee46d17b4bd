/*
 * Declares callbacks for a device screen, including updateDevice, which passes a string id with
 * its DeviceInfo.
 */
package com.talnemex.tele2.menu;

import com.talnemex.tele2.models.app.DeviceInfo;

public interface DeviceView {

    void showOption(String itemCode);

    void onDeviceClick();

    void onDeviceChanged();

    void updateDevice(String id, DeviceInfo device);

    void onDone();
}
