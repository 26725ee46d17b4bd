/*
 * Describes a media player failure as an error type plus an integer id, with shared instances for
 * common cases. Error types are collected in a static list as they are registered. HTTP failures
 * get one cached instance per response code, created on first request. toString builds its text
 * through the protected toString(StringBuilder) hook, which subclasses extend by calling super and
 * then appending.
 */
package ru.valvonex.framework.media;

import android.util.SparseArray;

import java.util.ArrayList;
import java.util.Collection;

import junit.framework.Assert;

public class PlayerError {
    public static class ErrorType {
        public final String Text;

        public ErrorType(final String text) {
            Assert.assertNotNull(text);
            this.Text = text;
        }
    }


    /**
     * Must stay declared above the registerErrorType calls: static fields initialize in order, and
     * an earlier call would find the list still null.
     */
    private static final Collection<ErrorType> TYPES = new ArrayList<>();
    protected static <T extends ErrorType> T registerErrorType(final T errorType) {
        Assert.assertNotNull(errorType);
        TYPES.add(errorType);
        return errorType;
    }

    public static final ErrorType TYPE_NONE                = registerErrorType(new ErrorType("ANDROID_NO_ERROR"));
    public static final ErrorType TYPE_UNKNOWN             = registerErrorType(new ErrorType("ANDROID_UNKNOWN_ERROR"));

    public static final ErrorType TYPE_REDIRECT            = registerErrorType(new ErrorType("ANDROID_ERROR_REDIRECT"));
    public static final ErrorType TYPE_URL_BINDING         = registerErrorType(new ErrorType("ANDROID_ERROR_URL_BINDING"));
    public static final ErrorType TYPE_TIMEOUT             = registerErrorType(new ErrorType("ANDROID_ERROR_TIMEOUT"));
    public static final ErrorType TYPE_HTTP_RESPONSE       = registerErrorType(new ErrorType("ANDROID_ERROR_HTTP_RESPONSE"));
    public static final ErrorType TYPE_UNSUPPORTED_CONTENT = registerErrorType(new ErrorType("ANDROID_ERROR_UNSUPPORTED_CONTENT"));

    /**
     * Overrides the whole toString, so it prints (none) rather than its type text.
     */
    public static final PlayerError NONE = new PlayerError(TYPE_NONE) {
        @Override
        public String toString() {
            return "(none)";
        }
    };

    public static final PlayerError REDIRECT      = new PlayerError(TYPE_REDIRECT);
    public static final PlayerError URL_BINDING   = new PlayerError(TYPE_URL_BINDING);
    public static final PlayerError TIMEOUT       = new PlayerError(TYPE_TIMEOUT);

    private static final SparseArray<PlayerError> HTTP_RESPONSE_ERRORS = new SparseArray<PlayerError>();
    public static PlayerError getHttpResponsePlayerError(int responseCode) {
        // The lock makes the look-up and the insert one step, so concurrent callers with the same
        // code share one instance.
        synchronized (HTTP_RESPONSE_ERRORS) {
            PlayerError result = HTTP_RESPONSE_ERRORS.get(responseCode);
            if(result == null) {
                result = new PlayerError(TYPE_HTTP_RESPONSE, responseCode) {
                    @Override
                    protected void toString(StringBuilder sb) {
                        super.toString(sb);
                        // For code 404 this yields ANDROID_ERROR_HTTP_RESPONSE HTTP response code:
                        // 404.
                        sb.append(" HTTP response code: ").append(Id);
                    }
                };
                HTTP_RESPONSE_ERRORS.put(responseCode, result);
            }
            return result;
        }
    }

    public final ErrorType Type;
    public int Id;

    public PlayerError(final ErrorType type) {
        // Id defaults to 0 for errors without a code.
        this(type, 0);
    }

    public PlayerError(final ErrorType type, final int id) {
        // A null type fails the assertion here rather than later in toString.
        Assert.assertNotNull(type);
        this.Type = type;
        this.Id = id;
    }

    protected void toString(final StringBuilder sb) {
        sb.append(Type.Text);
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder();
        toString(sb);
        return sb.toString();
    }
}
