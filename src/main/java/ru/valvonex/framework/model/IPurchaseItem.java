/*
 * Describes a purchasable content item for billing: its identity, paid and object type, quality,
 * base price and price per payment method, preorder and trial flags, product id and custom params.
 * It builds a payload from the app version and subsite id, and setPurchase attaches the billing
 * purchase.
 */
package ru.valvonex.framework.model;

import ru.valvonex.framework.billing.BillingPurchase;
import ru.valvonex.framework.billing.CustomParams;
import ru.valvonex.framework.billing.ObjectType;
import ru.valvonex.framework.billing.ProductQuality;
import ru.valvonex.framework.billing.PsMethod;

public interface IPurchaseItem {

    String getName();

    int getContentId();

    ContentPaidType getPaidType();

    ObjectType getObjectType();

    ProductQuality getQuality();

    int getPrice();

    boolean isPreorder();

    boolean isTrial();

    int getPriceForPsMethod(PsMethod method);

    String generatePayload(int appVersion, int subsiteId);

    void setPurchase(BillingPurchase p);

    String getProductId();

    CustomParams getCustomParams();

}
