/*
 * Version-info listener base whose default onError only logs the error container, so a subclass
 * needs to implement only onVersionInfo.
 */
package ru.valvonex.framework.model.api;

import android.support.annotation.NonNull;

import ru.valvonex.framework.model.Retrier;
import ru.valvonex.framework.utils.L;

public abstract class SimpleVersionInfoListener implements VersionInfoProvider.OnVersionInfoListener {

    @Override
    public void onError(final int appVersion, @NonNull final Retrier.ErrorContainer errorContainer) {
        L.e(new Object[]{errorContainer});
    }
}
