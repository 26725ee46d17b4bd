package ru.valvonex.framework.billing;

import ru.valvonex.framework.model.value.BaseValue;
import ru.valvonex.framework.model.value.Value;

/**
 * The prices a product has across its payment options.
 */
public class PriceRanges extends BaseValue {
    private static final String USER_PRICE = "user_price";

    public static class Range extends BaseValue {
        private static final String MIN = "min";

        @Value(jsonKey = MIN)
        public String min;
    }

    @Value(jsonKey = USER_PRICE)
    public Range user_price;
}
