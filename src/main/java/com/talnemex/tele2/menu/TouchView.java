package com.talnemex.tele2.menu;

import com.talnemex.tele2.models.bradbury.Message;
import com.talnemex.tele2.presenter.PresenterLifecycle;

/**
 * Adds the handling of a shown message, by its type, to PresenterLifecycle.
 */
public interface TouchView extends PresenterLifecycle {

    void onMessage(int type, Message message);
}
