/*
 * Generic envelope for an API reply. Gson fills the result from "result" or "Result" and the error
 * from "error", while headers and an exception are supplied through the constructors and setters.
 * isSuccessful needs a result with no error and no exception, and isUnauthorized checks for an
 * error whose status code is 401.
 */
package com.talnemex.tele2.models.app;

import com.google.gson.annotations.SerializedName;

import okhttp3.Headers;

public class ResponseApp<T> {
    @SerializedName(value = "result", alternate = "Result")
    private T mResult;
    @SerializedName("error")
    private Error mError;
    private Headers mHeaders;

    public T getResult() {
        return mResult;
    }

    public ResponseApp() {
    }

    public ResponseApp(T result) {
        mResult = result;
    }

    /**
     * Wraps a failure with no result, so isSuccessful returns false.
     */
    public ResponseApp(Exception exception) {
        mException = exception;
    }

    public void setResult(T result) {
        mResult = result;
    }

    public Error getError() {
        return mError;
    }

    public boolean isUnauthorized() {
        return mError != null && mError.getStatusCode() == 401;
    }

    public Headers getHeaders() {
        return mHeaders;
    }

    public void setHeaders(Headers headers) {
        mHeaders = headers;
    }

    public void setError(Error error) {
        mError = error;
    }

    public void setException(Exception exception) {
        mException = exception;
    }

    public Exception getException() {
        return mException;
    }

    public Exception mException;

    public boolean isSuccessful() {
        return mResult != null
                && mError == null
                && mException == null;
    }

    @Override
    public String toString() {
        return "IviResponse{" +
                "mResult=" + mResult +
                '}';
    }
}
