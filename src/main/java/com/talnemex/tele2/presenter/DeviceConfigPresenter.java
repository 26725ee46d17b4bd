/*
 * Shows and toggles a send-log setting taken from the device config. onPrevClick only fetches the
 * current config, while onClick fetches it and then writes back the opposite send-log value. Both
 * routes end in DeviceConfigSubscriber, which enables the view only when the resulting config says
 * logs are sent and disables it on error.
 */
package com.talnemex.tele2.presenter;

import android.content.Context;
import android.support.annotation.CheckResult;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.talnemex.tele2.menu.PlayerControlView;
import com.talnemex.tele2.models.bradbury.DeviceConfig;
import com.talnemex.tele2.repository.UserRepository;
import com.talnemex.tele2.util.CrashReportingSubscriber;

import rx.Observable;

public class DeviceConfigPresenter extends BasePresenter implements PlayerControlView.PlayerControlListener {

    @NonNull
    final Context appContext;
    @NonNull
    final UserRepository repository;

    @NonNull
    private final PlayerControlView.PlayerStateView view;

    public DeviceConfigPresenter(@NonNull final Context context, @NonNull final UserRepository repository,
                                 @NonNull final PlayerControlView.PlayerStateView view) {
        // Stores the application context, which the request functions in this package read to get
        // the render name.
        this.appContext = context.getApplicationContext();
        this.repository = repository;
        this.view = view;
    }

    @Override
    public void onPrevClick() {
        super.onPrevClick();
        view.onDone();
        subscribe(requestDeviceConfig(), new DeviceConfigSubscriber());
    }

    @Override
    public void onClick() {
        view.onDone();
        subscribe(requestDeviceConfigWithLogFlag(), new DeviceConfigSubscriber());
    }

    @CheckResult
    @NonNull
    private Observable<DeviceConfig> requestDeviceConfig() {
        return Observable.just(repository).map(DeviceConfigRequestFunc.create(this));
    }

    @CheckResult
    @NonNull
    private Observable<DeviceConfig> requestDeviceConfigWithLogFlag() {
        // The second map receives the fetched config and returns whatever updateDeviceConfig gives
        // back, so the subscriber sees the updated config.
        return requestDeviceConfig()
                .map(SendLogFlagFunc.create(this));
    }

    private class DeviceConfigSubscriber extends CrashReportingSubscriber<DeviceConfig> {

        @Override
        public void onNext(@Nullable final DeviceConfig deviceConfig) {
            super.onNext(deviceConfig);
            // A null config also disables the view.
            view.setEnabled(deviceConfig != null && deviceConfig.getSendLog());
            view.onHideControls();
        }

        @Override
        public void onError(final Throwable throwable) {
            super.onError(throwable);
            view.setEnabled(false);
            view.onHideControls();
        }
    }
}
