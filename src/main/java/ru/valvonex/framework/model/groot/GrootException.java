/*
 * Tracks an exception event. The message given to the constructor is sent under the exception_code
 * key, and user and subsite are handled by the base class.
 */
package ru.valvonex.framework.model.groot;

import org.json.JSONException;
import org.json.JSONObject;

public class GrootException extends BaseGrootTrackData {
    private final String mMessage;

    public GrootException(int uid, int subsiteId, String message) {
        super("exception", uid, subsiteId);
        mMessage = message;
    }

    @Override
    protected void fillJsonProps(JSONObject jsonObject) throws JSONException {
        jsonObject.put("exception_code", mMessage);
    }
}
