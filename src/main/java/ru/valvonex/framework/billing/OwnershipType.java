/*
 * Temporal versus eternal ownership by token, with UNKNOWN as default; IviPurchase checks TEMPORAL
 * for expiry and classification.
 */
package ru.valvonex.framework.billing;

import ru.valvonex.framework.utils.TokenizedEnum;

public enum OwnershipType implements TokenizedEnum<OwnershipType>  {
    ETERNAL("eternal"),
    TEMPORAL("temporal"),
    UNKNOWN("");

    public final String Token;

    @Override
    public OwnershipType getDefault() {
        return UNKNOWN;
    }

    @Override
    public String getToken() {
        return Token;
    }

    OwnershipType(final String token) {
        Token = token;
    }
}
