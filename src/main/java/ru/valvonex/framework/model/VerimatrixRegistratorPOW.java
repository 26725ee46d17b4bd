/*
 * Registers a Verimatrix user in three steps: it fetches a challenge from the server, solves it
 * locally by brute force, and posts the answer back. The solver encrypts two numbered sequences of
 * 8-byte blocks with Blowfish under the challenge seed. When the challenge says so, it chains each
 * block to the previous ciphertext by XOR. It then pairs the indexes from the two sequences whose
 * ciphertexts share their first three bytes, and sends those pairs as a comma-separated list.
 */
package ru.valvonex.framework.model;

import android.util.SparseIntArray;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import ru.valvonex.framework.model.api.BaseRequester;
import ru.valvonex.framework.model.value.VerimatrixChallenge;
import ru.valvonex.framework.model.value.VerimatrixUser;
import ru.valvonex.framework.utils.HexUtils;
import ru.valvonex.framework.utils.L;

/**
 * Регистрация пользователей Verimatrix: получает от сервера задачу, решает её перебором
 * значений, зашифрованных Blowfish'ем, и отправляет найденные пары индексов обратно на сервер.
 */
public class VerimatrixRegistratorPOW {
    private static final String TAG = VerimatrixRegistratorPOW.class.getName();
    private static final String ALGORITHM = "Blowfish/ECB/NoPadding";

    /**
     * Returns the server's reply to the posted answer. If fetching, solving or posting throws
     * inside this method, the exception is logged and null is returned instead.
     */
    public static VerimatrixUser register(final int appVersion, final String name) {
        VerimatrixUser response = null;
        try {
            final VerimatrixChallenge data = BaseRequester.registerVerimatrixChallengeGet(appVersion, name);

            final String result = VerimatrixRegistratorPOW.solve(data.seed, data.size, data.count, data.xored);
            response = BaseRequester.registerVerimatrixChallengePost(appVersion, data, result);

            L.dTag(TAG, "Response:" + response);
        } catch (final Exception e) {
            L.eTag(TAG, e);
            response = null;
        }
        return response;
    }

    /**
     * Phase one maps the 3-byte prefix of each ciphertext to its index k; on a repeated prefix the
     * later k overwrites the earlier one. Phase two looks up each new prefix in that map and
     * collects first-phase index to second-phase index pairs, stopping after count pairs. Any
     * exception yields null.
     */
    private static String solve(final String seed, final int size, final int count, final boolean xor) {
        try {
            final long start = System.currentTimeMillis();
            // The seed is a hex string whose bytes are used directly as the Blowfish key. ECB with
            // NoPadding needs every input to be exactly 8 bytes; both format and xor produce
            // 8-byte blocks here.
            final SecretKeySpec key = new SecretKeySpec(HexUtils.toBytes(seed), ALGORITHM);
            final Cipher cipher = Cipher.getInstance(ALGORITHM);
            cipher.init(Cipher.ENCRYPT_MODE, key);
            // В мапе хранится пара хеш значение -> номер его получения
            final Map<String, Integer> map = new HashMap<String, Integer>();
            // c holds the previous ciphertext for XOR chaining. It is not reset before the second
            // loop, so phase two's chain continues from phase one's last block.
            byte[] c = new byte[]{0, 0, 0, 0, 0, 0, 0, 0};
            for (int k = 0; k < size; ++k) {
                byte[] s = VerimatrixRegistratorPOW.format('1', k);
                if (xor) {
                    s = VerimatrixRegistratorPOW.xor(c, s);
                }
                c = cipher.doFinal(s);
                map.put(VerimatrixRegistratorPOW.hashVal(c), k);
            }
            // SparseIntArray keeps its keys sorted, so the answer comes out ordered by first-phase
            // index, not by the order matches were found.
            final SparseIntArray indexes = new SparseIntArray();
            for (int count1 = 0, k = 0; k < size; ++k) {
                byte[] s = VerimatrixRegistratorPOW.format('2', k);
                if (xor) {
                    s = VerimatrixRegistratorPOW.xor(c, s);
                }
                c = cipher.doFinal(s);
                final Integer key1 = map.get(VerimatrixRegistratorPOW.hashVal(c));
                // The indexOfKey check pairs each first-phase index only once. A later hit on the
                // same index is ignored and does not count toward count.
                if ((key1 != null) && (indexes.indexOfKey(key1) < 0)) {
                    indexes.put(key1, k);
                    count1++;
                    // count1 is at least 1 when this check runs, so a count of 0 or less never
                    // breaks early. In that case all size blocks are tried.
                    if (count1 == count) {
                        break;
                    }
                }
            }
            final StringBuilder result = new StringBuilder();
            // Builds "i1,k1,i2,k2,...". For example, pairs {3→10, 5→2} give "3,10,5,2". With no
            // matches the result is an empty string.
            for (int k = 0; k < indexes.size(); ++k) {
                final int i = indexes.keyAt(k);
                if (k != 0) {
                    result.append(",");
                }
                result.append(i).append(",").append(indexes.get(i));
            }
            L.dTag("time", "total:" + (System.currentTimeMillis() - start));
            return result.toString();
        } catch (final Exception e) {
            L.e(e);
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Builds an 8-byte block: byte 0 is the marker character, and bytes 1 to 7 hold value's
     * decimal digits right-aligned and padded with '0'. For example, ('1', 42) gives "10000042".
     * For values with more than 7 digits, only the last 7 digits are kept.
     */
    private static byte[] format(final char one, final int value) throws UnsupportedEncodingException {
        final byte[] valueBytes = String.valueOf(value).getBytes();
        final byte[] result = new byte[8];
        result[0] = (byte) one;
        for (int k = 1; k < 8; ++k) {
            if (k < (8 - valueBytes.length)) {
                result[k] = '0';
            } else {
                result[k] = valueBytes[k - 8 + valueBytes.length];
            }
        }
        return result;
    }

    /**
     * The output length follows first, so second must be at least as long. Here both inputs are
     * 8-byte blocks.
     */
    public static byte[] xor(final byte[] first, final byte[] second) {
        final int length = first.length;
        final byte[] result = new byte[length];
        for (int k = 0; k < length; ++k) {
            result[k] = (byte) (first[k] ^ second[k]);
        }
        return result;
    }

    /**
     * Only the first three ciphertext bytes form the map key, so a match means a 24-bit prefix
     * collision, not equal ciphertexts.
     */
    private static String hashVal(final byte[] challenge) {
        return HexUtils.toHex(challenge[0], challenge[1], challenge[2]);
    }
}
