package ru.valvonex.framework.model.value;

/**
 * Money on the user's account.
 */
public class Balance extends BaseValue {
    private static final String BALANCE = "balance";

    @Value(jsonKey = BALANCE)
    public float balance;
}
