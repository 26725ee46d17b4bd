package ru.valvonex.framework.billing;

import ru.valvonex.framework.model.value.BaseValue;

/**
 * An account the user has at a payment system, such as a bound card.
 */
public class PaymentSystemAccount extends BaseValue {
}
