/*
 * Maps the indent from VodPurchasePresenter's billing chain to a pair of that indent and the
 * billing info fetched by content id through the presenter's service repository. It emits null
 * instead when no billing info comes back, and BillingSubscriber skips that.
 */
package com.talnemex.tele2.presenter;

import android.support.v4.util.Pair;

import com.talnemex.tele2.models.app.Indent;
import com.talnemex.tele2.models.app.VodItemInfo;
import com.talnemex.tele2.models.ivi.BillingInfoIvi;

import rx.functions.Func1;

final class BillingInfoFunc implements Func1 {

	private final VodPurchasePresenter presenter;
	private final VodItemInfo item;

	private BillingInfoFunc(VodPurchasePresenter presenter, VodItemInfo item) {
		this.presenter = presenter;
		this.item = item;
	}

	public static BillingInfoFunc create(VodPurchasePresenter presenter, VodItemInfo item) {
		return new BillingInfoFunc(presenter, item);
	}

	@Override
	public Pair<Indent, BillingInfoIvi> call(Object i) {
		Indent indent = (Indent) i;
		Pair<Indent, BillingInfoIvi> holder = null;
		BillingInfoIvi billing = presenter.serviceRepository.getBillingInfo(item.contentId);
		if (billing != null) {
			// Payment options are prepared here, before showBillingState reads the billing info's
			// payment params.
			billing.initPaymentOptions();
			holder = new Pair<>(indent, billing);
		}
		return holder;
	}
}
