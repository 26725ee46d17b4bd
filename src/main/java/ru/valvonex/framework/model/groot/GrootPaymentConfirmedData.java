/*
 * payment_confirmed event that adds the completed billing purchase's identifiers to the shared
 * payment properties. The caller's payment method string goes to the base class. The billing
 * purchase is kept only to read its purchase and credit ids when JSON is written.
 */
package ru.valvonex.framework.model.groot;

import org.json.JSONException;
import org.json.JSONObject;

import ru.valvonex.framework.billing.BillingPurchase;
import ru.valvonex.framework.model.IPurchaseItem;

public class GrootPaymentConfirmedData extends GrootBasePaymentData {
    private final BillingPurchase mBillingPurchase;

    public GrootPaymentConfirmedData(int clientTime,
                                     int serverTime,
                                     GrootContentContext contentContext,
                                     IPurchaseItem purchaseItem,
                                     GrootConstants.Source source,
                                     BillingPurchase billingPurchase,
                                     String paymentMethod) {
        super("payment_confirmed",
                clientTime,
                serverTime,
                contentContext,
                purchaseItem,
                source,
                paymentMethod);
        mBillingPurchase = billingPurchase;
    }

    @Override
    protected void fillJsonProps(JSONObject json) throws JSONException {
        super.fillJsonProps(json);
        // With no billing purchase, purchase_id and credit_id are left out entirely rather than
        // written with empty values.
        if (mBillingPurchase != null) {
            json.put("purchase_id", mBillingPurchase.purchase_id);
            json.put("credit_id", mBillingPurchase.credit_id);
        }
    }
}
