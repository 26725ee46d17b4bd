/*
 * Turns a failed payment into a payment_error event: the event name is fixed, the single operator
 * is forwarded to the base class, and the reason string is added after the shared properties are
 * written.
 */
package ru.valvonex.framework.model.groot;

import org.json.JSONException;
import org.json.JSONObject;

import ru.valvonex.framework.model.IPurchaseItem;
import ru.valvonex.framework.model.groot.GrootConstants.Event;
import ru.valvonex.framework.model.groot.GrootConstants.Props;
import ru.valvonex.framework.model.groot.GrootConstants.Source;

public abstract class GrootBasePaymentErrorData extends GrootBasePaymentData {

    private final String mReason;

    protected GrootBasePaymentErrorData(int previousSectionId, int blockId, GrootContentContext contentContext,
                                        IPurchaseItem purchaseItem, Source source, String paymentMethod, String operator, String reason) {
        super(Event.PAYMENT_ERROR, previousSectionId, blockId, contentContext, purchaseItem, source, paymentMethod, operator);
        mReason = reason;
    }

    @Override
    protected void fillJsonProps(JSONObject json) throws JSONException {
        super.fillJsonProps(json);
        // Written last, after all shared keys; with org.json a null reason removes the key rather
        // than storing null.
        json.put(Props.REASON, mReason);
    }
}
