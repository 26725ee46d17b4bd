/*
 * page_view event whose page name comes from GrootHelper.getCurrentPage() at construction,
 * optionally tagged with a genre id.
 */
package ru.valvonex.framework.model.groot;

import org.json.JSONException;
import org.json.JSONObject;

public class GrootPageViewData extends GrootPageData {

    /**
     * -1 means no genre, and fillJsonProps adds genre only for ids above -1. The two-argument
     * constructor never emits it, while an id of 0 is emitted.
     */
    private int mGenreId = -1;

    public GrootPageViewData(int clientTime,
                             int serverTime) {
        super("page_view",
                clientTime,
                serverTime,
                GrootHelper.getCurrentPage());
    }

    public GrootPageViewData(int clientTime,
                             int serverTime,
                             int genreId) {
        this(clientTime, serverTime);
        mGenreId = genreId;
    }

    @Override
    protected void fillJsonProps(JSONObject json) throws JSONException {
        super.fillJsonProps(json);
        if (mGenreId > -1) {
            json.put("genre", mGenreId);
        }
    }
}
