/*
 * Maps an Indent emitted upstream to a pair of that Indent and the billing info fetched for the
 * presenter's current content id. It returns null instead of a pair when the repository returns no
 * billing info.
 */
package com.talnemex.tele2.presenter;

import android.support.v4.util.Pair;

import com.talnemex.tele2.models.app.Indent;
import com.talnemex.tele2.models.ivi.BillingInfoIvi;

import rx.functions.Func1;

final class BillingInfoFunc2 implements Func1 {

    private final PaidContentPresenter presenter;

    private BillingInfoFunc2(PaidContentPresenter presenter) {
        this.presenter = presenter;
    }

    public static Func1 create(PaidContentPresenter presenter) {
        return new BillingInfoFunc2(presenter);
    }

    @Override public Object call(Object o) {
        final Indent indent = (Indent) o;
        // This reads the presenter's serviceRepository and vodItemInfo fields directly when the
        // mapping runs, so injectComponent must already have been called.
        final BillingInfoIvi ivi = presenter.serviceRepository.getBillingInfo(presenter.vodItemInfo.contentId);

        final Pair<Indent, BillingInfoIvi> pair;
        if (ivi !=null){
            ivi.initPaymentOptions();
            pair = new Pair<Indent, BillingInfoIvi>(indent, ivi);
        } else {
            pair = null;
        }
        return pair;
    }
}
