/*
 * Builds an analytics event with a caller-chosen name whose only property is the receiver, written
 * when it is non-empty. Unlike the other event classes here, its fillJsonProps does not call
 * super.fillJsonProps.
 */
package ru.valvonex.framework.model.groot;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

import ru.valvonex.framework.model.groot.GrootConstants.Props;

public class GrootCastData extends BaseGrootTrackData {
    private final String mReceiver;

    public GrootCastData(String event, int previousSectionId, int blockId, String receiver) {
        super(event, previousSectionId, blockId);
        mReceiver = receiver;
    }

    @Override
    protected void fillJsonProps(JSONObject json) throws JSONException {
        if (!TextUtils.isEmpty(mReceiver)) {
            json.put(Props.RECEIVER, mReceiver);
        }
    }
}
