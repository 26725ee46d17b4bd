/*
 * Check for BlowfishCmac that can run on its own. It hashes a fixed 17-byte input with the
 * signature keys that RequestSignatureKeysHolder returns for the given id. It prints the input,
 * the hash and the expected bytes as hex, and throws when the hash differs from the expected
 * value.
 */
package ru.valvonex.test;

import java.util.Arrays;

import ru.valvonex.framework.model.RequestSignatureKeysHolder;
import ru.valvonex.framework.utils.BlowfishCmac;
import ru.valvonex.framework.utils.HexUtils;

public class BlowfishCmacTest {

    private static final byte[] TEST_INPUT = "0123456789ABCDEFG".getBytes();
    private static final byte[] TEST_OUTPUT_FOR_CAST = HexUtils.toBytes("ceA373b75b97bd9d");
    public static void main(String... args) {
        test();
    }

    /**
     * Prints all arguments on one line in Arrays.toString form.
     */
    public static void out(Object... values) {
        System.out.println(Arrays.toString(values));
    }

    public static void test() {
        byte[] hash = BlowfishCmac.calculateHash(TEST_INPUT, RequestSignatureKeysHolder.getKeys(2182));
        out(new String(TEST_INPUT),"test input");
        out(HexUtils.toHex(hash),"final");
        out(HexUtils.toHex(TEST_OUTPUT_FOR_CAST),"test output");
        // Compares the bytes with Arrays.equals, so a mismatch in either length or content makes
        // the run fail with a RuntimeException.
        if(!Arrays.equals(hash,TEST_OUTPUT_FOR_CAST)){
            throw new RuntimeException("Result mismatch");
        }
    }
}
