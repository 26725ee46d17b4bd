/*
 * payment_form_select_click event with no properties of its own. It passes the content context,
 * purchase item, source and caller-chosen payment method straight to the payment base class, which
 * builds the JSON.
 */
package ru.valvonex.framework.model.groot;

import ru.valvonex.framework.model.IPurchaseItem;

public class GrootPaymentFormSelectClickData extends GrootBasePaymentData {

    public GrootPaymentFormSelectClickData(int clientTime,
                                           int serverTime,
                                           GrootContentContext contentContext,
                                           IPurchaseItem purchaseItem,
                                           GrootConstants.Source source,
                                           String paymentMethod) {
        super("payment_form_select_click", clientTime, serverTime, contentContext, purchaseItem, source, paymentMethod);
    }
}
