/*
 * Payment methods by wire token, UNKNOWN as default; PaymentInfo and PaymentOption store it as
 * ps_method, and ProductOptions uses its ordinal as cache key.
 */
package ru.valvonex.framework.billing;

import ru.valvonex.framework.utils.TokenizedEnum;

public enum PsMethod implements TokenizedEnum<PsMethod> {
    IVI("ivi"),
    CERTIFICATE("certificate"),
    CARD("card"),
    QIWI("qiwi"),
    IOS("ios"),
    ANDROID("android"),
    YANDEX("yandex"),
    SMS("sms"),
    UNKNOWN("");
    public final String Token;

    @Override
    public PsMethod getDefault() {
        return UNKNOWN;
    }

    @Override
    public String getToken() {
        return Token;
    }

    PsMethod(final String token) {
        Token = token;
    }
}
