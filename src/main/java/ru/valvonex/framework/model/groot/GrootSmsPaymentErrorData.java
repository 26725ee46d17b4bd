/*
 * Payment error event for the SMS method. It fixes the payment method to sms and passes content
 * context, purchase item, source, error code and message unchanged to the error base class, which
 * builds the event.
 */
package ru.valvonex.framework.model.groot;

import ru.valvonex.framework.model.IPurchaseItem;

public class GrootSmsPaymentErrorData extends GrootBasePaymentErrorData {

    public GrootSmsPaymentErrorData(int clientTime,
                                    int serverTime,
                                    GrootContentContext contentContext,
                                    IPurchaseItem purchaseItem,
                                    GrootConstants.Source source,
                                    String errorCode,
                                    String errorMessage) {
        super(clientTime,
                serverTime,
                contentContext,
                purchaseItem,
                source,
                "sms",
                errorCode,
                errorMessage);
    }
}
