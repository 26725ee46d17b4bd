/*
 * Pairs the indent from VodPurchasePresenter's service chain with the service to offer for the
 * item's app version, read from the presenter's service repository. The service with the smallest
 * priority value wins. The pair keeps a null service when the list is null or empty. The whole
 * result is null when no msisdn is stored, and ServiceSubscriber then shows nothing.
 */
package com.talnemex.tele2.presenter;

import android.support.v4.util.Pair;

import com.google.common.collect.Ordering;
import com.talnemex.tele2.models.app.Indent;
import com.talnemex.tele2.models.app.ServiceItem;
import com.talnemex.tele2.models.app.VodItemInfo;
import com.talnemex.tele2.util.AppPreferences;

import java.util.List;
import java.util.NoSuchElementException;

import rx.functions.Func1;

final class ServiceItemFunc implements Func1 {

	private final VodPurchasePresenter presenter;
	private final VodItemInfo item;

	private ServiceItemFunc(VodPurchasePresenter presenter, VodItemInfo item) {
		this.presenter = presenter;
		this.item = item;
	}

	public static ServiceItemFunc create(VodPurchasePresenter presenter, VodItemInfo item) {
		return new ServiceItemFunc(presenter, item);
	}

	@Override
	public Pair<Indent, ServiceItem> call(Object i) {
		Indent indent = (Indent) i;
		if (!AppPreferences.hasMsisdn(presenter.context)) {
			return null;
		}

		// This is the default result, so a missing or empty service list still passes the indent
		// on to showServiceState.
		Pair<Indent, ServiceItem> holder = new Pair<>(indent, null);
		List<ServiceItem> list = presenter.serviceRepository.getServicesForIndent(item.appVersion);
		if (list != null) {
			// Picks a service by priority
			Ordering<ServiceItem> ORDER = new Ordering<ServiceItem>() {
				@Override
				public int compare(ServiceItem left, ServiceItem right) {
					return com.google.common.primitives.Ints.compare(left.getPriority(), right.getPriority());
				}
			};
			try {
				// min throws NoSuchElementException on an empty list, and the catch below leaves
				// the service null.
				ServiceItem service = ORDER.min(list);
				if (service != null) {
					holder = new Pair<>(indent, service);
				}
			} catch (NoSuchElementException e) {
				e.printStackTrace();
			}
		}
		return holder;
	}
}
