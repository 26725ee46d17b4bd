package ru.valvonex.framework.model.groot;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

import ru.valvonex.framework.model.PreferencesManager;

/**
 * Base class for groot actions which has 'watch_id'
 */
public class GrootVideoWatch extends GrootContentData {

    /**
     * If this is null, JSONObject.put drops the "watch_id" key instead of sending null.
     */
    private final String mWatchId;

    public GrootVideoWatch(String analyticsName,
                           int clientTime,
                           int serverTime,
                           GrootContentContext contentContext,
                           String watchId) {
        super(analyticsName, clientTime, serverTime, contentContext);
        mWatchId = watchId;
    }

    @Override
    protected void fillJsonProps(JSONObject json) throws JSONException {
        super.fillJsonProps(json);

        // "abtest" is sent only when a recommendation service is stored and AB_RECS maps it to a
        // non-empty value.
        final String abtestValue = getABTestProp();
        if (!TextUtils.isEmpty(abtestValue)) {
            json.put("abtest", abtestValue);
        }

        json.put("watch_id", mWatchId);
    }

    /**
     * Looks up the A/B test value for the stored recommendation service.
     * @return the A/B test value, or null if no recommendation service is stored
     */
    private static String getABTestProp() {
        String abtestValue = null;

        // An empty default means no stored service, so no lookup is made.
        final String recsService = PreferencesManager.getInst().get("PREF_REC_SERVICE", "");
        if (!TextUtils.isEmpty(recsService)) {
            abtestValue = GrootConstants.Props.AB_RECS.get(recsService);
        }

        return abtestValue;
    }
}
