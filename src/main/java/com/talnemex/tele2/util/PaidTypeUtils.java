package com.talnemex.tele2.util;

/**
 * Kinds of paid content: a subscription (AVOD, SVOD) or a purchase (EST, TVOD).
 */
public final class PaidTypeUtils {

    private PaidTypeUtils() {
    }

    public static boolean isSubscription(String[] paidTypes) {
        return VodParamUtils.isAvodOrSvod(paidTypes);
    }

    public static boolean isPurchase(String[] paidTypes) {
        return VodParamUtils.isEstOrTvod(paidTypes);
    }
}
