/*
 * Single-method view asked to refresh its content.
 */
package com.talnemex.tele2.menu;

public interface RefreshView {

    void refresh();
}
