/*
 * Callback with one no-argument method, annotated for the UI thread, reporting cancellation.
 */
package ru.valvonex.framework.view;

import android.support.annotation.UiThread;

public interface OnCancelListener {
    @UiThread
    void onCancel();
}
