/*
 * Specializes the payment error event for card payments by fixing the method to "card", passing no
 * operator and forwarding the error text as the reason.
 */
package ru.valvonex.framework.model.groot;

import ru.valvonex.framework.model.IPurchaseItem;
import ru.valvonex.framework.model.groot.GrootConstants.Props.PaymentMethods;
import ru.valvonex.framework.model.groot.GrootConstants.Source;

public class GrootCardPaymentErrorData extends GrootBasePaymentErrorData {
    public GrootCardPaymentErrorData(int previousSectionId, int blockId, GrootContentContext contentContext,
                                     IPurchaseItem purchaseItem, Source source, String error) {
        super(previousSectionId, blockId, contentContext, purchaseItem, source, PaymentMethods.CARD, null, error);
    }

}
