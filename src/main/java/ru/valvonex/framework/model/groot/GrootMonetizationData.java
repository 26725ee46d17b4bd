/*
 * Tracks an event together with the content's paid type, sent as four 0/1 monetization flags.
 */
package ru.valvonex.framework.model.groot;

import org.json.JSONException;
import org.json.JSONObject;

import ru.valvonex.framework.model.ContentPaidType;

public class GrootMonetizationData extends BaseGrootTrackData {

    protected ContentPaidType mPaidType;

    public GrootMonetizationData(String eventName, int userId, int subsiteId, ContentPaidType paidType) {
        super(eventName, userId, subsiteId);
        mPaidType = paidType;
    }


    @Override
    protected void fillJsonProps(JSONObject jsonObject) throws JSONException {
        // AVOD and a missing paid type both set the AVOD flag. Each of EST, TVOD and SVOD sets
        // only its own flag, and any other type sets none of the four.
        jsonObject.put("monetization_avod", (mPaidType == ContentPaidType.AVOD || mPaidType == null) ? 1 : 0);
        jsonObject.put("monetization_est", mPaidType == ContentPaidType.EST ? 1 : 0);
        jsonObject.put("monetization_tvod", mPaidType == ContentPaidType.TVOD ? 1 : 0);
        jsonObject.put("monetization_svod", mPaidType == ContentPaidType.SVOD ? 1 : 0);
    }
}
