/*
 * rate_add event that writes the user's rating of a content item as the rate property, after the
 * content properties supplied by the base class.
 */
package ru.valvonex.framework.model.groot;

import org.json.JSONException;
import org.json.JSONObject;

public class GrootRateContent extends GrootContentData {
    private final int mRate;

    public GrootRateContent(int clientTime, int serverTime, GrootContentContext contentContext, int rate) {
        super("rate_add", clientTime, serverTime, contentContext);
        mRate = rate;
    }

    @Override
    protected void fillJsonProps(JSONObject json) throws JSONException {
        super.fillJsonProps(json);
        json.put("rate", mRate);
    }
}
