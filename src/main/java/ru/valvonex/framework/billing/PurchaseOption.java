/*
 * Holds one purchasable offer for a content item or subscription, filled from JSON through the
 * @Value keys listed at the bottom of the class, and exposes it to callers as an IPurchaseItem.
 * Payment options are grouped by PsMethod lazily: getPaymentOptions filters the payment_options
 * array once per method and caches the result. Every lookup of a single, active or inactive option
 * goes through that cache. Prices come from price_ranges or from a payment option's user_price,
 * and compareTo orders offers by descending price.
 */
package ru.valvonex.framework.billing;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import ru.valvonex.framework.model.ContentPaidType;
import ru.valvonex.framework.model.IPurchaseItem;
import ru.valvonex.framework.model.value.BaseValue;
import ru.valvonex.framework.model.value.Value;
import ru.valvonex.framework.utils.ArrayUtils;
import ru.valvonex.framework.utils.BaseUtils;
import ru.valvonex.framework.utils.L;

public class PurchaseOption extends BaseValue implements Comparable<PurchaseOption>, IPurchaseItem {
    @Value(jsonKey = OBJECT_TYPE)
    public ObjectType object_type;

    @Value(jsonKey = OWNERSHIP_TYPE)
    public OwnershipType ownership_type;

    @Value(jsonKey = OBJECT_ID)
    public int object_id;

    @Value(jsonKey = PRODUCT_IDENTIFIER)
    public String product_identifier;

    @Value(jsonKey = PRODUCT_TITLE)
    public String product_title;

    @Value(jsonKey = DURATION)
    public int duration;

    /**
     * Пробный приод в секундах
     */
    @Value(jsonKey = RENEWAL_INITIAL_PERIOD)
    public int renewal_initial_period;

    @Value(jsonKey = RENEW_PERIOD_SECONDS)
    public int renew_period_seconds;

    @Value(jsonKey = PAYMENT_OPTIONS)
    public PaymentOption[] payment_options;

    @Value(jsonKey = PREORDER)
    public boolean preorder;

    @Value(jsonKey = TRIAL)
    public boolean trial;

    @Value(jsonKey = CURRENCY)
    public String currency;

    @Value(jsonKey = PRICE)
    public String price;

    @Value(jsonKey = RENEWAL_PRICE)
    public String renewal_price;

    @Value(jsonKey = PRICE_RANGES)
    public PriceRanges price_ranges;

    @Value(jsonKey = QUALITY)
    public ProductQuality quality;

    /**
     * Unlike the other fields it has no jsonKey; it is assigned through setPurchase.
     */
    @Value
    private BillingPurchase billing_purchase;

    /**
     * Cache keyed by PsMethod and filled by getPaymentOptions on the first request for each
     * method; nothing clears it, so payment_options must be set before the first lookup, and later
     * changes to the array are not seen.
     */
    private final EnumMap<PsMethod, List<PaymentOption>> psMethodOptionsMap = new EnumMap<PsMethod, List<PaymentOption>>(PsMethod.class);

    /**
     * Builds an option with an SMS payment option, plus an ANDROID one when oneMethod is false;
     * with both present, hasDifferentPsMethods returns true.
     */
    public static PurchaseOption createTestOption(boolean oneMethod) {
        PurchaseOption option = new PurchaseOption();
        PaymentOption po1 = PaymentOption.createTestOption(PsMethod.SMS);

        if (oneMethod) {
            option.payment_options = new PaymentOption[] {po1};
        } else {
            PaymentOption po2 = PaymentOption.createTestOption(PsMethod.ANDROID);
            option.payment_options = new PaymentOption[] {po1, po2};
        }
        return option;
    }

    public boolean hasAndroidPaymentOption() {
        PaymentOption option = getPaymentOption(PsMethod.ANDROID);
        return option != null;
    }

    public PaymentOption getIviPaymentOption() {
        return getPaymentOption(PsMethod.IVI);
    }

    /**
     * Reads the raw payment_options array, not the filtered cache, so entries with an UNKNOWN
     * ps_key still count; a null array or a single entry gives false. Example: methods SMS, SMS,
     * ANDROID return true at the third entry.
     */
    public boolean hasDifferentPsMethods() {
        if (payment_options != null && payment_options.length > 1) {
            PsMethod firstMethod = payment_options[0].ps_method;
            for (int i = 1; i < payment_options.length; i++) {
                if (payment_options[i].ps_method != firstMethod) {
                    return true;
                }
            }
        }
        return false;
    }

    public PaymentOption getActivePaymentOption() {
        // Walks methods in enum declaration order, so when several methods have an account-bound
        // option, the one from the earliest declared method is returned.
        for (PsMethod psMethod : PsMethod.values()) {
            PaymentOption option = getActivePaymentOption(psMethod);
            if (option != null) {
                return option;
            }
        }
        return null;
    }

    public PaymentOption getActivePaymentOption(PsMethod method) {
        List<PaymentOption> options = getPaymentOptions(method);
        for (PaymentOption option : options) {
            // An option counts as active when payment_system_account is set; the same test splits
            // getActivePaymentOptions from getNotActivePaymentOptions.
            if (option.payment_system_account != null) {
                return option;
            }
        }
        return null;
    }

    public PaymentOption getPaymentOption(PsMethod method) {
        List<PaymentOption> options = getPaymentOptions(method);
        // Gives the first matching entry in payment_options order, or null when the method has no
        // entries or only entries with an UNKNOWN key.
        return options.isEmpty()
                ? null
                : options.get(0);
    }

    public List<PaymentOption> getPaymentOptions(PsMethod method) {
        List<PaymentOption> options = psMethodOptionsMap.get(method);
        // A miss builds the list once; an empty result is cached too, so a method without options
        // is not rescanned.
        if (options == null) {
            options = new ArrayList<PaymentOption>();
            if (!ArrayUtils.isEmpty(payment_options)) {
                for (final PaymentOption option : payment_options) {
                    // Entries whose ps_key is UNKNOWN are dropped here, so no accessor that goes
                    // through this cache ever sees them.
                    if (option.ps_method == method && option.ps_key != PsKey.UNKNOWN) {
                        options.add(option);
                    }
                }
            }
            psMethodOptionsMap.put(method, options);
        }
        // Returns the cached list itself, not a copy, so a caller that changes it changes later
        // results for this method.
        return options;
    }

    /**
     * Builds a new list on each call, unlike getPaymentOptions, holding only entries without a
     * payment_system_account.
     */
    public List<PaymentOption> getNotActivePaymentOptions(PsMethod method) {
        List<PaymentOption> options = new ArrayList<PaymentOption>();
        List<PaymentOption> paymentOptions = getPaymentOptions(method);
        for (PaymentOption option : paymentOptions) {
            if (option.payment_system_account == null) {
                options.add(option);
            }
        }
        return options;
    }

    public List<PaymentOption> getActivePaymentOptions(PsMethod method) {
        List<PaymentOption> options = new ArrayList<PaymentOption>();
        List<PaymentOption> paymentOptions = getPaymentOptions(method);
        for (PaymentOption option : paymentOptions) {
            if (option.payment_system_account != null) {
                options.add(option);
            }
        }
        return options;
    }

    @Override
    public CustomParams getCustomParams() {
        // At the interface level, params come from the ANDROID method.
        return getCustomParams(PsMethod.ANDROID);
    }

    public CustomParams getCustomParams(PsMethod method) {
        PaymentOption option = getPaymentOption(method);
        // CustomParams.EMPTY stands in when the method has no option, so a null comes back only if
        // the option's own purchase_params is null.
        return option != null
                ? option.purchase_params
                : CustomParams.EMPTY;
    }

    @Override
    public int getContentId() {
        return object_id;
    }

    @Override
    public String getProductId() {
        return product_identifier;
    }

    @Override
    public int getPrice() {
        // Reads the minimum user price as text; when tryParseInt gives null, the price is 0.
        // Example: a min of "299" gives 299.
        Integer res = BaseUtils.tryParseInt(price_ranges.user_price.min);
        return res != null ? res : 0;
    }

    @Override
    public int getPriceForPsMethod(PsMethod method) {
        PaymentOption option = getPaymentOption(method);
        // Prefers the method's own user_price; when there is no option or the text does not parse,
        // falls back to getPrice.
        Integer res = option != null ? BaseUtils.tryParseInt(option.user_price) : null;
        return res != null ? res : getPrice();
    }

    @Override
    public String generatePayload(int appVersion, int viewerId) {
        JSONObject payload = new JSONObject();
        try {
            payload.put("app_version", appVersion);
            payload.put("user_id", viewerId);
            // Subscriptions carry no content_id in the payload; every other object type sends
            // object_id under that key.
            if (object_type != ObjectType.SUBSCRIPTION) {
                payload.put("content_id", getContentId());
            }
            payload.put("product_identifier", product_identifier);
        } catch (JSONException e) {
            L.e(e);
        }
        return payload.toString();
    }

    @Override
    public ContentPaidType getPaidType() {
        // A subscription maps to SVOD whatever its ownership; otherwise TEMPORAL ownership maps to
        // TVOD and any other value, null included, maps to EST.
        return object_type == ObjectType.SUBSCRIPTION
                ? ContentPaidType.SVOD
                : (ownership_type != OwnershipType.TEMPORAL
                    ? ContentPaidType.EST
                    : ContentPaidType.TVOD);
    }

    @Override
    public String getName() {
        return product_title;
    }

    public boolean isTemporal() {
        return ownership_type == OwnershipType.TEMPORAL;
    }

    public boolean isSubscription() {
        return object_type == ObjectType.SUBSCRIPTION;
    }

    @Override
    public ProductQuality getQuality() {
        return quality;
    }

    @Override
    public boolean isPreorder() {
        return preorder;
    }

    @Override
    public boolean isTrial() {
        return trial;
    }

    @Override
    public ObjectType getObjectType() {
        return object_type;
    }

    @Override
    public void setPurchase(BillingPurchase purchase) {
        billing_purchase = purchase;
    }

    public boolean hasPaymentOptions(PsMethod[] psMethods) {
        boolean hasSupportedPaymentSystems = false;
        // A null or empty array gives false; otherwise the loop stops at the first method that has
        // a usable option.
        if (!ArrayUtils.isEmpty(psMethods)) {
            for (PsMethod psMethod: psMethods) {
                if (getPaymentOption(psMethod) != null) {
                    hasSupportedPaymentSystems = true;
                    break;
                }
            }
        }
        return hasSupportedPaymentSystems;
    }

    /**
     * Whole days of the trial period, truncated toward zero: 604800 seconds gives 7, 100000 gives
     * 1, and 0 gives 0.
     */
    public int getTrialNumDays() {
        // seconds in a day
        return renewal_initial_period / 86400;
    }

    @Override
    public int compareTo(PurchaseOption another) {
        // A null argument gives 1, the same object gives 0, and otherwise the sign of the price
        // difference is flipped so higher prices sort first. Example: this at 100 and another at
        // 300 gives -(100 - 300) = 200, which places this after.
        return -(another == null ? -1
                    : another == this
                        ? 0
                        : getPrice() - another.getPrice());
    }

    private static final String OBJECT_TYPE = "object_type";
    private static final String OWNERSHIP_TYPE = "ownership_type";
    private static final String OBJECT_ID = "object_id";
    private static final String PRODUCT_IDENTIFIER = "product_identifier";
    private static final String PRODUCT_TITLE = "product_title";
    private static final String DURATION = "duration";
    private static final String RENEWAL_INITIAL_PERIOD = "renewal_initial_period";
    private static final String RENEW_PERIOD_SECONDS = "renew_period_seconds";
    private static final String PAYMENT_OPTIONS = "payment_options";
    private static final String PRICE_RANGES = "price_ranges";
    private static final String RENEWAL_PRICE = "renewal_price";
    private static final String CURRENCY = "currency";
    private static final String PRICE = "price";
    private static final String PREORDER = "preorder";
    private static final String TRIAL = "trial";
    private static final String QUALITY = "quality";
}
