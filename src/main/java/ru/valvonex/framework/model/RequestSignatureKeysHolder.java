/*
 * Static, process-wide registry of three signature keys per subsite id; registering an id again
 * replaces its keys, and getKeys returns null for an id never registered.
 */
package ru.valvonex.framework.model;

import android.util.SparseArray;

import ru.valvonex.framework.model.value.RequestSignatureKeys;

/**
 *Класс для хранения ключей для сигнатур mapi запросов
 */
public class RequestSignatureKeysHolder {
    
    private static final SparseArray<RequestSignatureKeys> KEYS_MAP = new SparseArray<RequestSignatureKeys>();

    public static void registerKeys(int castSubsiteId, String key1, String key2, String key3) {
        KEYS_MAP.put(castSubsiteId, new RequestSignatureKeys(key1, key2, key3));
    }
    
    public static RequestSignatureKeys getKeys(int castSubsiteId) {
        return KEYS_MAP.get(castSubsiteId);
    }
}
