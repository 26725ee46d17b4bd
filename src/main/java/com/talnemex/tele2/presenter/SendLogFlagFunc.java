/*
 * Takes a fetched device config and asks the repository to store the opposite send-log value for
 * the current render name, returning the repository's result.
 */
package com.talnemex.tele2.presenter;

import com.talnemex.tele2.models.bradbury.DeviceConfig;
import com.talnemex.tele2.util.AppPreferences;

import rx.functions.Func1;

final class SendLogFlagFunc implements Func1{
    private final DeviceConfigPresenter presenter;

    private SendLogFlagFunc(DeviceConfigPresenter presenter) {
        this.presenter = presenter;
    }

    public static Func1 create(DeviceConfigPresenter presenter) {
        return new SendLogFlagFunc(presenter);
    }

    @Override
    public Object call(Object ovo) {
        final DeviceConfig deviceConfig = (DeviceConfig) ovo;
        final String appName = AppPreferences.getRenderName(presenter.appContext);
        // Inverts the current flag; a missing config counts as not sending, so the new value is
        // true.
        final boolean sendLogFlag = deviceConfig == null || !deviceConfig.getSendLog();

        return presenter.repository.updateDeviceConfig(appName, sendLogFlag);
    }
}
