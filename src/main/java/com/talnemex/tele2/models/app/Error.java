/*
 * Error body parsed by Gson from the code, message and Errors keys, plus a status code that is set
 * only through setStatusCode. The constants name numeric codes for comparison with those values.
 * Inside this package the simple name Error refers to this class instead of java.lang.Error.
 */
package com.talnemex.tele2.models.app;

import com.google.gson.annotations.SerializedName;

public class Error {

    public static final int SOMETHING_WRONG_ERROR = 202;
    public static final int BAD_REQUEST_ERROR = 400;
    public static final int UNAUTHORIZED_ERROR = 401;
    public static final int PAYMENT_REQUIRED_ERROR = 402;
    public static final int NOT_FOUND_ERROR = 404;
    public static final int CONFLICT_ERROR = 409;
    public static final int IVI_SESSION_ERROR = 118;
    public static final int TOO_MANY_REQUESTS_ERROR = 429;
    public static final int INTERNAL_SERVER_ERROR = 500;
    @SerializedName("code")
    private int code;
    @SerializedName("message")
    private String message;
    /**
     * Typed as Object, so it holds whatever structure Gson builds for the Errors value.
     */
    @SerializedName("Errors")
    private Object error;

    private int statusCode;

    public Error() {
        // do nothing
    }

    public int getStatusCode() {
        return statusCode;
    }

    public Object getError() {
        return error;
    }

    public void setStatusCode(int statusCode) {
        this.statusCode = statusCode;
    }

    public void setError(Object error) {
        this.error = error;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    /**
     * Shows only statusCode and the Errors value; code and message are omitted.
     */
    @Override
    public String toString() {
        return "Error{" +
                "statusCode=" + statusCode +
                ", error=" + error +
                '}';
    }
}
