/*
 * Pairs an SMS screen view that shows a Message, an app Error or a sent state with a
 * lifecycle-aware listener receiving a code string.
 */
package com.talnemex.tele2.menu;

import com.talnemex.tele2.models.bradbury.Message;
import com.talnemex.tele2.presenter.PresenterLifecycle;

public interface SmsView {

    interface SmsScreenView extends BaseView {

        void showSmsMessage(Message message);

        void showSmsError(com.talnemex.tele2.models.app.Error error);

        void onSmsSent();

        void onDone();
    }

    interface SmsListener extends PresenterLifecycle {

        void onSmsCode(String code);
    }
}
