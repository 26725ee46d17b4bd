/*
 * Kinds of billable object, each bound to its wire token; getDefault makes UNKNOWN the fallback
 * for the TokenizedEnum contract.
 */
package ru.valvonex.framework.billing;

import ru.valvonex.framework.utils.TokenizedEnum;

public enum ObjectType implements TokenizedEnum<ObjectType> {
    CONTENT("content"),
    COMPILATION("compilation"),
    SEASON("season"),
    /**
     * The token is plural, unlike the constant name.
     */
    COLLECTION("collections"),
    SUBSCRIPTION("subscription"),
    PRODUCT("product"),
    GIFT("gift"),
    MANUAL_DEBIT("manual_debit"),
    UNKNOWN("");

    public final String Token;

    @Override
    public ObjectType getDefault() {
        return UNKNOWN;
    }

    @Override
    public String getToken() {
        return Token;
    }

    ObjectType(final String token) {
        Token = token;
    }
}
