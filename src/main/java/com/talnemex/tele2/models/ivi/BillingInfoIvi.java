/*
 * Gathers a content item's purchases, minimum price and purchase options as parsed by Gson. It
 * also flattens the payment parameters of every option into one cached list. Because of the field
 * defaults, an absent price range reads as INVALID_MIN_PRICE, which hasPurchaseVariants treats as
 * nothing to buy.
 */
package com.talnemex.tele2.models.ivi;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class BillingInfoIvi {

    public static final int INVALID_MIN_PRICE = -1;

    @SerializedName("purchases")
    private List<PurchaseIvi> mPurchases = new ArrayList<>();
    @SerializedName("price_ranges")
    private PriceRange mPrice = new PriceRange();
    @SerializedName("purchase_options")
    private List<PurchaseOptionIvi> mPurchaseOptions = new ArrayList<>();

    private List<PaymentParameterIvi> mAllPaymentParams;

    public List<PurchaseOptionIvi> getPurchaseOptions() {
        return mPurchaseOptions;
    }

    public List<PurchaseIvi> getPurchases() {
        return mPurchases;
    }

    public int getMinPrice() {
        return mPrice != null ? mPrice.price.min : INVALID_MIN_PRICE;
    }

    /**
     * Rebuilds the flat list on every call, appending each option's payment parameters in option
     * order. Options with no parameters add nothing.
     */
    public void initPaymentOptions() {
        final List<PaymentParameterIvi> paymentOptions = new ArrayList<>();
        for (final PurchaseOptionIvi option : mPurchaseOptions) {
            final List<PaymentParameterIvi> newOptions = option.getPaymentOptions();
            if (!newOptions.isEmpty()) {
                paymentOptions.addAll(newOptions);
            }
        }
        mAllPaymentParams = paymentOptions;
    }

    /**
     * Builds the list on first use only. Later changes to the purchase options are not seen unless
     * initPaymentOptions is called again.
     */
    public List<PaymentParameterIvi> getAllPaymentParams() {
        if (mAllPaymentParams == null) {
            initPaymentOptions();
        }
        return mAllPaymentParams;
    }

    public boolean isBought() {
        return !mPurchases.isEmpty();
    }

    public boolean hasPurchaseVariants() {
        return getMinPrice() != INVALID_MIN_PRICE;
    }

    private final class PriceRange {
        @SerializedName("price")
        public Price price = new Price();
    }

    private final class Price {
        @SerializedName("min")
        public int min = INVALID_MIN_PRICE;
        @SerializedName("max")
        public int max;
    }
}
