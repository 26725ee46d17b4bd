/*
 * Price and payment system details attached to a purchase, mapped from JSON by key; IviPurchase
 * holds one as paymentInfo.
 */
package ru.valvonex.framework.billing;

import ru.valvonex.framework.model.value.BaseValue;
import ru.valvonex.framework.model.value.Value;

public class PaymentInfo extends BaseValue {
    @Value(jsonKey = "user_price")
    public float user_price;
    @Value(jsonKey = "price")
    public float price;
    @Value(jsonKey = "ps_method")
    public PsMethod ps_method;
    @Value(jsonKey = "ps_key")
    public PsKey ps_key;
    @Value(jsonKey = "ps_display_name")
    public String ps_display_name;


    private static final String USER_PRICE = "user_price";
    private static final String PRICE = "price";
    private static final String PS_METHOD = "ps_method";
    private static final String PS_KEY = "ps_key";
    private static final String PS_DISPLAY_NAME = "ps_display_name";

    /**
     * Builds card payment data for tests: user_price is a random float in [0, 10), price stays 0,
     * and the display name is the constant name CARDS rather than its token.
     */
    public static PaymentInfo createTestCardPaymentInfo() {
        PaymentInfo paymentInfo = new PaymentInfo();
        paymentInfo.ps_method = PsMethod.CARD;
        paymentInfo.ps_key = PsKey.CARDS;
        paymentInfo.user_price = (float) (Math.random() * 10);
        paymentInfo.ps_display_name = PsKey.CARDS.name();
        return paymentInfo;
    }
}
