package ru.valvonex.framework.utils;

import java.security.GeneralSecurityException;

import javax.crypto.Cipher;

import ru.valvonex.framework.model.value.RequestSignatureKeys;

/**
 * CMAC over Blowfish (64-bit blocks): CBC with a zero IV over the blocks, where the last block is
 * XORed with k1 when it is complete, or padded with 0x80 00.. and XORed with k2 when it is not.
 */
public final class BlowfishCmac {

    private static final int BLOCK_SIZE = 8;
    private static final String TRANSFORMATION = "Blowfish/ECB/NoPadding";

    private BlowfishCmac() {
    }

    /**
     * @return the 8-byte tag of the data.
     */
    public static byte[] calculateHash(byte[] data, RequestSignatureKeys keys) {
        try {
            final Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.ENCRYPT_MODE, keys.keySpec);

            final int blocks = Math.max((data.length + BLOCK_SIZE - 1) / BLOCK_SIZE, 1);
            final boolean lastComplete = data.length > 0 && data.length % BLOCK_SIZE == 0;

            final byte[] last = new byte[BLOCK_SIZE];
            final int lastOffset = (blocks - 1) * BLOCK_SIZE;
            final int lastLength = data.length - lastOffset;
            System.arraycopy(data, lastOffset, last, 0, lastLength);
            if (lastComplete) {
                xor(last, keys.k1);
            } else {
                last[lastLength] = (byte) 0x80;
                xor(last, keys.k2);
            }

            byte[] x = new byte[BLOCK_SIZE];
            final byte[] block = new byte[BLOCK_SIZE];
            for (int i = 0; i < blocks - 1; i++) {
                System.arraycopy(data, i * BLOCK_SIZE, block, 0, BLOCK_SIZE);
                xor(block, x);
                x = cipher.doFinal(block);
            }
            xor(last, x);
            return cipher.doFinal(last);
        } catch (GeneralSecurityException e) {
            throw new RuntimeException(e);
        }
    }

    private static void xor(byte[] target, byte[] mask) {
        for (int i = 0; i < BLOCK_SIZE; i++) {
            target[i] ^= mask[i];
        }
    }
}
