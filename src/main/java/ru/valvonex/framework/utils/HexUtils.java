/*
 * Converts between byte arrays and uppercase hexadecimal text, two digits per byte.
 */
package ru.valvonex.framework.utils;

public class HexUtils {

    private static final char[] HEX_DIGITS = { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9',
            'A', 'B', 'C', 'D', 'E', 'F' };

    public static String toHex(byte... src) {
        if (src == null) {
            return null;
        }
        if (src.length == 0) {
            return "";
        }
        StringBuilder sb = new StringBuilder(src.length << 1);
        for (byte b : src) {
            // Masking with 0xf0 before the shift keeps a negative byte's sign bits out of the
            // index: (byte)0xA5 gives 10 and then 5, so "A5".
            sb.append(HEX_DIGITS[(b & 0xf0) >> 4]).append(HEX_DIGITS[b & 0x0f]);
        }
        return sb.toString();
    }

    public static byte[] toBytes(CharSequence s) {
        if (s == null) return null;
        final int len = s.length();
        if (len == 0){
            return new byte[0];
        }
        int i;
        // Expects an even number of hex digits in either case, so "0aFF" yields {0x0A,
        // (byte)0xFF}; with an odd length, charAt(i + 1) throws on the last digit.
        byte[] ret = new byte[len / 2];
        for (i = 0; i < len; i += 2) {
            int d1 = Character.digit(s.charAt(i), 16);
            int d2 = Character.digit(s.charAt(i + 1), 16);
            ret[i / 2] = (byte) ((d1 << 4) + d2);
        }
        return ret;
    }

}
