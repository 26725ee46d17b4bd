/*
 * Payment event open_cvv. The payment method is fixed to card, and every other constructor
 * argument goes unchanged to the payment base class.
 */
package ru.valvonex.framework.model.groot;

import ru.valvonex.framework.model.IPurchaseItem;

public class GrootOpenCvvData extends GrootBasePaymentData {

    public GrootOpenCvvData(int clientTime, int serverTime, GrootContentContext contentContext, IPurchaseItem purchaseItem, GrootConstants.Source source) {
        super("open_cvv", clientTime, serverTime, contentContext, purchaseItem, source, "card");
    }
}
