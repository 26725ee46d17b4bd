/*
 * Callbacks a menu screen implements so its logic can show or hide progress, list menu items,
 * report errors or messages, and open an item or URL.
 */
package com.talnemex.tele2.menu;

import android.view.MenuItem;

import com.talnemex.tele2.models.app.AppMenuItem;

import java.util.List;

/**
 * Menu callback.
 */
public interface MenuCallback {
    void showProgress();
    void hideProgress();
    void onMenuItemClick(MenuItem menuItem);
    void openMenuItem(AppMenuItem appMenuItem);
    void showMenuItems(List<AppMenuItem> appMenuItems);
    void onMenuItemSelected(AppMenuItem item);
    void showError(Throwable throwable);
    void showMessage(String message);
    void openUrl(String blockUrl);
}
