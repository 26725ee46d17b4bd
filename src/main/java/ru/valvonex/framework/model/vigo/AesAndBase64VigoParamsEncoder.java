package ru.valvonex.framework.model.vigo;

import java.util.Map;

/**
 * Sends the parameters encrypted. It needs the key agreed with VIGO, which this build does not
 * have, so it is never available.
 */
public class AesAndBase64VigoParamsEncoder implements VigoParamsEncoder {

    public static boolean isAvailable() {
        return false;
    }

    @Override
    public String encode(Map<String, String> params) {
        throw new IllegalStateException("No VIGO key");
    }
}
