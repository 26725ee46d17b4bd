/*
 * price_selection event summarising every purchase option shown to the user in one JSON object.
 * fillJsonProps walks the options and sets a flag for each paid type. For EST and TVOD it also
 * writes prices split by HD and SD quality. It reports is_preorder once if any option is a
 * preorder.
 */
package ru.valvonex.framework.model.groot;

import org.json.JSONException;
import org.json.JSONObject;

import ru.valvonex.framework.billing.ProductQuality;
import ru.valvonex.framework.model.IPurchaseItem;
import ru.valvonex.framework.utils.ArrayUtils;

public class GrootPriceSelection extends GrootContentData {
    private final GrootConstants.Source mSource;
    /**
     * Iterated without a null check, so callers must pass an array; an empty array yields only
     * source and the base properties.
     */
    private final IPurchaseItem[] mPurchaseItems;

    public GrootPriceSelection(int clientTime, int serverTime, GrootContentContext contentContext, IPurchaseItem[] purchaseItems, GrootConstants.Source source) {
        super("price_selection", clientTime, serverTime, contentContext);
        mPurchaseItems = purchaseItems;
        mSource = source;
    }

    @Override
    protected void fillJsonProps(JSONObject json) throws JSONException {
        super.fillJsonProps(json);
        json.put("source", mSource.Value);

        boolean isPreorder = false;
        for (IPurchaseItem item : mPurchaseItems) {
            final ProductQuality quality = item.getQuality();
            final int price = item.getPrice();
            if (item.isPreorder()) {
                isPreorder = true;
            }

            // Later options overwrite earlier keys: with two EST HD options, the second price ends
            // up in m_est_hd. Qualities other than HD or SD only set the m_ flag.
            switch (item.getPaidType()) {
                case EST:
                    json.put("m_est", 1);
                    if (quality == ProductQuality.HD) {
                        json.put("m_est_hd", price);
                    } else if (quality == ProductQuality.SD) {
                        json.put("m_est_sd", price);
                    }
                    break;
                case TVOD:
                    json.put("m_tvod", 1);
                    if (quality == ProductQuality.HD) {
                        json.put("m_tvod_hd", price);
                    } else if (quality == ProductQuality.SD) {
                        json.put("m_tvod_sd", price);
                    }
                    break;
                // SVOD writes the plain price key, so with several SVOD options only the last
                // price remains.
                case SVOD:
                    json.put("m_svod", 1);
                    json.put("price", price);
                    if (item.isTrial()) {
                        json.put("is_trybuy", 1);
                    }
                    break;
                default:
                    // other paid types are ignored
                    break;
            }
        }

        if (isPreorder) {
            json.put("is_preorder", 1);
        }

        // object_type comes from the first option alone, lowercased.
        if(!ArrayUtils.isEmpty(mPurchaseItems)) {
            json.put("object_type", mPurchaseItems[0].getObjectType().toString().toLowerCase());
        }
    }
}
