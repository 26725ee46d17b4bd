/*
 * Produces the payment_initiated event by fixing the event name and forwarding one operator to the
 * base payment data, then appends the purchase and credit ids after the shared properties.
 */
package ru.valvonex.framework.model.groot;

import org.json.JSONException;
import org.json.JSONObject;

import ru.valvonex.framework.model.IPurchaseItem;
import ru.valvonex.framework.model.groot.GrootConstants.Event;
import ru.valvonex.framework.model.groot.GrootConstants.Props;
import ru.valvonex.framework.model.groot.GrootConstants.Source;

public abstract class GrootBasePaymentInitiatedData extends GrootBasePaymentData {
    private final int mPurchaseId;
    private final int mCreditId;

    protected GrootBasePaymentInitiatedData(int previousSectionId, int blockId, GrootContentContext contentContext,
                                            IPurchaseItem purchaseItem, Source source, String paymentMethod, String operator, int purchaseId, int creditId) {
        super(Event.PAYMENT_INITIATED, previousSectionId, blockId, contentContext, purchaseItem, source, paymentMethod, operator);
        mPurchaseId = purchaseId;
        mCreditId = creditId;
    }

    @Override
    protected void fillJsonProps(JSONObject json) throws JSONException {
        super.fillJsonProps(json);
        // Both ids are written as given, with no -1 check like the one the base class applies to
        // content ids, so every initiated event carries both keys.
        json.put(Props.PURCHASE_ID, mPurchaseId);
        json.put(Props.CREDIT_ID, mCreditId);
    }
}
