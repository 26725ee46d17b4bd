package com.talnemex.tele2.util;

import android.app.FragmentManager;
import android.support.annotation.Nullable;

/**
 * The fragment stack of a purchase flow. startPurchase marks the dialog last added as the one that
 * performs the purchase, so a retry can find it again.
 */
public class PurchaseHelper extends FragmentStack {

    @Nullable
    private String purchaseTag;

    public void startPurchase() {
        purchaseTag = peekLast();
    }

    /**
     * The tag of the purchase dialog, or the last tag added when no purchase was started.
     */
    @Nullable
    public String getLastTag() {
        return purchaseTag != null ? purchaseTag : peekLast();
    }

    @Override
    public void popAll(FragmentManager fragmentManager) {
        super.popAll(fragmentManager);
        purchaseTag = null;
    }

    @Override
    public void reset() {
        super.reset();
        purchaseTag = null;
    }
}
