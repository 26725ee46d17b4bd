package ru.valvonex.framework.utils;

import java.util.Currency;

import junit.framework.Assert;

public class CurrencyUtils {

    private static final String RUR_CURRENCY_CODE = "RUB";

    private static final String CURRENCY_SEPARATOR = ".";

    /**
     * Returns true if passed currency code is the Russian rouble currency code
     */
    public static final boolean isRussianRouble(final String currencyCode) {
        return RUR_CURRENCY_CODE.equalsIgnoreCase(currencyCode);
    }


    /**
     * Returns formatted price string
     *
     * @param price - The price
     */
    public static final String roundPrice(final long price) {
        // Divides by 10000 and then splits the result into units and hundredths. For example,
        // 1234500 gives 123, which is shown as "1.23", and 2000000 gives 200, which is shown as
        // "2".
        final int fastRoundedPrice = (int) (Math.signum(price) * Math.ceil(Math.abs(price) / 10000L));
        final int mod = fastRoundedPrice % 100;
        final StringBuilder sb = new StringBuilder();
        if (mod == 0) {
            sb.append(Integer.toString(fastRoundedPrice / 100));
        } else {
            if (fastRoundedPrice < 0) {
                sb.append("-");
            }
            sb.append(Integer.toString(Math.abs(fastRoundedPrice / 100))).append(CURRENCY_SEPARATOR);
            if (Math.abs(mod) < 10) {
                sb.append("0");
            }
            sb.append(Integer.toString(Math.abs(mod)));
        }

        return sb.toString();
    }

    /**
     * Returns formatted price string
     *
     * @param price        - The price
     * @param currencyCode - ISO 4217 currency code ("RUB", for example)
     */
    public static final String formatPrice(final String price, final String currencyCode) {

        // A null price fails the assertion instead of being shown as "null".
        Assert.assertNotNull(price);

        final Currency currency = findCurrency(currencyCode);

        // The result is the price, a space, and then the symbol of the currency.
        return new StringBuilder().append(price).append(" ").append(currency != null ? currency.getSymbol() : currencyCode).toString();

    }

    /**
     * Returns formatted price string
     *
     * @param price        - The price
     * @param currencyCode - ISO 4217 currency code ("RUB", for example)
     */
    public static final String formatPrice(final long price, final String currencyCode) {

        return formatPrice(roundPrice(price), currencyCode);
    }

    private static Currency findCurrency(final String currencyCode) {
        if (currencyCode == null) {
            return null;
        }
        try {
            return Currency.getInstance(currencyCode);
        } catch (final IllegalArgumentException e) {
            return null;
        }
    }

}
