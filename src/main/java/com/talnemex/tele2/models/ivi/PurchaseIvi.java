/*
 * Holds one parsed status with no accessor; BillingInfoIvi only counts these objects.
 */
package com.talnemex.tele2.models.ivi;

import com.google.gson.annotations.SerializedName;

public class PurchaseIvi {
    @SerializedName("status")
    private String mStatus;
}
