/*
 * Extends MenuView with retry and feedback callbacks for settings.
 */
package com.talnemex.tele2.menu;

public interface SettingsView extends MenuView {

    void onSettingsRetry();

    void onFeedbackClick();
}
