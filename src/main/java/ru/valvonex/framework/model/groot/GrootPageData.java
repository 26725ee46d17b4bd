/*
 * Generic page event: the caller supplies the event name and a page name. fillJsonProps writes the
 * page name as its only extra property, under the key page.
 */
package ru.valvonex.framework.model.groot;

import org.json.JSONException;
import org.json.JSONObject;

public class GrootPageData extends BaseGrootTrackData {
    private final String mPageName;

    public GrootPageData(String analyticsName,
                         int clientTime,
                         int serverTime,
                         String pageName) {
        super(analyticsName, clientTime, serverTime);
        mPageName = pageName;
    }

    @Override
    protected void fillJsonProps(JSONObject json) throws JSONException {
        json.put("page", mPageName);
    }
}
