/*
 * Keeps one application menu for the whole process behind a lazily created shared instance; the
 * menu is null until setApplicationAppMenu runs, and each call replaces it.
 */
package com.talnemex.tele2.models;

import com.talnemex.tele2.models.app.AppMenu;

public class LocalMenuCache {
    private AppMenu mApplicationAppMenu;

    private LocalMenuCache(){
    }

    private static volatile LocalMenuCache sInstance;

    public static LocalMenuCache getInstance(){
        if (sInstance == null){
            synchronized (LocalMenuCache.class){
                if (sInstance == null){
                    sInstance = new LocalMenuCache();
                }
            }
        }

        return sInstance;
    }

    public AppMenu getApplicationAppMenu() {
        return mApplicationAppMenu;
    }

    public void setApplicationAppMenu(AppMenu applicationAppMenu) {
            this.mApplicationAppMenu = applicationAppMenu;
    }
}
