/*
 * Callback with one no-argument method reporting a failed phone call, without thread annotation.
 */
package ru.valvonex.framework.view;

public interface OnPhoneCallFailedListener {
    void onPhoneCallFailed();
}
