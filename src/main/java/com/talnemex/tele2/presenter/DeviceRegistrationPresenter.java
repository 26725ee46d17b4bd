/*
 * Handles an SMS code entered on the registration screen. It registers the device with the token
 * and user id kept in AppPreferences, then fetches a message for the user, but only if
 * registration returned one. One observable emits the registration response paired with that
 * message, which may be null. RegistrationSubscriber turns that pair into a single outcome on the
 * SMS view. onStart is not supported, so work starts only from onSmsCode.
 */
package com.talnemex.tele2.presenter;

import android.content.Context;
import android.util.Pair;

import com.talnemex.tele2.menu.SmsView;
import com.talnemex.tele2.models.app.DeviceRegistrationModel;
import com.talnemex.tele2.models.app.ResponseApp;
import com.talnemex.tele2.models.bradbury.Message;
import com.talnemex.tele2.models.bradbury.UserInfo;
import com.talnemex.tele2.repository.UserRepository;
import com.talnemex.tele2.util.AppPreferences;
import com.talnemex.tele2.util.CrashReportingSubscriber;

import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.functions.Func1;

public class DeviceRegistrationPresenter extends BasePresenter implements SmsView.SmsListener {

    private Context context;
    private UserRepository repository;
    private SmsView.SmsScreenView view;

    public DeviceRegistrationPresenter(Context context, UserRepository repository, SmsView.SmsScreenView view) {
        this.context = context;
        this.repository = repository;
        this.view = view;
    }

    @Override
    public void onStart() {
        throw new UnsupportedOperationException(" class doesn't support initialize ");
    }

    @Override
    public void onSmsCode(String smsCode) {
        subscribe(createRegistrationRequest(smsCode), new RegistrationSubscriber());
    }

    private Observable<Pair<ResponseApp<UserInfo>, Message>> createRegistrationRequest(final String smsCode) {
        return Observable.just(repository).map(new Func1() {
            @Override
            public Object call(Object o) {
                return fetchRegistration((UserRepository) o);
            }

            public Pair<ResponseApp<UserInfo>, Message> fetchRegistration(UserRepository sendRepository) {
                DeviceRegistrationModel requestBody = new DeviceRegistrationModel();
                requestBody.setVerimatrixId(AppPreferences.getVerimatrixToken(context));
                requestBody.setUserId(AppPreferences.getIviUserId(context));
                ResponseApp<UserInfo> responseApp = sendRepository.registerDevice(requestBody);
                Message message = null;
                // The user's cohort is stored and the message fetched only when registration
                // returned a user. Otherwise the message stays null and the response, with its
                // error, passes through unchanged.
                final UserInfo result = responseApp.getResult();
                if (result != null) {
                    AppPreferences.setUserCohort(context, result.getCohort());
                    message = sendRepository.fetchMessage(result.getUID());
                }

                return new Pair<ResponseApp<UserInfo>, Message>(responseApp, message);
            }
        });
    }

    private class RegistrationSubscriber extends CrashReportingSubscriber<Pair<ResponseApp<UserInfo>, Message>> {

        @Override
        public void onNext(Pair<ResponseApp<UserInfo>, Message> pair) {
            ResponseApp<UserInfo> responseApp = pair.first;
            Message message = pair.second;

            // The order of checks matters. A user with no message finishes the flow, calling
            // onSmsSent first when the registration is more than a minute old. A user with a
            // message shows that message. With no user, the response error is shown, or the empty
            // state if there is no error either. hideProgress runs on every path.
            final UserInfo result = responseApp.getResult();
            if (result != null) {
                AppPreferences.saveUserInfo(context, result);
                if (message == null) {
                    if (isRegistrationExpired(result)) {
                        view.onSmsSent();
                    }
                    view.onDone();
                } else {
                    view.showSmsMessage(message);
                }
            } else {
                if (responseApp.getError() != null) {
                    view.showSmsError(responseApp.getError());
                } else {
                    view.showEmptyState();
                }
            }
            view.hideProgress();
        }

        @Override
        public void onError(Throwable e) {
            // A thrown error gets the base crash handling first, then falls back to the same empty
            // state and hidden progress as an empty response.
            super.onError(e);
            view.showEmptyState();
            view.hideProgress();
        }
    }

    /**
     * Compares the registration date with now in whole minutes, and TimeUnit truncates. A gap of
     * 119000 ms gives 1 minute and is not expired, while 120000 ms gives 2 and is. A registration
     * date in the future gives a negative gap and never counts as expired.
     */
    private boolean isRegistrationExpired(UserInfo result) {
        final long requestDate = result.getRegisteredDate().getTime();
        final long currentDate = System.currentTimeMillis();
        final long diff = currentDate - requestDate;

        final long minutes = TimeUnit.MILLISECONDS.toMinutes(diff);

        return minutes > 1;
    }
}
