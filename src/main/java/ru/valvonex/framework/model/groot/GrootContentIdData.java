/*
 * Tracks an event that carries one content id. The event name, user and subsite go to the base
 * class, and fillJsonProps adds only the content_id key.
 */
package ru.valvonex.framework.model.groot;

import org.json.JSONException;
import org.json.JSONObject;

public class GrootContentIdData extends BaseGrootTrackData {
    private final int mContentId;

    public GrootContentIdData(String eventName, int userId, int subsiteId, int contentId) {
        super(eventName, userId, subsiteId);
        mContentId = contentId;
    }

    @Override
    protected void fillJsonProps(JSONObject jsonObject) throws JSONException {
        jsonObject.put("content_id", mContentId);
    }
}
