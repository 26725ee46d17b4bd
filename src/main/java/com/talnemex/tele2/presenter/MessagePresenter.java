/*
 * Responds to incoming messages by asking the user repository whether the user is registered, and
 * only logs the answer. onMessage starts this check for message types 0 and 7 when the message is
 * non-null. Other types and null messages are ignored.
 */
package com.talnemex.tele2.presenter;

import android.support.annotation.NonNull;

import com.google.common.base.Preconditions;
import com.talnemex.tele2.menu.TouchView;
import com.talnemex.tele2.models.bradbury.Message;
import com.talnemex.tele2.repository.UserRepository;
import com.talnemex.tele2.util.BradburyLogger;
import com.talnemex.tele2.util.CrashReportingSubscriber;

import rx.functions.Func1;
import rx.Observable;

public class MessagePresenter extends BasePresenter implements TouchView {
    private static final String LOG_TAG = BradburyLogger.makeLogTag(MessagePresenter.class);

    private final UserRepository repository;

    public MessagePresenter(@NonNull UserRepository repository) {
        this.repository = Preconditions.checkNotNull(repository, "ICommonRepository");
    }

    @Override
    public void onMessage(int type, Message msg) {
        // Types 0 and 7 share one branch. Every such message starts a new subscription, so
        // repeated messages repeat the check.
        switch (type) {
            case 0:
            case 7:
                if (msg != null) {
                    subscribe(isRepositoryReady(), new BooleanSubscriber());
                }
                break;
            default:
                break;
        }
    }

    private Observable<Boolean> isRepositoryReady() {
        // The repository call runs inside map, so it happens on subscription. Any exception it
        // throws reaches BooleanSubscriber as an error instead of propagating out of onMessage.
        return Observable.just(repository).map(new Func1<UserRepository, Boolean>() {
            @Override
            public Boolean call(UserRepository iCommonRepository) {
                return iCommonRepository.isUserRegistered();
            }
        });
    }

    private final class BooleanSubscriber extends CrashReportingSubscriber<Boolean> {
        @Override
        public void onNext(Boolean result) {
            BradburyLogger.logDebug(LOG_TAG, "MessageSubscriber result: " + result);
        }
    }
}
