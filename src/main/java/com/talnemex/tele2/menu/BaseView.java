/*
 * Declares the progress and empty-state toggles that many screen views here extend.
 */
package com.talnemex.tele2.menu;

public interface BaseView {

    void showProgress();

    void hideProgress();

    void showEmptyState();

    void hideEmptyState();
}
