/*
 * Builds the continue_watch event from a content context plus a flag saying whether viewing
 * continues. The flag is appended to the parent's properties.
 */
package ru.valvonex.framework.model.groot;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Событие groot'a "continue_watch" с признаком продолжения просмотра
 *
 */

public class GrootContinueWatching extends GrootContentData {

    private final boolean mContinueWatching;

    public GrootContinueWatching(int userId, int subsiteId, GrootContentContext grootContentContext,
                                 boolean continueWatching) {
        super("continue_watch", userId, subsiteId, grootContentContext);
        this.mContinueWatching = continueWatching;
    }

    @Override
    protected void fillJsonProps(JSONObject jsonObject) throws JSONException {
        // Parent properties are written first, then the flag is added under continuewatching,
        // encoded as 1 or 0 rather than as a JSON boolean.
        super.fillJsonProps(jsonObject);
        jsonObject.put("continuewatching", mContinueWatching ? 1 : 0);
    }


}
