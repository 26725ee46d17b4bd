package ru.valvonex.framework.billing;

import ru.valvonex.framework.model.value.BaseValue;
import ru.valvonex.framework.model.value.Value;

/**
 * A purchase made through the billing API.
 */
public class BillingPurchase extends BaseValue {
    private static final String PURCHASE_ID = "purchase_id";
    private static final String CREDIT_ID = "credit_id";

    @Value(jsonKey = PURCHASE_ID)
    public int purchase_id;
    @Value(jsonKey = CREDIT_ID)
    public int credit_id;
}
