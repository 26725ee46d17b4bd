/*
 * Backs a support screen: on start it gathers device details from Build and shows them with the
 * stored user email, and on request it checks an email address and sends it with a message through
 * the UserRepository. The send runs on the io scheduler and its result comes back on the main
 * thread, where the view is told whether the change succeeded.
 */
package com.talnemex.tele2.presenter;

import android.content.Context;
import android.os.Build;
import android.util.Patterns;

import com.google.common.base.Preconditions;
import com.talnemex.tele2.menu.DeviceView;
import com.talnemex.tele2.models.app.DeviceInfo;
import com.talnemex.tele2.repository.UserRepository;
import com.talnemex.tele2.util.AppPreferences;
import com.talnemex.tele2.util.CrashReportingSubscriber;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class SupportPresenter extends BasePresenter {
    private UserRepository repository;
    private Context context;
    private final DeviceView view;

    public SupportPresenter(Context context, UserRepository repository, DeviceView view) {
        // Only context and repository are checked; view is stored without a null check.
        Preconditions.checkNotNull(context, "  context");
        Preconditions.checkNotNull(repository, "  repository");
        this.repository = repository;
        this.context = context;
        this.view = view;
    }

    @Override
    public void onStart() {
        // No schedulers are set, so the device details are gathered on the subscribing thread
        // during this call.
        getSubscriptions().add(collectDeviceInfo().subscribe(new DeviceInfoSubscriber()));
    }

    private Observable<DeviceInfo> collectDeviceInfo() {
        return Observable.create(new Observable.OnSubscribe<DeviceInfo>() {
            @Override
            public void call(Subscriber<? super DeviceInfo> subscriber) {
                final DeviceInfo deviceInfo = new DeviceInfo();
                deviceInfo.setDevice(Build.DEVICE);
                deviceInfo.setModel(Build.MODEL);
                deviceInfo.setAndroidVersion(Build.VERSION.RELEASE);
                deviceInfo.setAppVersion("5.12.8");
                // Only onNext is signalled.
                subscriber.onNext(deviceInfo);
            }
        });
    }

    private class DeviceInfoSubscriber extends CrashReportingSubscriber<DeviceInfo> {
        @Override
        public void onNext(DeviceInfo deviceInfo) {
            view.updateDevice(AppPreferences.getUserEmail(context), deviceInfo);
        }
    }

    public void sendSupportRequest(final String email, final String message) {
        // The email must be non-null, since matching a null input against the pattern throws.
        if (isValidEmail(email)) {
            // The view is told the request is done before the send has been subscribed.
            view.onDone();
            getSubscriptions().add(sendRequest(email, message).subscribe(new SendResultSubscriber()));
        } else {
            // An invalid address is handed back to the view and nothing is sent.
            view.showOption(email);
        }
    }

    private boolean isValidEmail(final String email) {
        return Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    private Observable<Boolean> sendRequest(final String email, final String message) {
        return Observable.just(repository).map(new Func1<UserRepository, Boolean>() {
            @Override
            public Boolean call(UserRepository userRepository) {
                return userRepository.checkCredentials(email, message);
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    private class SendResultSubscriber extends CrashReportingSubscriber<Boolean> {
        @Override
        public void onNext(Boolean aBoolean) {
            // onDeviceClick is called for both success and failure, and only a true result also
            // triggers onDeviceChanged.
            view.onDeviceClick();
            if (aBoolean) {
                view.onDeviceChanged();
            }
        }

        @Override
        public void onError(Throwable e) {
            super.onError(e);
            view.onDeviceClick();
        }
    }
}
