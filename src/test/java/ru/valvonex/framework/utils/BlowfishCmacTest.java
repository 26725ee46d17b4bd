package ru.valvonex.framework.utils;

import static org.junit.Assert.assertArrayEquals;

import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.bouncycastle.crypto.engines.BlowfishEngine;
import org.bouncycastle.crypto.macs.CMac;
import org.bouncycastle.crypto.params.KeyParameter;
import org.junit.Test;

import ru.valvonex.framework.model.value.RequestSignatureKeys;

/** BlowfishCmac against Bouncy Castle's CMAC, with the subkeys derived from the key as CMAC does. */
public class BlowfishCmacTest {

    /** Made-up key for this test only. */
    private static final String KEY = "0123456789abcdeffedcba9876543210";

    @Test
    public void equalsCmacForEmptyFullAndPaddedLastBlocks() throws Exception {
        final Cipher cipher = Cipher.getInstance("Blowfish/ECB/NoPadding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(HexUtils.toBytes(KEY), "Blowfish"));
        final byte[] k1 = doubled(cipher.doFinal(new byte[8]));
        final byte[] k2 = doubled(k1);
        final RequestSignatureKeys keys = new RequestSignatureKeys(KEY, HexUtils.toHex(k1), HexUtils.toHex(k2));

        for (int length : new int[]{0, 5, 8, 16, 17}) {
            final byte[] data = Arrays.copyOf("0123456789ABCDEFG".getBytes(), length);
            final CMac cmac = new CMac(new BlowfishEngine());
            cmac.init(new KeyParameter(HexUtils.toBytes(KEY)));
            cmac.update(data, 0, length);
            final byte[] expected = new byte[8];
            cmac.doFinal(expected, 0);

            assertArrayEquals("length " + length, expected, BlowfishCmac.calculateHash(data, keys));
        }
    }

    /** Multiplication by x in GF(2^64), as CMAC makes its subkeys. */
    private static byte[] doubled(byte[] block) {
        final byte[] result = new byte[block.length];
        for (int i = 0; i < block.length; i++) {
            result[i] = (byte) ((block[i] << 1) | (i + 1 < block.length ? (block[i + 1] & 0xff) >>> 7 : 0));
        }
        if ((block[0] & 0x80) != 0) {
            result[block.length - 1] ^= 0x1b;
        }
        return result;
    }
}
