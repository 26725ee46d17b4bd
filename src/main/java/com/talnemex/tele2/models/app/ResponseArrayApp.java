/*
 * List variant of the reply envelope, with the same JSON keys and the same header and exception
 * fields. isSuccessful needs only a non-null list and no exception, so a parsed error alone does
 * not make it false. isError and isException test each kind of failure separately.
 */
package com.talnemex.tele2.models.app;

import com.google.gson.annotations.SerializedName;

import java.util.List;

import okhttp3.Headers;

public class ResponseArrayApp<T> {
    @SerializedName(value = "result", alternate = "Result")
    private List<T> mResult;
    @SerializedName("error")
    private Error mError;
    private Headers mHeaders;

    public ResponseArrayApp() {
    }

    public List<T> getResult() {
        return mResult;
    }

    public void setResult(List<T> result) {
        mResult = result;
    }

    public ResponseArrayApp(Exception exception) {
        mException = exception;
    }

    /**
     * An empty list still counts as success.
     */
    public boolean isSuccessful() {
        return mResult != null && mException == null;
    }

    public boolean isError() {
        return mError != null;
    }

    public boolean isException() {
        return mException != null;
    }

    public Exception getException() {
        return mException;
    }

    public void setError(Error error) {
        mError = error;
    }

    public void setException(Exception exception) {
        mException = exception;
    }

    public Error getError() {
        return mError;
    }

    public Exception mException;


    public Headers getHeaders() {
        return mHeaders;
    }

    public void setHeaders(Headers headers) {
        mHeaders = headers;
    }

}
