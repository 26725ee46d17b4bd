/*
 * Holds the app's menu items and gives static checks that classify a menu item by its id. The
 * instance list starts empty. setMenuItems replaces the list by reference, and isHasMenuItems
 * reports whether the list has entries. Each static check first rejects a null item and an empty
 * id, then compares the id to one constant exactly, case-sensitively.
 */
package com.talnemex.tele2.models.app;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class AppMenu {
    @Deprecated
    public static final String MENU_ID_KIDS = "kids";
    @Deprecated
    public static final String MENU_ID_CINEMA = "cinema";
    @Deprecated
    public static final String MENU_ID_NOVELTY_BEST = "news";
    @Deprecated
    public static final String MENU_ID_PROFILE = "profile";
    @Deprecated
    public static final String MENU_ID_MAIN = "main";
    public static final String MENU_ID_MY = "favorite";
    public static final String MENU_ID_TV = "tv";

    /**
     * Lookup table used only by isMenuItemKnown. It lists every MENU_ID constant, so an id such as
     * "cinema" is known while "movies" is not.
     */
    @Deprecated
    private static final String[] sSupportMenu = new String[]{MENU_ID_MAIN,
                                                              MENU_ID_TV,
                                                              MENU_ID_CINEMA,
                                                              MENU_ID_KIDS,
                                                              MENU_ID_PROFILE,
                                                              MENU_ID_NOVELTY_BEST,
                                                              MENU_ID_MY
    };

    /**
     * Public and reassignable through setMenuItems. isHasMenuItems expects the list to be
     * non-null.
     */
    public List<AppMenuItem> mAppMenuItems = new ArrayList<>();

    public List<AppMenuItem> getMenuItems() {
        return mAppMenuItems;
    }

    public void setMenuItems(final List<AppMenuItem> menuItems) {
        mAppMenuItems = menuItems;
    }

    @Deprecated
    public static boolean isMenuItemKnown(final String itemId) {
        // TextUtils.isEmpty treats both null and "" as empty, so either input returns false
        // without searching.
        if (!TextUtils.isEmpty(itemId)) {
            // binarySearch only works on a sorted array. The shared array is sorted in place here
            // before each lookup, so after the first call it stays in alphabetical order.
            Arrays.sort(sSupportMenu);
            final int i = Arrays.binarySearch(sSupportMenu, itemId);
            //i>=0 ==> found, i < 0 ==> not found
            return i >= 0;
        } else {
            return false;
        }
    }

    /**
     * With the current condition this is true only for items whose id equals MENU_ID_MY.
     */
    public static boolean isStaticMenuItem(final AppMenuItem item) {
        return item != null
               && !TextUtils.isEmpty(item.getId())
               && (isMyMenuItem(item));
    }

    public static boolean isMyMenuItem(final AppMenuItem item) {
        if (item != null) {
            final String id = item.getId();
            if (!TextUtils.isEmpty(id)) {
                return id.equals(MENU_ID_MY);
            } else {
                return false;
            }
        } else {
            return false;
        }
    }

    public static boolean isTvMenuItem(final AppMenuItem item) {
        if (item != null) {
            final String id = item.getId();
            if (!TextUtils.isEmpty(id)) {
                return id.equals(MENU_ID_TV);
            } else {
                return false;
            }
        } else {
            return false;
        }
    }

    /**
     * Reads the current list, which may have been replaced by setMenuItems.
     */
    public boolean isHasMenuItems() {
        return !mAppMenuItems.isEmpty();
    }
}
