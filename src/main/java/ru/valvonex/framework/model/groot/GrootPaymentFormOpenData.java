/*
 * payment_form_open event; every constructor argument, including the caller's payment method, goes
 * unchanged to the payment base class, which writes the properties.
 */
package ru.valvonex.framework.model.groot;

import ru.valvonex.framework.model.IPurchaseItem;

public class GrootPaymentFormOpenData extends GrootBasePaymentData {

    public GrootPaymentFormOpenData(int clientTime, int serverTime, GrootContentContext contentContext, IPurchaseItem purchaseItem, GrootConstants.Source source, String paymentMethod) {
        super("payment_form_open", clientTime, serverTime, contentContext, purchaseItem, source, paymentMethod);
    }
}
