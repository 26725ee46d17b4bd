/*
 * Tracks a notification event with its delivery id, delivery type, message type, read state and
 * action, each written to its own JSON key.
 */
package ru.valvonex.framework.model.groot;

import org.json.JSONException;
import org.json.JSONObject;

public class GrootNotificationsData extends BaseGrootTrackData {


    private final String mDeliverId;
    private final int mDeliveryTypeId;
    private final int mMessageTypeId;
    private final boolean mRead;
    private final String mAction;

    public GrootNotificationsData(String eventName, int userId,
                                  int subsiteId, String deliverId, int deliveryTypeId,
                                  int messageTypeId, boolean read, String action) {
        super(eventName, userId, subsiteId);
        mDeliverId = deliverId;
        mDeliveryTypeId = deliveryTypeId;
        mMessageTypeId = messageTypeId;
        mRead = read;
        mAction = action;
    }

    @Override
    protected void fillJsonProps(JSONObject jsonObject) throws JSONException {
        jsonObject.put("delivery_id", mDeliverId);
        jsonObject.put("delivery_type_id", mDeliveryTypeId);
        jsonObject.put("message_type_id", mMessageTypeId);
        // read is written as a JSON boolean, unlike the 1/0 encoding used for continuewatching.
        jsonObject.put("read", mRead);
        jsonObject.put("action", mAction);
    }
}
