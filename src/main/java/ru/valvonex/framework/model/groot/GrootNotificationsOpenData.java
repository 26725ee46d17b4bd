/*
 * Builds the notifications_open analytics event: the constructor stores a delivery type id and the
 * total and unread counts, and fillJsonProps writes them as three JSON properties. The delivery
 * type goes under the key delivery_type_id.
 */
package ru.valvonex.framework.model.groot;

import org.json.JSONException;
import org.json.JSONObject;

public final class GrootNotificationsOpenData extends BaseGrootTrackData {
    private final int mDeliverTypeId;
    private final int mTotal;
    private final int mUnread;

    public GrootNotificationsOpenData(int clientTime, int serverTime,
                                      int deliverTypeId, int total, int unread) {
        super("notifications_open", clientTime, serverTime);
        mDeliverTypeId = deliverTypeId;
        mTotal = total;
        mUnread = unread;
    }

    @Override
    protected void fillJsonProps(JSONObject json) throws JSONException {
        json.put("delivery_type_id", mDeliverTypeId);
        json.put("total", mTotal);
        json.put("unread", mUnread);
    }
}
