/*
 * Specializes the payment initiated event for card payments: the method is fixed to "card", no
 * operator is passed, and the reported price is the item's card price instead of its general
 * price.
 */
package ru.valvonex.framework.model.groot;

import ru.valvonex.framework.billing.PsMethod;
import ru.valvonex.framework.model.IPurchaseItem;
import ru.valvonex.framework.model.groot.GrootConstants.Props.PaymentMethods;
import ru.valvonex.framework.model.groot.GrootConstants.Source;

public class GrootCardPaymentInitiatedData extends GrootBasePaymentInitiatedData {
    public GrootCardPaymentInitiatedData(int previousSectionId, int blockId, GrootContentContext contentContext,
                                         IPurchaseItem purchaseItem, Source source, int purchaseId, int creditId) {
        super(previousSectionId, blockId, contentContext, purchaseItem, source, PaymentMethods.CARD, null, purchaseId, creditId);
    }

    @Override
    protected int getPrice() {
        return mPurchaseItem.getPriceForPsMethod(PsMethod.CARD);
    }
}
