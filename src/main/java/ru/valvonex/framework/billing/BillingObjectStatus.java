/*
 * Lists billing object statuses, each with the string token it is parsed from and written as.
 * UNKNOWN has an empty token and is the default. isSuccessful counts only NEW and OK as
 * successful.
 */
package ru.valvonex.framework.billing;

import ru.valvonex.framework.utils.TokenizedEnum;

public enum BillingObjectStatus implements TokenizedEnum<BillingObjectStatus> {
    NEW("new"),
    OK("ok"),
    FAIL("fail"),
    CANCEL("cancel"),
    REPEAT("repeat"),
    UNKNOWN("");
    public final String Token;

    BillingObjectStatus(final String token) {
        Token = token;
    }

    @Override
    public String getToken() {
        return Token;
    }

    @Override
    public BillingObjectStatus getDefault() {
        return UNKNOWN;
    }

    public boolean isSuccessful() {
        return this == NEW || this == OK;
    }
}
