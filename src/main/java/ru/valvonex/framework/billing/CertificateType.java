/*
 * Lists certificate kinds, each with its string token. UNKNOWN has an empty token and is what
 * getDefault returns.
 */
package ru.valvonex.framework.billing;

import ru.valvonex.framework.utils.TokenizedEnum;

public enum CertificateType implements TokenizedEnum<CertificateType>{
    GROUP("group"),
    PERSONAL("personal"),
    UNKNOWN("");
    public final String Token;

    CertificateType(final String token) {
        Token = token;
    }

    @Override
    public String getToken() {
        return Token;
    }

    @Override
    public CertificateType getDefault() {
        return UNKNOWN;
    }
}
