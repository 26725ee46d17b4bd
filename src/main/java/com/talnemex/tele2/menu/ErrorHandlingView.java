/*
 * Declares error and retry handling for a view: showing a Msisdn, a Message or plain text, hiding
 * errors, and reporting a Command failure with both an app Error and a Throwable.
 */
package com.talnemex.tele2.menu;

import com.talnemex.tele2.models.app.command.Command;
import com.talnemex.tele2.models.bradbury.Message;
import com.talnemex.tele2.models.bradbury.Msisdn;

public interface ErrorHandlingView {

    void onError();

    void onRefresh();

    void showMsisdn(Msisdn msisdn);

    void showMessage(Message message);

    void showText(String text);

    void hideErrors();

    void onCommandError(Command command, com.talnemex.tele2.models.app.Error error, Throwable ex);

    void showRetry();

    void hideRetry();
}
