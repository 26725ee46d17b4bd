package ru.valvonex.framework.model.groot;

import ru.valvonex.framework.model.IPurchaseItem;

/**
 * All fields are built by GrootBasePaymentData, which gets the event name add_number_click and
 * "sms" as its last argument.
 */
public class GrootAddNumberClickData extends GrootBasePaymentData {
    public GrootAddNumberClickData(int appVersion, int subsiteId, GrootContentContext context,
            IPurchaseItem item, GrootConstants.Source source) {
        super("add_number_click", appVersion, subsiteId, context, item, source, "sms");
    }
}
