/*
 * Fetches the welcome screens for the given locale from UserRepository, passes them or the error
 * to the view, and shows the progress indicator only on the last page.
 */
package com.talnemex.tele2.presenter;

import com.talnemex.tele2.menu.WelcomeView;
import com.talnemex.tele2.models.app.ResponseArrayApp;
import com.talnemex.tele2.models.app.WelcomeScreen;
import com.talnemex.tele2.repository.UserRepository;
import com.talnemex.tele2.util.CrashReportingSubscriber;

import rx.Observable;
import rx.functions.Func1;

public class WelcomePresenter extends BasePresenter implements WelcomeView.WelcomePageListener {

    private final UserRepository repository;
    private WelcomeView.WelcomeDataView view;
    private final String locale;

    public WelcomePresenter(UserRepository userRepository, String locale, WelcomeView.WelcomeDataView view) {
        this.repository = userRepository;
        this.locale = locale;
        this.view = view;
    }

    @Override
    public void onStart() {
        subscribe(welcomeRequest(), new CrashReportingSubscriber<ResponseArrayApp<WelcomeScreen>>() {
            @Override
            public void onNext(ResponseArrayApp<WelcomeScreen> screenResponseArrayApp) {
                // A null response is ignored, and an unsuccessful response without an exception
                // shows nothing either.
                if(screenResponseArrayApp != null) {
                    if(screenResponseArrayApp.isSuccessful()) {
                        view.showWelcomeScreens(screenResponseArrayApp.getResult());
                    } else if(screenResponseArrayApp.isException()){
                        view.showError(screenResponseArrayApp.getException());
                    }
                }
            }

            @Override
            public void onError(Throwable throwable) {
                // Stream failures go to the base onError and are also shown to the user.
                super.onError(throwable);
                view.showError(throwable);
            }
        });
    }

    /**
     * The repository fetch runs when the observable is subscribed, not when this method returns.
     */
    public Observable<ResponseArrayApp<WelcomeScreen>> welcomeRequest() {
        return Observable.just(repository).map(new Func1<UserRepository, ResponseArrayApp<WelcomeScreen>>() {
            @Override
            public ResponseArrayApp<WelcomeScreen> call(UserRepository userRepository) {
                return userRepository.fetchWelcomeScreens(locale);
            }
        });

    }

    @Override
    public void onPageChanged(int position, int screensCount) {
        // Visible only on the last page: with 3 screens, positions 0 and 1 hide it and position 2
        // shows it.
        view.setProgressVisible(position == screensCount - 1);
    }

}
