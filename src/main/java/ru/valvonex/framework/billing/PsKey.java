/*
 * Identifies the payment system key behind a payment, one token per constant; PaymentInfo and
 * PaymentOption keep it in ps_key, and the test card payment uses CARDS.
 */
package ru.valvonex.framework.billing;

import ru.valvonex.framework.utils.TokenizedEnum;

public enum PsKey implements TokenizedEnum<PsKey> {
    IVI("ivi"),
    CARDS("cards"),
    MEGAFON("megafon"),
    MTS("mts"),
    BEELINE("beeline"),
    TELE2("tele2"),
    YOTA("yota"),
    ROSTELECOM("rostelecom"),
    SMARTS("smarts"),
    MOTIV("motiv"),
    YANDEX("yandex"),
    QIWI("qiwi"),
    IOS("ios"),
    ANDROID("android"),
    UNKNOWN("");
    public final String Token;

    @Override
    public PsKey getDefault() {
        return UNKNOWN;
    }

    @Override
    public String getToken() {
        return Token;
    }

    PsKey(final String token) {
        Token = token;
    }
}
