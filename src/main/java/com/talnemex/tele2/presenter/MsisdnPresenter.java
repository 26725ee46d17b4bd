/*
 * Fetches the user's MSISDN from the UserRepository when the screen starts and passes it to a
 * MsisdnContract.MsisdnListener. A null result or a failed load makes the listener show its empty
 * state.
 */
package com.talnemex.tele2.presenter;

import com.google.common.base.Preconditions;
import com.talnemex.tele2.menu.MsisdnContract;
import com.talnemex.tele2.models.bradbury.Msisdn;
import com.talnemex.tele2.repository.UserRepository;
import com.talnemex.tele2.util.CrashReportingSubscriber;

import rx.Observable;
import rx.functions.Func1;

public class MsisdnPresenter extends BasePresenter {
    private final UserRepository commonRepository;
    private final MsisdnContract.MsisdnListener view;

    public MsisdnPresenter(UserRepository commonRepository, MsisdnContract.MsisdnListener view) {
        this.commonRepository = Preconditions.checkNotNull(commonRepository, "commonRepository");
        this.view = Preconditions.checkNotNull(view, "view");
    }

    @Override
    public void onStart() {
        view.showProgress();
        subscribe(loadMsisdn(), new MsisdnSubscriber());
    }

    private final class MsisdnSubscriber extends CrashReportingSubscriber<Msisdn> {
        @Override
        public void onError(Throwable e) {
            super.onError(e);
            view.showEmptyState();
        }

        @Override
        public void onNext(Msisdn msisdn) {
            // The repository may return null, which is shown the same way as a failure.
            if (msisdn != null) {
                view.onMsisdn(msisdn);
            } else {
                view.showEmptyState();
            }
        }
    }

    private Observable<Msisdn> loadMsisdn() {
        // The repository call runs when the Observable is subscribed, not when it is built.
        return Observable.just(commonRepository).map(new Func1<UserRepository, Msisdn>() {
            @Override
            public Msisdn call(UserRepository repository) {
                return repository.getMsisdn();
            }
        });
    }
}
