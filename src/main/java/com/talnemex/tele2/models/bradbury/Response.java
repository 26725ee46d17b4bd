/*
 * Generic Gson envelope pairing an integer Status with a Result of type T; deserializing needs the
 * full parameterized type, such as a TypeToken, for Result to become a T.
 */
package com.talnemex.tele2.models.bradbury;

import com.google.gson.annotations.SerializedName;

public class Response<T> {

    @SerializedName("Status")
    private int mStatus;

    @SerializedName("Result")
    private T mResult;

    public Response() {
    }

    public T getResult() {
        return mResult;
    }

    public void setResult(T result) {
        mResult = result;
    }

    public int getStatus() {
        return mStatus;
    }

    public void setStatus(int status) {
        mStatus = status;
    }
}
