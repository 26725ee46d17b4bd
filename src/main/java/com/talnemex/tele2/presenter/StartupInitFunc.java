package com.talnemex.tele2.presenter;

import com.talnemex.tele2.models.bradbury.RequiredAppVersion;
import com.talnemex.tele2.util.ServiceFactory;

import rx.b_2;
import rx.functions.Func1;

/**
 * First startup step: requests the required app version.
 */
final class StartupInitFunc implements Func1<Boolean, b_2<RequiredAppVersion>> {

    private final StartupPresenter presenter;

    private StartupInitFunc(StartupPresenter presenter) {
        this.presenter = presenter;
    }

    public static Func1<Boolean, b_2<RequiredAppVersion>> create(StartupPresenter presenter) {
        return new StartupInitFunc(presenter);
    }

    @Override
    public b_2<RequiredAppVersion> call(Boolean aBoolean) {

        // Exceptions from creating the service or making the call are caught and passed to b_2.b
        // rather than thrown from call.
        try {
            return b_2.b(ServiceFactory.createBradburyService(presenter
                    .appContext).getRequiredAppVersion());
        } catch (Exception e) {
            return b_2.b(e);
        }
    }
}
