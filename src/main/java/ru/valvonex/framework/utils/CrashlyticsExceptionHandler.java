/*
 * Reports an exception to Crashlytics after writing device parameters, adding the prepared details
 * text when there is any.
 */
package ru.valvonex.framework.utils;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.crashlytics.android.Crashlytics;

import ru.valvonex.framework.model.Presenter;
import ru.valvonex.framework.model.exception.BaseExceptionHandler;

public class CrashlyticsExceptionHandler extends BaseExceptionHandler {
    @Override
    public void handleException(@NonNull Throwable ex, int devId, int uid, @Nullable Bundle details) {
        final Context context = Presenter.getInst().getApplicationContext();
        BaseUtils.writeCrashlyticsDeviceParameters(context);

        final String detailsStr = prepareDetails(details);
        if (detailsStr != null) {
            try {
                // The new Throwable carries the details as its message and keeps the original as
                // its cause, so that stack trace still reaches the report.
                Crashlytics.logException(new Throwable(detailsStr, ex));
            } catch (Exception e) {
            }
        } else {
            try {
                Crashlytics.logException(ex);
            } catch (Exception e) {
            }
        }
    }
}
