/*
 * Single-method view that shows a menu; SettingsView extends it.
 */
package com.talnemex.tele2.menu;

public interface MenuView {

    void showMenu();
}
