/*
 * Holds a store product's details; each field is bound by @Value to the JSON key named in the
 * constants at the bottom, and the product type is read as a SkuType token.
 */
package ru.valvonex.framework.billing;

import ru.valvonex.framework.model.value.BaseValue;
import ru.valvonex.framework.model.value.Value;
import ru.valvonex.framework.utils.TokenizedEnum;

public class SkuDetails extends BaseValue {
    @Value(jsonKey = PRODUCT_ID)
    public String productId;

    @Value(jsonKey = TYPE)
    public SkuType type;

    /**
     * Price as a long count of millionths of the currency unit, kept apart from the price text.
     */
    @Value(jsonKey = PRICE_AMOUNT_MICROS)
    public long price_amount_micros;

    @Value(jsonKey = PRICE_CURRENCY_CODE)
    public String price_currency_code;

    @Value(jsonKey = PRICE)
    public String price;

    @Value(jsonKey = TITLE)
    public String title;

    @Value(jsonKey = DESCRIPTION)
    public String description;

    /**
     * Each constant is matched by its Token, "inapp" or "subs".
     */
    public enum SkuType implements TokenizedEnum<SkuType> {
        INAPP("inapp"),
        SUBS("subs");

        public final String Token;

        SkuType(String token) {
            Token = token;
        }

        @Override
        public String getToken() {
            return Token;
        }

        /**
         * Supplies no fallback constant; getDefault gives null.
         */
        @Override
        public SkuType getDefault() {
            return null;
        }
    }

    private static final String PRODUCT_ID = "productId";
    private static final String TYPE = "type";
    private static final String PRICE_AMOUNT_MICROS = "price_amount_micros";
    private static final String PRICE_CURRENCY_CODE = "price_currency_code";
    private static final String PRICE = "price";
    private static final String TITLE = "title";
    private static final String DESCRIPTION = "description";

}
