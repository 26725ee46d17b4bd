/*
 * Builds the activatecode_click event. It records the click source and, for each offered purchase
 * item, which paid types appear and their prices by quality.
 */
package ru.valvonex.framework.model.groot;

import org.json.JSONException;
import org.json.JSONObject;

import ru.valvonex.framework.billing.ProductQuality;
import ru.valvonex.framework.model.IPurchaseItem;

public class GrootActivateCodeClick extends BaseGrootTrackData {

    private final IPurchaseItem[] mPurchaseItems;
    private final GrootConstants.Source mSource;

    public GrootActivateCodeClick(int appVersion, int subsiteId, IPurchaseItem[] purchaseItems,
            GrootConstants.Source source) {
        super("activatecode_click", appVersion, subsiteId);
        mPurchaseItems = purchaseItems;
        mSource = source;
    }

    @Override
    protected void fillJsonProps(JSONObject json) throws JSONException {
        json.put("source", mSource.Value);
        for (final IPurchaseItem purchaseItem : mPurchaseItems) {
            final ProductQuality quality = purchaseItem.getQuality();
            final int amount = purchaseItem.getPrice();
            switch (purchaseItem.getPaidType()) {
                case TVOD:
                    json.put("m_tvod", 1);
                    if (quality == ProductQuality.HD) {
                        json.put("m_tvod_hd", amount);
                    } else if (quality == ProductQuality.SD) {
                        json.put("m_tvod_sd", amount);
                    }
                    break;
                case EST:
                    json.put("m_est", 1);
                    if (quality == ProductQuality.HD) {
                        json.put("m_est_hd", amount);
                    } else if (quality == ProductQuality.SD) {
                        json.put("m_est_sd", amount);
                    }
                    break;
            }
        }
    }

}
