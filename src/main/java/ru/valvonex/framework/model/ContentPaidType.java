/*
 * Lists the ways a title can be offered, each paired with a string token, and answers questions
 * about arrays of these types. Tokens map to constants by exact match, and the has* helpers test
 * an array for one type or for any of several.
 */
package ru.valvonex.framework.model;

import java.util.Collection;
import java.util.HashSet;

import junit.framework.Assert;

import ru.valvonex.framework.utils.ArrayUtils;
import ru.valvonex.framework.utils.TokenizedEnum;

public enum ContentPaidType implements TokenizedEnum<ContentPaidType> {
    AVOD("AVOD"), EST("EST"), TVOD("TVOD"), SVOD("SVOD");

    private static final String TOKEN_AVOD = "AVOD";
    private static final String TOKEN_EST = "EST";
    private static final String TOKEN_TVOD = "TVOD";
    private static final String TOKEN_SVOD = "SVOD";

    public final String Token;

    private ContentPaidType(String token) {
        Token = token;
    }

    @Override
    public String toString() {
        return Token;
    }

    @Override
    public String getToken() {
        return Token;
    }

    @Override
    public ContentPaidType getDefault() {
        return AVOD;
    }

    /**
     * Case-sensitive exact match against each Token; null or an unknown token gives null, not the
     * AVOD default.
     */
    public static ContentPaidType fromToken(String token) {
        if (token != null) {
            final ContentPaidType[] values = values();
            for (ContentPaidType cbt : values) {
                if (cbt.Token.equals(token)) {
                    return cbt;
                }
            }
        }
        return null;
    }

    /**
     * Null and unknown tokens are dropped and duplicates collapse in the set, so
     * ["SVOD","svod","SVOD"] gives just [SVOD]. Null or empty input gives an empty array, and the
     * result's order is not fixed.
     */
    public static ContentPaidType[] fromTokens(String[] tokens) {
        final Collection<ContentPaidType> result = new HashSet<ContentPaidType>();
        if (tokens != null && tokens.length > 0) {
            for (String token : tokens) {
                final ContentPaidType contentPaidType = fromToken(token);
                if (contentPaidType != null) {
                    result.add(contentPaidType);
                }
            }
        }
        return result.toArray(new ContentPaidType[result.size()]);
    }

    private static boolean hasPaidType(final ContentPaidType[] contentPaidTypes, final ContentPaidType type) {
        Assert.assertNotNull(type);
        return ArrayUtils.indexOf(contentPaidTypes, type) >= 0;
    }

    private static boolean hasPaidTypes(final ContentPaidType[] contentPaidTypes, final ContentPaidType... types) {
        // The list of types to look for must not be empty; if the searched array is empty, the
        // answer is false.
        Assert.assertFalse(ArrayUtils.isEmpty(types));

        if (ArrayUtils.isEmpty(contentPaidTypes)) {
            return false;
        } else {
            for (ContentPaidType type : types) {
                if (ArrayUtils.indexOf(contentPaidTypes, type) >= 0) return true;
            }
        }

        return false;
    }

    public static boolean hasAvod(final ContentPaidType[] contentPaidTypes) {
        return hasPaidType(contentPaidTypes, AVOD);
    }

    public static boolean hasEst(final ContentPaidType[] contentPaidTypes) {
        return hasPaidType(contentPaidTypes, EST);
    }

    public static boolean hasTvod(final ContentPaidType[] contentPaidTypes) {
        return hasPaidType(contentPaidTypes, TVOD);
    }

    public static boolean hasSvod(final ContentPaidType[] contentPaidTypes) {
        return hasPaidType(contentPaidTypes, SVOD);
    }

    /**
     * An empty array counts as free, as does any array holding AVOD; for example [] and [AVOD,
     * SVOD] are free, while [SVOD] is not.
     */
    public static boolean hasFree(final ContentPaidType[] contentPaidTypes) {
        return ArrayUtils.isEmpty(contentPaidTypes) || hasAvod(contentPaidTypes);
    }

    /**
     * True if EST, TVOD or SVOD is present, so an array such as [AVOD, EST] is both free and paid.
     */
    public static boolean hasPaid(final ContentPaidType[] contentPaidTypes) {
        return hasPaidTypes(contentPaidTypes, EST, TVOD, SVOD);
    }

    /**
     * Like hasPaid but without SVOD, so [SVOD] alone is paid but not a blockbuster.
     */
    public static boolean hasBlockbuster(final ContentPaidType[] contentPaidTypes) {
        return hasPaidTypes(contentPaidTypes, EST, TVOD);
    }
}
