/*
 * Forwards handled exceptions to GrootHelper.trackGroot as a GrootException that carries the type,
 * the code and the details that the inherited prepareDetails builds from the bundle.
 */
package ru.valvonex.framework.utils;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import ru.valvonex.framework.model.exception.BaseExceptionHandler;
import ru.valvonex.framework.model.groot.GrootException;
import ru.valvonex.framework.model.groot.GrootHelper;

public class GrootExceptionHandler extends BaseExceptionHandler {

    @Override
    public void handleException(@NonNull Throwable ex, int type, int code, @Nullable Bundle bundle) {
        String details = prepareDetails(bundle);
        // Nothing is tracked when the details come back null or empty.
        if (!TextUtils.isEmpty(details)) GrootHelper.trackGroot(new GrootException(type, code, details));
    }
}
