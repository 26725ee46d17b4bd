/*
 * Splits an error dialog into a lifecycle-aware listener that takes an SMS code string and a
 * BaseView callback that shows an app Error or a Throwable and toggles the dialog.
 */
package com.talnemex.tele2.menu;

import com.talnemex.tele2.presenter.PresenterLifecycle;

public interface ErrorDialogView {

    interface ErrorDialogListener extends PresenterLifecycle {

        void onSmsCode(String text);
    }

    interface ErrorDialogCallback extends BaseView {

        void showDialogError(com.talnemex.tele2.models.app.Error error);

        void showDialogThrowable(Throwable ex);

        void showOption(String itemCode);

        void setDialogVisible(boolean visible);
    }
}
