/*
 * Payment form close event: it only fixes the name payment_form_close and hands context, purchase
 * item and source to the shared payment base class.
 */
package ru.valvonex.framework.model.groot;

import ru.valvonex.framework.model.IPurchaseItem;

public class GrootGPlayFormClose extends GrootBaseGPlayPaymentData {

    public GrootGPlayFormClose(int mUserId, int mSubsiteId, GrootContentContext grootContentContext, IPurchaseItem purchaseItem, GrootConstants.Source source) {
        super("payment_form_close", mUserId, mSubsiteId, grootContentContext, purchaseItem, source);
    }

}
