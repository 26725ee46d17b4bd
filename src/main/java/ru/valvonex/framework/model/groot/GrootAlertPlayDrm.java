/*
 * Content event for the DRM playback alert. It adds the purchase item's quality, its price and a
 * monetization flag to the content fields from GrootContentData. The protected constructor lets
 * subclasses reuse it under another name.
 */
package ru.valvonex.framework.model.groot;

import org.json.JSONException;
import org.json.JSONObject;

import ru.valvonex.framework.billing.ProductQuality;
import ru.valvonex.framework.model.ContentPaidType;
import ru.valvonex.framework.model.IPurchaseItem;

public class GrootAlertPlayDrm extends GrootContentData {

    private final ContentPaidType mPaidType;
    private final int mPrice;
    private final ProductQuality mQuality;

    public GrootAlertPlayDrm(int appVersion, int subsiteId, GrootContentContext context,
            IPurchaseItem iPurchaseItem) {
        this("alert_play_drm", appVersion, subsiteId, context, iPurchaseItem);
    }

    /**
     * A null purchase item is treated as free: AVOD, price 0 and UNKNOWN quality. This way
     * fillJsonProps never has to check the item.
     */
    protected GrootAlertPlayDrm(String name, int appVersion, int subsiteId,
            GrootContentContext context, IPurchaseItem iPurchaseItem) {
        super(name, appVersion, subsiteId, context);

        mPaidType = iPurchaseItem == null ? ContentPaidType.AVOD : iPurchaseItem.getPaidType();
        mPrice = iPurchaseItem == null ? 0 : iPurchaseItem.getPrice();
        mQuality = iPurchaseItem == null ? ProductQuality.UNKNOWN : iPurchaseItem.getQuality();
    }

    @Override
    protected void fillJsonProps(JSONObject json) throws JSONException {
        super.fillJsonProps(json);
        // Quality is sent as its lowercased token. AVOD adds no flag; each other type sets just
        // its own flag. Example: a TVOD item priced 199 gives price=199 and m_tvod=1.
        if (mQuality != null)
            json.put("quality", mQuality.Token.toLowerCase());
        json.put("price", mPrice);
        switch (mPaidType) {
            case AVOD:
                break;
            case SVOD:
                json.put("m_svod", 1);
                break;
            case TVOD:
                json.put("m_tvod", 1);
                break;
            case EST:
                json.put("m_est", 1);
                break;
        }
    }

}
