/*
 * Serves the app menu from the process-wide LocalMenuCache. Only when the cache is empty does it
 * ask BradburyDataProvider for the menu items, then it caches a successful result. Failures come
 * back wrapped in ResponseApp instead of being thrown.
 */
package com.talnemex.tele2.repository;

import com.talnemex.tele2.models.LocalMenuCache;
import com.talnemex.tele2.models.app.AppMenu;
import com.talnemex.tele2.models.app.AppMenuItem;
import com.talnemex.tele2.models.app.ResponseApp;
import com.talnemex.tele2.models.app.ResponseArrayApp;
import com.talnemex.tele2.network.BradburyDataProvider;

public class MenuRepositoryImpl implements MenuRepository {

    private final BradburyDataProvider api;

    public MenuRepositoryImpl(BradburyDataProvider api) {
        this.api = api;
    }

    @Override
    public ResponseApp<AppMenu> getAppMenu() {
        ResponseApp<AppMenu> response;
        AppMenu appMenu = LocalMenuCache.getInstance().getApplicationAppMenu();
        if (appMenu == null) {
            // The menu request is keyed by the provider's own device id.
            ResponseArrayApp<AppMenuItem> result = this.api.getMenu(this.api.getDeviceId());
            if (result.isSuccessful()) {
                appMenu = new AppMenu();
                appMenu.setMenuItems(result.getResult());
                // Only a successful result is cached; after a failure the next call asks the
                // network again.
                LocalMenuCache.getInstance().setApplicationAppMenu(appMenu);
                response = new ResponseApp<>(appMenu);
            } else {
                response = new ResponseApp<>(result.getException());
            }
        } else {
            response = new ResponseApp<>(appMenu);
        }

        return response;
    }

}
