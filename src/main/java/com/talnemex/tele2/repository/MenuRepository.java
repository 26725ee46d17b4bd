/*
 * Supplies the app menu as a ResponseApp that holds either the menu or an error.
 */
package com.talnemex.tele2.repository;

import com.talnemex.tele2.models.app.AppMenu;
import com.talnemex.tele2.models.app.ResponseApp;

public interface MenuRepository {

    ResponseApp<AppMenu> getAppMenu();

}
