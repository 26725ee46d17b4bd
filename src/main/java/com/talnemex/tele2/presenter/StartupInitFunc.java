package com.talnemex.tele2.presenter;

import com.talnemex.tele2.models.bradbury.RequiredAppVersion;
import com.talnemex.tele2.util.ServiceFactory;

import rx.Observable;
import rx.functions.Func1;

/**
 * First startup step: requests the required app version.
 */
final class StartupInitFunc implements Func1<Boolean, Observable<RequiredAppVersion>> {

    private final StartupPresenter presenter;

    private StartupInitFunc(StartupPresenter presenter) {
        this.presenter = presenter;
    }

    public static Func1<Boolean, Observable<RequiredAppVersion>> create(StartupPresenter presenter) {
        return new StartupInitFunc(presenter);
    }

    @Override
    public Observable<RequiredAppVersion> call(Boolean aBoolean) {

        // Exceptions from creating the service or making the call are caught and passed to Observable.b
        // rather than thrown from call.
        try {
            return Observable.just(ServiceFactory.createBradburyService(presenter
                    .appContext).getRequiredAppVersion());
        } catch (Exception e) {
            return Observable.error(e);
        }
    }
}
