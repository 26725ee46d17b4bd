/*
 * One way to pay for a purchase option: method, key, display name, prices, discount and account
 * data, mapped from JSON by key. Unlike PaymentInfo, price and user_price are kept as strings
 * here.
 */
package ru.valvonex.framework.billing;

import ru.valvonex.framework.model.value.BaseValue;
import ru.valvonex.framework.model.value.Value;

public class PaymentOption extends BaseValue {
    @Value(jsonKey = "ps_method")
    public PsMethod ps_method;
    @Value(jsonKey = "ps_key")
    public PsKey ps_key;
    @Value(jsonKey = "ps_display_name")
    public String ps_display_name;
    @Value(jsonKey = "price")
    public String price;
    @Value(jsonKey = "user_price")
    public String user_price;
    @Value(jsonKey = "discount_percent")
    public int discount_percent;
    @Value(jsonKey = "discount_program_title")
    public String discount_program_title;
    @Value(jsonKey = "payment_system_account")
    public PaymentSystemAccount payment_system_account;
    @Value(jsonKey = "purchase_params")
    public CustomParams purchase_params;


    private static final String PS_METHOD = "ps_method";
    private static final String PS_KEY = "ps_key";
    private static final String PS_DISPLAY_NAME = "ps_display_name";
    private static final String PRICE = "price";
    private static final String USER_PRICE = "user_price";
    private static final String DISCOUNT_PERCENT = "discount_percent";
    private static final String DISCOUNT_PROGRAM_TITLE = "discount_program_title";
    private static final String PAYMENT_SYSTEM_ACCOUNT = "payment_system_account";
    /**
     * Key names matching the annotation keys above.
     */
    private static final String PURCHASE_PARAMS = "purchase_params";

    /**
     * Test helper that sets only ps_method; every other field keeps its Java default, so strings
     * and objects are null and discount_percent is 0.
     */
    public static PaymentOption createTestOption(PsMethod psMethod) {
        PaymentOption paymentOption = new PaymentOption();
        paymentOption.ps_method  = psMethod;
        return paymentOption;
    }
}
