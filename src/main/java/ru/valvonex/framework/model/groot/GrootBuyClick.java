/*
 * Reports a buy button click for one or more purchase items on top of the content properties. The
 * single-item constructor wraps its item into an array, or passes null, and both constructors end
 * in the array version. fillJsonProps first writes the inherited content keys and the source. When
 * there are items, it writes the object type of the first item and walks every item to set
 * monetization flags and per-quality prices. A preorder flag is added once if any item is a
 * preorder.
 */
package ru.valvonex.framework.model.groot;

import org.json.JSONException;
import org.json.JSONObject;

import ru.valvonex.framework.billing.ProductQuality;
import ru.valvonex.framework.model.IPurchaseItem;
import ru.valvonex.framework.model.groot.GrootConstants.Event;
import ru.valvonex.framework.model.groot.GrootConstants.Monetization;
import ru.valvonex.framework.model.groot.GrootConstants.Price;
import ru.valvonex.framework.model.groot.GrootConstants.Props;
import ru.valvonex.framework.model.groot.GrootConstants.Source;
import ru.valvonex.framework.utils.ArrayUtils;

public class GrootBuyClick extends GrootContentData {

    private final Source mSource;
    private final IPurchaseItem[] mPurchaseItems;

    public GrootBuyClick(int previousSectionId, int blockId, GrootContentContext contentContext, IPurchaseItem purchaseItem,
                         Source source) {
        // A null item becomes a null array rather than an array holding null.
        this(previousSectionId, blockId, contentContext, purchaseItem != null ? new IPurchaseItem[]{purchaseItem} : null, source);
    }

    public GrootBuyClick(int previousSectionId, int blockId, GrootContentContext contentContext, IPurchaseItem[] purchaseItems,
                         Source source) {
        super(Event.BUY_CLICK, previousSectionId, blockId, contentContext);

        mPurchaseItems = purchaseItems;
        mSource = source;
    }

    @Override
    protected void fillJsonProps(JSONObject json) throws JSONException {
        super.fillJsonProps(json);
        json.put(Props.SOURCE, mSource.Value);
        boolean isPreorder = false;
        if (!ArrayUtils.isEmpty(mPurchaseItems)) {
            // Only the first item's object type is sent, as its toString in lower case, whereas
            // the payment events use getToken.
            json.put(Monetization.OBJECT_TYPE, mPurchaseItems[0].getObjectType().toString().toLowerCase());
            for (IPurchaseItem purchaseItem : mPurchaseItems) {
                final ProductQuality quality = purchaseItem.getQuality();
                final int price = purchaseItem.getPrice();
                if (purchaseItem.isPreorder()) {
                    isPreorder = true;
                }

                // Keys are shared across items, so with two SVOD items the last item's price wins,
                // while an EST HD item at 299 and an EST SD item at 199 fill separate keys and
                // both remain.
                switch (purchaseItem.getPaidType()) {
                    case EST:
                        json.put(Monetization.M_EST, 1);
                        if (quality == ProductQuality.HD) {
                            json.put(Price.EST_HD, price);
                        } else if (quality == ProductQuality.SD) {
                            json.put(Price.EST_SD, price);
                        }
                        break;
                    case TVOD:
                        json.put(Monetization.M_TVOD, 1);
                        if (quality == ProductQuality.HD) {
                            json.put(Price.TVOD_HD, price);
                        } else if (quality == ProductQuality.SD) {
                            json.put(Price.TVOD_SD, price);
                        }
                        break;
                    case SVOD:
                        json.put(Monetization.M_SVOD, 1);
                        json.put(Props.PRICE, price);
                        if (purchaseItem.isTrial()) {
                            json.put(Props.IS_TRYBUY, 1);
                        }
                        break;
                    default:
                        break;
                }
            }
        }
        // Checked after the loop, so one preorder item among several is enough.
        if (isPreorder) {
            json.put(Props.IS_PREORDER, 1);
        }
    }

}
