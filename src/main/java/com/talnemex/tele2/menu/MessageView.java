/*
 * Pairs a message screen view with its listener. The view has separate error calls for loading
 * messages and for sending them, each taking an app Error and a Throwable, and the listener
 * receives a sent message as recipient and text.
 */
package com.talnemex.tele2.menu;

import com.talnemex.tele2.models.bradbury.Message;
import com.talnemex.tele2.presenter.PresenterLifecycle;

public interface MessageView {

    interface MessageScreenView extends BaseView {

        void showMessageDetail(Message message);

        void showMessageError(com.talnemex.tele2.models.app.Error error, Throwable ex);

        void showSendError(com.talnemex.tele2.models.app.Error error, Throwable ex);

        void onDone();

        void setMessageLoading(boolean loading);

        void hideMessageList();

        void onMessageRefresh();
    }

    interface MessageListener extends PresenterLifecycle {

        void onMessageSent(String recipient, String text);

        void onMessageClick(String header);
    }
}
