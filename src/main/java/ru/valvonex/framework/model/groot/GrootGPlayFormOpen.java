/*
 * Payment form open event: it only fixes the name payment_form_open and hands context, purchase
 * item and source to the shared payment base class.
 */
package ru.valvonex.framework.model.groot;

import ru.valvonex.framework.model.IPurchaseItem;

public class GrootGPlayFormOpen extends GrootBaseGPlayPaymentData {

    public GrootGPlayFormOpen(int mUserId, int mSubsiteId, GrootContentContext grootContentContext, IPurchaseItem purchaseItem, GrootConstants.Source source) {
        super("payment_form_open", mUserId, mSubsiteId, grootContentContext, purchaseItem, source);
    }

}
