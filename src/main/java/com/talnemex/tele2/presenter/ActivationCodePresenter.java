/*
 * Sends an entered SMS code through the user repository's account-status check and routes the
 * result to an error-dialog view. onSmsCode stores the code, shows progress and subscribes
 * requestActivation with ActivationSubscriber for results and ActivationCallAction as a further
 * callback. Both the subscriber and the action hide progress. The stored currentCode is read back
 * on success so the view can show the option for that same code. onStart is not supported and
 * throws.
 */
package com.talnemex.tele2.presenter;

import com.talnemex.tele2.menu.ErrorDialogView;
import com.talnemex.tele2.models.app.ResponseApp;
import com.talnemex.tele2.repository.UserRepository;
import com.talnemex.tele2.util.CrashReportingSubscriber;

import rx.Observable;

/**
 * Presenter used for activation code screen.
 *
 */
public class ActivationCodePresenter extends BasePresenter implements ErrorDialogView.ErrorDialogListener {

    private UserRepository userRepository;
    private ErrorDialogView.ErrorDialogCallback view;
    /**
     * Last code sent. It is written before the request starts and read in onNext on success, so a
     * later onSmsCode call replaces it.
     */
    private String currentCode;

    public ActivationCodePresenter(UserRepository userRepository, ErrorDialogView.ErrorDialogCallback view) {
        this.userRepository = userRepository;
        this.view = view;
    }

    @Override
    public void onStart() {
        // Any call to onStart fails at once; this presenter does its work only through onSmsCode.
        throw new UnsupportedOperationException(" class doesn't support initialize ");
    }

    //region ------------------------------Actions------------------------------

    @Override
    public void onSmsCode(String input) {
        currentCode = input;
        view.showProgress();
        // ActivationCallAction is handed to the base subscribe as an extra callback that hides
        // progress and makes the dialog visible.
        subscribe(requestActivation(input), new ActivationSubscriber(), new ActivationCallAction());
    }

    //endregion

    //region ------------------------------Data loading------------------------------

    private Observable<ResponseApp<Boolean>> requestActivation(final String code) {
        // Wraps the repository in a one-item Observable, so the status check runs inside map when
        // subscribed, not when this method is called.
        return Observable.just(userRepository)
                .map(new rx.functions.Func1<UserRepository, ResponseApp<Boolean>>() {
                    @Override
                    public ResponseApp<Boolean> call(UserRepository repository) {
                        return repository.checkAccountStatus(code);
                    }
                });
    }

    //endregion

    //region ------------------------------Subscribers------------------------------

    private class ActivationSubscriber extends CrashReportingSubscriber<ResponseApp<Boolean>> {
        @Override
        public void onNext(ResponseApp<Boolean> invitation) {
            view.hideProgress();
            // Checks run in order: success first, then a server error object, then an exception. A
            // response with none of these, or a null response, falls back to the empty state.
            if (invitation != null) {
                com.talnemex.tele2.models.app.Error error = invitation.getError();
                Exception exception = invitation.getException();
                if (invitation.isSuccessful()) {
                    view.showOption(currentCode);
                } else if (error != null) {
                    // Only this error-object branch makes the dialog visible before showing the
                    // error.
                    view.setDialogVisible(true);
                    view.showDialogError(error);
                } else if (exception != null) {
                    view.showDialogThrowable(exception);
                } else {
                    view.showEmptyState();
                }
            } else {
                view.showEmptyState();
            }
        }

        @Override
        public void onError(Throwable e) {
            // The base class handles the error first; then progress is hidden, the empty state is
            // shown and the dialog is made visible.
            super.onError(e);
            view.hideProgress();
            view.showEmptyState();
            view.setDialogVisible(true);
        }
    }

    private class ActivationCallAction implements rx.functions.Action0 {
        @Override
        public void call() {
            view.hideProgress();
            view.setDialogVisible(true);
        }
    }

    //endregion
}
