/*
 * Maps the UserRepository emitted by DeviceConfigPresenter to the device config fetched for the
 * render name stored in preferences, which it reads through the presenter's application context.
 */
package com.talnemex.tele2.presenter;

import com.talnemex.tele2.repository.UserRepository;
import com.talnemex.tele2.util.AppPreferences;

import rx.functions.Func1;

final class DeviceConfigRequestFunc implements Func1 {
    private final DeviceConfigPresenter presenter;

    private DeviceConfigRequestFunc(DeviceConfigPresenter config) {
        this.presenter = config;
    }

    public static Func1 create(DeviceConfigPresenter presenter) {
        return new DeviceConfigRequestFunc(presenter);
    }

    @Override
    public Object call(Object repository) {
        return ((UserRepository) repository).getDeviceConfig2(AppPreferences.getRenderName(presenter.appContext));
    }
}
