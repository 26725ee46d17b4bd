/*
 * Single callback for when loading has finished.
 */
package com.talnemex.tele2.menu;

public interface ReloadView {

    void onLoadingFinished();
}
