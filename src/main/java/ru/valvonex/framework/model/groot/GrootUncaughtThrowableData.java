/*
 * app_exception event for a throwable: exception_type is always crash, and exception_code holds
 * the throwable's toString, its class name plus any message. The throwable must therefore be
 * non-null when JSON is built.
 */
package ru.valvonex.framework.model.groot;

import org.json.JSONException;
import org.json.JSONObject;

public class GrootUncaughtThrowableData extends BaseGrootTrackData {

    private static final String DEFAULT_EXCEPTION_TYPE = "crash";
    private final Throwable mThrowable;

    public GrootUncaughtThrowableData(int clientTime, int serverTime, Throwable throwable) {
        super("app_exception", clientTime, serverTime);
        mThrowable = throwable;
    }

    @Override
    protected void fillJsonProps(JSONObject json) throws JSONException {
        json.put("exception_type", DEFAULT_EXCEPTION_TYPE);
        json.put("exception_code", mThrowable.toString());
    }
}
