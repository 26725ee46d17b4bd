package ru.valvonex.framework.utils;

import java.util.ArrayList;
import java.util.List;

/**
 * Null-safe helpers for strings.
 */
public final class StringUtils {

    private static final String ELLIPSIS = "\u2026";

    private StringUtils() {
    }

    public static boolean isEmpty(CharSequence string) {
        return string == null || string.length() == 0;
    }

    public static boolean equals(String string1, String string2) {
        return string1 == null ? string2 == null : string1.equals(string2);
    }

    /**
     * Splits the string at each occurrence of the separator; a null string gives an empty array.
     */
    public static String[] split(String string, String separator) {
        if (string == null) {
            return new String[0];
        }
        final List<String> parts = new ArrayList<>();
        int start = 0;
        int index;
        while (!isEmpty(separator) && (index = string.indexOf(separator, start)) >= 0) {
            parts.add(string.substring(start, index));
            start = index + separator.length();
        }
        parts.add(string.substring(start));
        return parts.toArray(new String[parts.size()]);
    }

    /**
     * Joins the non-empty strings with the separator; a null or empty array gives "".
     */
    public static String concat(String[] strings, String separator) {
        final StringBuilder builder = new StringBuilder();
        if (strings != null) {
            for (String string : strings) {
                if (!isEmpty(string)) {
                    if (builder.length() > 0) {
                        builder.append(separator);
                    }
                    builder.append(string);
                }
            }
        }
        return builder.toString();
    }

    /**
     * Removes the characters outside the Basic Multilingual Plane, where emojis lie, and the
     * variation selectors that go with them.
     */
    public static String filterEmojis(String string) {
        if (string == null) {
            return null;
        }
        final StringBuilder builder = new StringBuilder(string.length());
        for (int i = 0; i < string.length(); ) {
            final int codePoint = string.codePointAt(i);
            if (Character.isBmpCodePoint(codePoint) && (codePoint < 0xFE00 || codePoint > 0xFE0F)
                    && codePoint != 0x200D) {
                builder.appendCodePoint(codePoint);
            }
            i += Character.charCount(codePoint);
        }
        return builder.toString();
    }

    /**
     * Shortens the string to at most maxLength characters, cutting at a space where there is one.
     * With addEllipsis the cut string ends with an ellipsis, counted in maxLength.
     */
    public static String smartShorten(String string, int maxLength, boolean addEllipsis) {
        if (string == null || string.length() <= maxLength) {
            return string;
        }
        final int limit = addEllipsis ? maxLength - ELLIPSIS.length() : maxLength;
        if (limit <= 0) {
            return string.substring(0, Math.max(maxLength, 0));
        }
        int end = string.lastIndexOf(' ', limit);
        if (end <= 0) {
            end = limit;
        }
        final String shortened = string.substring(0, end).trim();
        return addEllipsis ? shortened + ELLIPSIS : shortened;
    }
}
