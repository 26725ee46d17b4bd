/*
 * All fields are built by GrootBasePaymentData, which gets the event name add_card_click and
 * "card" as its last argument.
 */
package ru.valvonex.framework.model.groot;

import ru.valvonex.framework.model.IPurchaseItem;

public class GrootAddCardClickData extends GrootBasePaymentData {
    public GrootAddCardClickData(int appVersion, int subsiteId, GrootContentContext context,
            IPurchaseItem item, GrootConstants.Source source) {
        super("add_card_click", appVersion, subsiteId, context, item, source, "card");
    }
}
