/*
 * Records a page_view event for a content page, reading prices and flags from the context's
 * content info once, at construction. The constructor walks the purchase options and keeps one
 * price per paid type. fillJsonProps then writes only the prices that were set and the fake and
 * preorder flags only when true. It always writes page and isinqueue.
 */
package ru.valvonex.framework.model.groot;

import org.json.JSONException;
import org.json.JSONObject;

import ru.valvonex.framework.billing.ProductOptions;
import ru.valvonex.framework.billing.PurchaseOption;
import ru.valvonex.framework.model.IPurchaseItem;
import ru.valvonex.framework.model.value.ShortContentInfo;
import ru.valvonex.framework.utils.ArrayUtils;

public class GrootPageContentData extends GrootContentData {

    /**
     * Marks a price that no purchase option filled; fillJsonProps skips any price still holding
     * this value.
     */
    private static final int PRICE_EMPTY = -1;

    public int mPriceEst = PRICE_EMPTY;
    public int mPriceSvod = PRICE_EMPTY;
    public int mPriceTvod = PRICE_EMPTY;
    public boolean mIsInQueue = false;
    private boolean mIsPreorderable;
    private boolean mIsFake;

    public GrootPageContentData(int clientTime, int serverTime, GrootContentContext contentContext) {
        super("page_view", clientTime, serverTime, contentContext);

        ShortContentInfo contentInfo = contentContext.contentInfo;
        if (contentInfo != null) {
            ProductOptions productOptions = contentInfo.productOptions;
            // If several options share a paid type, the last one in the array sets the price. Paid
            // types other than EST, TVOD and SVOD leave the prices untouched.
            if (productOptions != null && !ArrayUtils.isEmpty(productOptions.purchase_options)) {
                for (IPurchaseItem purchaseOption : productOptions.purchase_options) {
                    switch (purchaseOption.getPaidType()) {
                        case EST:
                            mPriceEst = purchaseOption.getPrice();
                            break;
                        case TVOD:
                            mPriceTvod = purchaseOption.getPrice();
                            break;
                        case SVOD:
                            mPriceSvod = purchaseOption.getPrice();
                            break;
                    }
                }
            }

            // Without content info these flags keep their false defaults, so beyond the base
            // properties only page and isinqueue=0 are written.
            mIsInQueue = contentInfo.inQueue;
            mIsFake = contentInfo.fake;
            mIsPreorderable = contentInfo.preorderable;
        }
    }

    @Override
    protected void fillJsonProps(JSONObject json) throws JSONException {
        super.fillJsonProps(json);
        if(mPriceEst != PRICE_EMPTY) {
            json.put("price_est", mPriceEst);
        }
        if(mPriceSvod != PRICE_EMPTY) {
            json.put("price_svod", mPriceSvod);
        }
        if(mPriceTvod != PRICE_EMPTY) {
            json.put("price_tvod", mPriceTvod);
        }
        if(mIsFake) {
            json.put("fake", 1);
        }
        if(mIsPreorderable) {
            json.put("preordable", 1);
        }
        json.put("page", "content");
        json.put("isinqueue", mIsInQueue ? 1 : 0);
    }
}
