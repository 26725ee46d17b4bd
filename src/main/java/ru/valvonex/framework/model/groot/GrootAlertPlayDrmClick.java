/*
 * Records the button pressed on the DRM playback alert. It adds button_label to all
 * GrootAlertPlayDrm fields under the name alert_play_drm_click.
 */
package ru.valvonex.framework.model.groot;

import org.json.JSONException;
import org.json.JSONObject;

import ru.valvonex.framework.model.IPurchaseItem;

public class GrootAlertPlayDrmClick extends GrootAlertPlayDrm {

    private final String mButtonLabel;

    public GrootAlertPlayDrmClick(int appVersion, int subsiteId, GrootContentContext context,
            IPurchaseItem iPurchaseItem, String buttonLabel) {
        super("alert_play_drm_click", appVersion, subsiteId, context,
                iPurchaseItem);
        mButtonLabel = buttonLabel;
    }

    @Override
    protected void fillJsonProps(JSONObject json) throws JSONException {
        super.fillJsonProps(json);
        // A null label makes JSONObject.put drop the key instead of writing it.
        json.put("button_label", mButtonLabel);
    }

}
