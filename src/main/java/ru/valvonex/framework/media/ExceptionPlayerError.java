/*
 * Player error that wraps a non-null Throwable. After the type text it appends the message, or the
 * Throwable's toString when the message is null or empty, e.g. ERROR_EXCEPTION, exception:
 * timeout.
 */
package ru.valvonex.framework.media;

import android.text.TextUtils;

import junit.framework.Assert;

public class ExceptionPlayerError extends PlayerError {
    /**
     * Created directly rather than through registerErrorType, so it is not added to the registered
     * type list.
     */
    public static final ErrorType TYPE_EXCEPTION = new ErrorType("ERROR_EXCEPTION");

    public final Throwable Exception;

    public static ExceptionPlayerError get(Throwable exception) {
        return new ExceptionPlayerError(exception);
    }

    public ExceptionPlayerError(Throwable exception) {
        super(TYPE_EXCEPTION);

        Assert.assertNotNull(exception);
        this.Exception = exception;
    }

    @Override
    protected void toString(StringBuilder sb) {
        super.toString(sb);
        String errorMessage = Exception.getMessage();
        if(TextUtils.isEmpty(errorMessage)){
            errorMessage = Exception.toString();
        }
        sb.append(", exception: ").append(errorMessage);
    }
}
