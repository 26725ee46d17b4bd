package ru.valvonex.framework.model.value;

import java.security.Key;

import javax.crypto.spec.SecretKeySpec;

import ru.valvonex.framework.utils.HexUtils;

/**
 * Данные для вычисления подписи (signature) запроса.
 *
 */
public class RequestSignatureKeys {

    /** Ключ, используемый для получения экземпляра класса ({@link Key} с помощью {@link SecretKeySpec}. */
    private final byte[] keyBytes;

    /** Первый ключ для вычисления подписи запроса. */
    public final byte[] k1;

    /** Второй ключ для вычисления подписи запроса. */
    public final byte[] k2;

    /** Ключ для вычисления подписи запроса. */
    public final Key keySpec;

    /**
     * Создать экземпляр данных для вычисления подписи запроса.
     * @param keyHex Ключ в HEX-формате, используемый для получения экземпляра класса {@link Key} с помощью {@link SecretKeySpec}.
     * @param sigKeyHex1 Первый ключ в HEX-формате для вычисления подписи запроса.
     * @param sigKeyHex2 Второй ключ в HEX-формате вычисления подписи запроса.
     */
    public RequestSignatureKeys(final String keyHex,
                                final String sigKeyHex1, final String sigKeyHex2) {
        // The three hex strings are decoded once here; keyBytes serves only to build keySpec.
        keyBytes = HexUtils.toBytes(keyHex);
        k1 = HexUtils.toBytes(sigKeyHex1);
        k2 = HexUtils.toBytes(sigKeyHex2);
        // keySpec wraps keyBytes as a Blowfish key, while k1 and k2 stay raw bytes for the
        // signature.
        keySpec = new SecretKeySpec(keyBytes, KEY_SPEC_ALGORITHM);
    }

    /**
     * As a static constant it is set before any constructor runs, despite being declared below it.
     */
    private static final String KEY_SPEC_ALGORITHM = "Blowfish";
}
