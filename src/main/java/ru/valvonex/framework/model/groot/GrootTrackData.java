/*
 * Plain event with a caller-chosen name and no extra properties: fillJsonProps is empty and final.
 * The optional contract string goes to the base constructor.
 */
package ru.valvonex.framework.model.groot;

import org.json.JSONObject;

public final class GrootTrackData extends BaseGrootTrackData {

    public GrootTrackData(String analyticsName, int clientTime, int serverTime, String contract) {
        super(analyticsName, clientTime, serverTime, contract);
    }

    public GrootTrackData(String analyticsName, int clientTime, int serverTime) {
        super(analyticsName, clientTime, serverTime);
    }

    @Override
    protected final void fillJsonProps(JSONObject json) {

    }
}
