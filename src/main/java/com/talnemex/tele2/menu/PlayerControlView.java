/*
 * Pairs a player state view for enabling and hiding controls with a lifecycle-aware click
 * listener.
 */
package com.talnemex.tele2.menu;

import com.talnemex.tele2.presenter.PresenterLifecycle;

public interface PlayerControlView {

    interface PlayerStateView {

        void setEnabled(boolean enabled);

        void onHideControls();

        void onDone();
    }

    interface PlayerControlListener extends PresenterLifecycle {

        void onClick();
    }
}
