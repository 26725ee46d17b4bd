/*
 * Holds the purchase options, current and pending purchases and price ranges offered for a
 * product, and answers queries over them by linear scans that return the first match in array
 * order. Purchase state questions go through getFirstNotExpiredPurchase, which relies on
 * IviPurchase.isExpired and the current clock. The cheapest and dearest non-trial options per
 * payment method are computed once and cached, so purchase_options must be set before the first
 * such query. A null or empty array is treated as having no entries.
 */
package ru.valvonex.framework.billing;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Pair;
import android.util.SparseArray;

import ru.valvonex.framework.model.ContentPaidType;
import ru.valvonex.framework.model.IPurchaseItem;
import ru.valvonex.framework.model.value.BaseValue;
import ru.valvonex.framework.model.value.Value;
import ru.valvonex.framework.utils.ArrayUtils;

public class ProductOptions extends BaseValue {
    @Value(jsonKey = "purchase_options")
    public PurchaseOption[] purchase_options;
    @Value(jsonKey = "purchases")
    public IviPurchase[] purchases;
    @Value(jsonKey = "pending_purchases")
    public IviPurchase[] pending_purchases;
    @Value(jsonKey = "price_ranges")
    public PriceRanges price_ranges;


    private static final String PURCHASE_OPTIONS = "purchase_options";
    private static final String PURCHASES = "purchases";
    private static final String PENDING_PURCHASES = "pending_purchases";
    private static final String PRICE_RANGES = "price_ranges";


    /**
     * Cache keyed by PsMethod ordinal; entries are filled on first request and never cleared, so
     * results reflect purchase_options as it was at that moment.
     */
    private final SparseArray<Pair<PurchaseOption, PurchaseOption>> mMinMaxOptionsForPsMethod = new SparseArray<>();


    /**
     * Scans the options as IPurchaseItem and returns the first whose paid type equals the
     * argument, or null; isContainProduct is built on it.
     */
    public IPurchaseItem optProductByType(ContentPaidType paidType) {
        if (!ArrayUtils.isEmpty(purchase_options)) {
            for (IPurchaseItem item : purchase_options) {
                if (item.getPaidType() == paidType) {
                    return item;
                }
            }
        }
        return null;
    }

    public boolean isContainProduct(ContentPaidType paidType) {
        return optProductByType(paidType) != null;
    }

    /**
     * Skips null options and stops at the first one offering an Android payment option.
     */
    public boolean hasAndroidPsOption() {
        boolean hasAndroidPsOption = false;
        if (!ArrayUtils.isEmpty(purchase_options)) {
            for (PurchaseOption option : purchase_options) {
                if (option != null && option.hasAndroidPaymentOption()) {
                    hasAndroidPsOption = true;
                    break;
                }
            }
        }
        return hasAndroidPsOption;
    }

    /**
     * Returns the first purchase in array order that is not expired; since IviPurchase.isExpired
     * is false for eternal purchases, any eternal purchase qualifies. isPurchased, getPurchase and
     * isExpired rely on it.
     */
    public IviPurchase getFirstNotExpiredPurchase() {
        if (!ArrayUtils.isEmpty(purchases)) {
            for (IviPurchase purchase : purchases) {
                if (!purchase.isTemporal() || !purchase.isExpired()) {
                    return purchase;
                }
            }
        }
        return null;
    }

    /**
     * The strict comparison keeps the earlier option on ties: for prices 5, 3, 3 the second option
     * is returned. Null when there are no options.
     */
    public PurchaseOption getCheapestProduct() {
        PurchaseOption result = null;

        if (!ArrayUtils.isEmpty(purchase_options)) {
            result = purchase_options[0];
            for (int i = 1; i < purchase_options.length; i++) {
                if (purchase_options[i].getPrice() < result.getPrice()) {
                    result = purchase_options[i];
                }
            }
        }
        return result;
    }

    public boolean isPurchased() {
        return getFirstNotExpiredPurchase() != null;
    }

    public IviPurchase getPurchase() {
        return getFirstNotExpiredPurchase();
    }

    /**
     * Once any purchase is unexpired, the types of every purchase are copied in order, expired
     * ones included; otherwise an empty array, never null.
     */
    public ObjectType[] getPurchasedTypes() {
        ObjectType[] result;
        if (isPurchased()) {
            result = new ObjectType[purchases.length];
            for (int i = 0; i < purchases.length; i++) {
                result[i] = purchases[i].object_type;
            }
        } else {
            result = new ObjectType[0];
        }
        return result;
    }

    public boolean hasPaymentOptions(final PsMethod[] methods) {
        boolean hasPaymentOptions = false;
        if (!ArrayUtils.isEmpty(purchase_options)) {
            for (PurchaseOption option : purchase_options) {
                if (option.hasPaymentOptions(methods)) {
                    hasPaymentOptions = true;
                    break;
                }
            }
        }
        return hasPaymentOptions;
    }


    public boolean hasPendingPurchases() {
        return !ArrayUtils.isEmpty(pending_purchases);
    }

    /**
     * True when no purchase is unexpired; otherwise only the first purchase in the array decides,
     * whichever purchase made isPurchased true.
     */
    public boolean isExpired() {
        return !isPurchased() || purchases[0].isExpired();
    }

    /**
     * Matches on object_type only, so an expired purchase can be returned.
     */
    @Nullable
    public IviPurchase getPurchaseByType(@NonNull final ObjectType objectType) {
        if (!ArrayUtils.isEmpty(purchases)) {
            for (IviPurchase purchase : purchases) {
                if (purchase.object_type == objectType) {
                    return purchase;
                }
            }
        }
        return null;
    }

    @Nullable
    public PurchaseOption getTrialPurchaseOption() {
        if (!ArrayUtils.isEmpty(purchase_options)) {
            for (PurchaseOption purchaseOption : purchase_options) {
                if (purchaseOption.isTrial()) {
                    return purchaseOption;
                }
            }
        }
        return null;
    }

    /**
     * First option that is not a trial, without regard to price; getLowestNonTrialPurchaseOption
     * compares prices instead.
     */
    @Nullable
    public PurchaseOption getNotTrialPurchaseOption() {
        if (!ArrayUtils.isEmpty(purchase_options)) {
            for (PurchaseOption purchaseOption : purchase_options) {
                if (!purchaseOption.isTrial()) {
                    return purchaseOption;
                }
            }
        }
        return null;
    }

    /**
     * True only when there is at least one option and every option is a subscription; an empty or
     * null array gives false.
     */
    public boolean isSubscription() {
        boolean result = false;
        if (!ArrayUtils.isEmpty(purchase_options)) {
            result = true;
            for (PurchaseOption purchaseOption : purchase_options) {
                if (!purchaseOption.isSubscription()) {
                    result = false;
                    break;
                }
            }
        }
        return result;
    }

    /**
     * Поиск самой дешёвой покупки, которая не триал
     *
     * @param method
     * @return null, если такой нет
     */
    public PurchaseOption getLowestNonTrialPurchaseOption(final PsMethod method) {
        return getMinMaxOptionsForPsMethod(method).first;
    }

    /**
     * Second element of the cached pair, null when the scan settled on the same option for both
     * bounds.
     */
    public PurchaseOption getHighestNonTrialPurchaseOption(final PsMethod method) {
        return getMinMaxOptionsForPsMethod(method).second;
    }

    /**
     * Scans non-trial options once, tracking integer prices from getPriceForPsMethod with strict
     * comparisons, so the first option wins ties for both bounds. For prices 100, 200, 100 the
     * pair is (first, second); for 100, 100 both bounds land on the first option, so the second
     * element becomes null. With no non-trial options both elements are null, but the pair itself
     * never is.
     */
    @NonNull
    public Pair<PurchaseOption, PurchaseOption> getMinMaxOptionsForPsMethod(final PsMethod method) {
        Pair<PurchaseOption, PurchaseOption> options = mMinMaxOptionsForPsMethod.get(method.ordinal());
        if (options == null) {
            PurchaseOption minOption = null, maxOption = null;
            int min = Integer.MAX_VALUE, max = Integer.MIN_VALUE;
            if (!ArrayUtils.isEmpty(purchase_options)) {
                for (PurchaseOption purchaseOption : purchase_options) {
                    if (!purchaseOption.isTrial()) {
                        final int price = purchaseOption.getPriceForPsMethod(method);
                        if (price < min) {
                            min = price;
                            minOption = purchaseOption;
                        }
                        if (price > max) {
                            max = price;
                            maxOption = purchaseOption;
                        }
                    }
                }
            }
            //if one option - it is returned as first only
            options = new Pair<>(minOption, minOption != maxOption ? maxOption : null);
            // The pair is cached even when both elements are null, so a method with no options is
            // not rescanned.
            mMinMaxOptionsForPsMethod.put(method.ordinal(), options);
        }
        return options;
    }

    /**
     * Both tokens must match with equals called on the option's side, so a null argument never
     * matches; options with no quality, no quality token or no ownership type are skipped.
     */
    @Nullable
    public PurchaseOption findPurchaseOption(final String qualityToken, final String ownershipTypeToken) {
        if (purchase_options != null) {
            for (PurchaseOption purchaseOption : purchase_options) {
                if (purchaseOption.getQuality() != null && purchaseOption.getQuality().getToken() != null &&
                        purchaseOption.getQuality().getToken().equals(qualityToken) &&
                        purchaseOption.ownership_type != null &&
                        purchaseOption.ownership_type.getToken().equals(ownershipTypeToken)){
                    return purchaseOption;
                }
            }
        }
        return null;
    }
}
