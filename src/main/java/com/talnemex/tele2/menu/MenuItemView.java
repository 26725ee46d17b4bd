/*
 * Declares a lifecycle-aware menu controller that attaches to and detaches from views, binds an
 * Android MenuItem to an AppMenuItem, and handles clicks and menu visibility.
 */
package com.talnemex.tele2.menu;

import android.support.annotation.NonNull;
import android.view.MenuItem;
import android.view.View;

import com.talnemex.tele2.models.app.AppMenuItem;
import com.talnemex.tele2.presenter.PresenterLifecycle;

public interface MenuItemView extends PresenterLifecycle {

    @Override
    void onStart();

    void onViewAttached(View mainView);

    void onViewDetached(View view);

    MenuItem getMenuItem();

    void bindMenuItem(MenuItem menuItem, AppMenuItem appMenuItem);

    void clearMenu();

    /**
     * Returns a boolean like Android menu click handlers do, and takes an extra clicked flag
     * alongside the non-null item.
     */
    boolean onMenuItemClick(@NonNull MenuItem item, boolean clicked);

    void showMenu();

    void hideMenu();

    boolean isMenuTextVisible(String text);

}
