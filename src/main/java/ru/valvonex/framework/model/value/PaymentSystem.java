/*
 * Describes a payment system by key, method and title, and maps a method name to the drawable icon
 * shown for it.
 */
package ru.valvonex.framework.model.value;

import java.util.HashMap;
import java.util.Map;

import ru.valvonex.framework.R;

public class PaymentSystem extends BaseValue {

    public static final String METHOD_ANDROID = "android";
    public static final String METHOD_CARD = "card";
    public static final String METHOD_SMS = "sms";
    public static final String METHOD_PURSE = "purse";
    public static final String METHOD_YANDEX = "yandex";
    public static final String METHOD_IOS = "ios";
    public static final String METHOD_QIWI = "qiwi";

    /**
     * The purse icon also serves as the fallback for unknown methods.
     */
    private static final int DEFAULT_METHOD_RESOURCE_ID = R.drawable.icon_dialog_purse;

    /**
     * Holds seven method strings, one per METHOD_ constant, each mapped to its own dialog icon.
     */
    private static final Map<String, Integer> METHOD_TO_RESOURCE_ID_MAP = new HashMap<String, Integer>() {
        {
            put(METHOD_PURSE, R.drawable.icon_dialog_purse);
            put(METHOD_SMS, R.drawable.icon_dialog_sms);
            put(METHOD_IOS, R.drawable.icon_dialog_ios);
            put(METHOD_ANDROID, R.drawable.icon_dialog_android);
            put(METHOD_CARD, R.drawable.icon_dialog_card);
            put(METHOD_YANDEX, R.drawable.icon_dialog_yandex);
            put(METHOD_QIWI, R.drawable.icon_dialog_qiwi);
        }
    };

    private static final String KEY = "key";
    private static final String METHOD = "method";
    private static final String TITLE = "title";

    @Value(jsonKey = KEY)
    public String key;

    @Value(jsonKey = METHOD)
    public String method;

    @Value(jsonKey = TITLE)
    public String title;

    public PaymentSystem() {
        super();
    }

    public PaymentSystem(String method, String title) {
        super();
        this.method = method;
        this.title = title;
    }

    /**
     * Looks the name up in the map, so "card" gets icon_dialog_card. A null or unlisted name, such
     * as "cash", gets DEFAULT_METHOD_RESOURCE_ID. HashMap.get accepts a null key, so no null check
     * is needed.
     */
    public static int getPaymentResource(String name) {
        final Integer id = METHOD_TO_RESOURCE_ID_MAP.get(name);
        return id != null ? id : DEFAULT_METHOD_RESOURCE_ID;
    }
}
