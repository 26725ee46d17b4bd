/*
 * Payment initiated event for the SMS method, fixing the payment method to sms and forwarding
 * payment form, quantity and id to the base class.
 */
package ru.valvonex.framework.model.groot;

import ru.valvonex.framework.billing.PsMethod;
import ru.valvonex.framework.model.IPurchaseItem;

public class GrootSmsPaymentInitiatedData extends GrootBasePaymentInitiatedData {

    public GrootSmsPaymentInitiatedData(int clientTime,
                                        int serverTime,
                                        GrootContentContext contentContext,
                                        IPurchaseItem purchaseItem,
                                        GrootConstants.Source source, String paymentForm,
                                        int quantity,
                                        int id) {
        super(clientTime,
                serverTime,
                contentContext,
                purchaseItem,
                source,
                "sms",
                paymentForm,
                quantity,
                id);
    }

    /**
     * Overrides the price lookup with the purchase item's price for PsMethod.SMS; mPurchaseItem
     * comes from the base class and must be non-null here.
     */
    @Override
    protected int getPrice() {
        return mPurchaseItem.getPriceForPsMethod(PsMethod.SMS);
    }
}
