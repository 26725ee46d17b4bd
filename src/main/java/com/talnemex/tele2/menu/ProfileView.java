/*
 * Adds a refreshing toggle to the error and retry calls of ErrorHandlingView.
 */
package com.talnemex.tele2.menu;

public interface ProfileView extends ErrorHandlingView {

    void setRefreshing(boolean visible);
}
