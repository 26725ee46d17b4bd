/*
 * Enumerates ten login join types, each with its lowercase string token, and maps a token back to
 * its constant.
 */
package ru.valvonex.framework.model.value;

import ru.valvonex.framework.utils.TokenizedEnum;

public enum LoginJoinType implements TokenizedEnum<LoginJoinType>
{
    IVI("ivi"),
    MSISDN("msisdn"),
    VERIMATRIX("verimatrix"),
    FACEBOOK("facebook"),
    VKONTAKTE("vkontakte"),
    TWITTER("twitter"),
    MAILRU("mailru"),
    YANDEX("yandex"),
    ODNOKLASSNIKI("odnoklassniki"),
    GOOGLEPLUS("googleplus"),
    ;

    private static final String TOKEN_IVI = "ivi";
    private static final String TOKEN_MSISDN = "msisdn";
    private static final String TOKEN_VERIMATRIX = "verimatrix";
    private static final String TOKEN_FACEBOOK = "facebook";
    private static final String TOKEN_VKONTAKTE = "vkontakte";
    private static final String TOKEN_TWITTER = "twitter";
    private static final String TOKEN_MAILRU = "mailru";
    private static final String TOKEN_YANDEX = "yandex";
    private static final String TOKEN_ODNOKLASSNIKI = "odnoklassniki";
    private static final String TOKEN_GOOGLEPLUS = "googleplus";


    public final String Token;

    LoginJoinType(String token) {
        Token = token;
    }

    @Override
    public String getToken() {
        return Token;
    }

    @Override
    public LoginJoinType getDefault() {
        // Unlike the other TokenizedEnum types here, this has no default and returns null, so
        // callers must handle null.
        return null;
    }

    /**
     * Scans the constants in declaration order and returns the first whose token equals refName
     * exactly, case included. A null or unmatched name gets null, so "IVI" gets null where "ivi"
     * gets IVI.
     */
    public static LoginJoinType fromToken(String refName) {
        if (refName != null) {
            for (LoginJoinType method : values()) {
                if (method.Token.equals(refName)) {
                    return method;
                }
            }
        }
        return null;
    }
}
