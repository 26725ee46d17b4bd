package ru.valvonex.framework.billing;

/**
 * The result of a store billing operation.
 */
public class IabResult {
    private final int mResponse;
    private final String mMessage;

    public IabResult(int response, String message) {
        mResponse = response;
        mMessage = message != null && message.length() > 0 ? message : "response: " + response;
    }

    public String getMessage() {
        return mMessage;
    }
}
