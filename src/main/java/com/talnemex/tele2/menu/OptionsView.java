/*
 * Pairs an options screen, which shows, details, hides and clears options, with a listener that
 * receives the selected option's item code.
 */
package com.talnemex.tele2.menu;

import com.talnemex.tele2.presenter.PresenterLifecycle;

public interface OptionsView {

    interface OptionsScreenView {

        void showOption(String itemCode);

        void showOptionDetails(String msisdn);

        void hideOptions();

        void clearOptions();

        void onDone();

        void onOptionsRefresh();
    }

    interface OptionsClickListener extends PresenterLifecycle {

        void onOptionSelected(String itemCode);
    }
}
