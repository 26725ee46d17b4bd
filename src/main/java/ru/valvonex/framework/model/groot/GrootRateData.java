/*
 * nps_rating event that reports a rating value and whether the user counts as authorized.
 */
package ru.valvonex.framework.model.groot;

import org.json.JSONException;
import org.json.JSONObject;

import ru.valvonex.framework.model.value.User;
import ru.valvonex.framework.model.value.VerimatrixUser;

public class GrootRateData extends BaseGrootTrackData {

    private final boolean mAuthorizedUser;
    private final int mRate;

    public GrootRateData(int clientTime, int serverTime, User user, int rate) {
        super("nps_rating", clientTime, serverTime);
        // A null user or a VerimatrixUser instance gives authorizeduser 0 in the JSON; any other
        // user gives 1.
        mAuthorizedUser = (user != null) && !(user instanceof VerimatrixUser);
        mRate = rate;
    }

    @Override
    protected void fillJsonProps(JSONObject json) throws JSONException {
        json.put("authorizeduser", (mAuthorizedUser) ? 1 : 0);
        json.put("rating", mRate);
    }
}
