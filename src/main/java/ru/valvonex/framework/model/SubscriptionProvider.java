package ru.valvonex.framework.model;

import ru.valvonex.framework.billing.IviPurchase;
import ru.valvonex.framework.billing.ProductOptions;
import ru.valvonex.framework.billing.PsMethod;
import ru.valvonex.framework.billing.PurchaseOption;

/**
 * The subscription of a user: what can be bought and what was bought.
 */
public interface SubscriptionProvider {
    ProductOptions getSubscriptionOptions();

    boolean hasSubscriptionPaymentOptions(PsMethod[] paymentOptions);

    PurchaseOption getSubscriptionPurchaseOption();

    IviPurchase[] getSubscriptionPurchases();

    IviPurchase getActiveSubscription();

    boolean hasActiveSubscription();
}
