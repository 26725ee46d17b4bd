/*
 * Turns subscription dates and balances into display strings, returning null for a missing
 * purchase or an unparseable date.
 */
package ru.valvonex.framework.model;

import android.text.TextUtils;

import java.util.Date;

import ru.valvonex.framework.billing.IviPurchase;
import ru.valvonex.framework.model.value.Balance;
import ru.valvonex.framework.utils.DateUtils;

public class SubscriptionUtils {
    /**
     * Empty input or a date that DateUtils.parseIviDate cannot parse gives null.
     */
    public static String formatSubscriptionDate(String time) {
        if (!TextUtils.isEmpty(time)) {
            Date date = DateUtils.parseIviDate(time);
            if (date != null) {
                return DateUtils.formatShortDate(date);
            }
        }
        return null;
    }

    public static String getSubscriptionEndDate(IviPurchase subscription) {
        // finish_time is first formatted as a service date string and then parsed back, so the
        // output uses formatShortDate.
        return subscription != null ? formatSubscriptionDate(DateUtils.formatIviDate(subscription.finish_time)) : null;
    }

    public static String getSubscriptionRealEndDate(IviPurchase subscription) {
        return subscription != null ? formatSubscriptionDate(DateUtils.formatIviDate(subscription.finish_time)) : null;
    }

    public static String getSubscriptionNextRenewalTryDate(IviPurchase subscription) {
        return subscription != null ? formatSubscriptionDate(DateUtils.formatIviDate(subscription.next_renewal_try_time)) : null;
    }

    public static String getBalance(Balance balance) {
        // "%.0f" rounds to a whole number, so 149.6 becomes "150". A null balance shows "0".
        return balance != null ? String.format("%.0f", balance.balance) : "0";
    }
}
