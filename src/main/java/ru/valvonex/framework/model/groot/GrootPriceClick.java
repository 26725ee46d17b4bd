/*
 * price_click event describing the single purchase option a user clicked. The constructor reads
 * paid type, price, quality, preorder and trial flags and object type from the purchase item into
 * fields. fillJsonProps writes these after the content properties of the base class.
 */
package ru.valvonex.framework.model.groot;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

import ru.valvonex.framework.billing.ProductQuality;
import ru.valvonex.framework.model.ContentPaidType;
import ru.valvonex.framework.model.IPurchaseItem;

public class GrootPriceClick extends GrootContentData {
    private final ContentPaidType mPaidType;
    private final int mPrice;
    private final ProductQuality mQuality;
    private final GrootConstants.Source mSource;
    private final boolean mIsPreorder;
    private final boolean mIsTrial;
    private final String mObjectType;

    public GrootPriceClick(int clientTime, int serverTime, GrootContentContext contentContext, IPurchaseItem purchaseItem, GrootConstants.Source source) {
        super("price_click", clientTime, serverTime, contentContext);

        // A null purchase item is treated as free content: AVOD paid type, price 0, UNKNOWN
        // quality, no flags and no object type. The JSON then gets price 0 and no m_ flag.
        mPaidType = (purchaseItem == null) ? ContentPaidType.AVOD : purchaseItem.getPaidType();
        mPrice = (purchaseItem == null) ? 0 : purchaseItem.getPrice();
        mQuality = (purchaseItem == null) ? ProductQuality.UNKNOWN : purchaseItem.getQuality();
        mIsPreorder = (purchaseItem != null) && purchaseItem.isPreorder();
        mIsTrial = (purchaseItem != null) && purchaseItem.isTrial();
        mObjectType = (purchaseItem == null) ? null : purchaseItem.getObjectType().toString().toLowerCase();
        mSource = source;
    }

    @Override
    protected void fillJsonProps(JSONObject json) throws JSONException {
        super.fillJsonProps(json);

        // source is read without a null check, so the constructor must receive a non-null source.
        json.put("source", mSource.Value);
        if (mQuality != null) {
            json.put("quality", mQuality.Token.toLowerCase());
        }
        if (mIsPreorder) {
            json.put("is_preorder", 1);
        }
        if (mIsTrial) {
            json.put("is_trybuy", 1);
        }
        if (!TextUtils.isEmpty(mObjectType)) {
            json.put("object_type", mObjectType);
        }

        json.put("price", mPrice);
        // At most one of m_est, m_tvod or m_svod is set, matching the clicked option's paid type;
        // AVOD and any other type add none.
        switch (mPaidType) {
            case EST:
                json.put("m_est", 1);
                break;
            case TVOD:
                json.put("m_tvod", 1);
                break;
            case SVOD:
                json.put("m_svod", 1);
                break;
        }
    }
}
