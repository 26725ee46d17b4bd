/*
 * HD and SD quality tokens with UNKNOWN as default; findPurchaseOption compares an option's
 * quality token with a caller-supplied string.
 */
package ru.valvonex.framework.billing;

import ru.valvonex.framework.utils.TokenizedEnum;

public enum ProductQuality implements TokenizedEnum<ProductQuality> {
    HD("HD"),
    SD("SD"),
    UNKNOWN("");

    public final String Token;

    @Override
    public ProductQuality getDefault() {
        return UNKNOWN;
    }

    @Override
    public String getToken() {
        return Token;
    }

    ProductQuality(final String token) {
        Token = token;
    }
}
