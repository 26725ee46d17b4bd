package com.talnemex.tele2.menu;

import com.talnemex.tele2.presenter.PresenterLifecycle;

/**
 * Adds no methods of its own to PresenterLifecycle.
 */
public interface TouchView extends PresenterLifecycle {
}
