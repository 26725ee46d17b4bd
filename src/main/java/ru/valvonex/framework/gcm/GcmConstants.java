/*
 * Shared string keys for push messaging: preference keys for the token and sender id, intent extra
 * and message field names, and source and medium tags for statistics.
 */
package ru.valvonex.framework.gcm;

public class GcmConstants {
    /**
     * The same string as GcmHelper's private token key, so both name one stored value.
     */
    static final String KEY_GCM_TOKEN = "C2DM_TOKEN_NEW";
    public static final String KEY_MESSAGE = "message";
    public static final String KEY_MESSAGE_TEXT = "message_text";
    public static final String KEY_FROM_PUSH = "from_push";
    public static final String KEY_MESSAGE_TYPE = "message_type";
    public static final String KEY_DELIVERY_ID = "delivery_id";
    public static final String KEY_PRESSED_BUTTON = "pressed_button";
    /**
     * Campaign для статистики
     */
    public static final String KEY_G_CAMPAIGN = "n";
    /**
     * Источник для статистики
     */
    public static final String UTM_SOURCE = "push";
    public static final String UTM_MEDIUM = "notifications";
    /**
     * Also the intent extra that GcmTokenRefreshService reads the sender id from; GcmHelper puts
     * the id under an equal string.
     */
    static final String KEY_GCM_SENDER_ID = "GCM_SENDER_ID";
    public static final String EMPTY_VALUE = "NULL";
}
