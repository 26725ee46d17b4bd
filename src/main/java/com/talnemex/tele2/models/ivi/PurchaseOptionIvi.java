/*
 * Holds one purchase option's payment parameters, an empty list by default, which BillingInfoIvi
 * flattens across all options.
 */
package com.talnemex.tele2.models.ivi;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class PurchaseOptionIvi {

    @SerializedName("payment_options")
    private List<PaymentParameterIvi> mPaymentOptions = new ArrayList<>();

    public List<PaymentParameterIvi> getPaymentOptions() {
        return mPaymentOptions;
    }
}
