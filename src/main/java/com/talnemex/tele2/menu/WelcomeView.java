/*
 * Pairs a welcome data view that shows WelcomeScreen pages, errors and progress with a
 * lifecycle-aware listener told the current page position and the total count.
 */
package com.talnemex.tele2.menu;

import com.talnemex.tele2.models.app.WelcomeScreen;
import com.talnemex.tele2.presenter.PresenterLifecycle;

import java.util.List;

public interface WelcomeView {

    interface WelcomeDataView {

        void showWelcomeScreens(List<WelcomeScreen> screens);

        void showError(Throwable ex);

        void setProgressVisible(boolean visible);
    }

    interface WelcomePageListener extends PresenterLifecycle {

        void onPageChanged(int position, int total);
    }
}
