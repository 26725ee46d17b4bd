/*
 * Reports a load either as done or as failed with its Throwable.
 */
package com.talnemex.tele2.menu;

public interface ResultView {

    void onLoaded();

    void onLoadFailed(Throwable ex);
}
