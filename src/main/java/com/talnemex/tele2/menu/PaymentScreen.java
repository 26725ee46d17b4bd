/*
 * Pairs a payment data view with a lifecycle-aware listener for pay, cancel and plan selection by
 * id. The view shows parameters, an error as an int code with a Throwable, or a failure as an app
 * Error with the PaymentParameterIvi involved.
 */
package com.talnemex.tele2.menu;

import com.talnemex.tele2.models.app.Indent;
import com.talnemex.tele2.models.ivi.PaymentParameterIvi;
import com.talnemex.tele2.presenter.PresenterLifecycle;

public interface PaymentScreen {

    interface PaymentDataView extends BaseView {

        void showPaymentParams(String subscription, String text, int params);

        void showPaymentError(int code, Throwable ex);

        void showPaymentFailure(com.talnemex.tele2.models.app.Error error, PaymentParameterIvi param);

        void showOption(String itemCode);

        void showPaymentIndent(Indent indent);

        void onDone();
    }

    interface PaymentListener extends PresenterLifecycle {

        void onPayClick();

        void onPayCancel();

        void onPlanSelected(int selectedId);
    }
}
