/*
 * Looks up a VOD item's paid types by content id and mType from the service repository.
 * VodPurchasePresenter uses it when the item arrives without paid types, and PaidTypesSubscriber
 * copies the result into a rebuilt item.
 */
package com.talnemex.tele2.presenter;

import com.talnemex.tele2.models.app.VodItemInfo;
import com.talnemex.tele2.repository.ServiceRepository;

import rx.functions.Func1;

final class PaidTypesFunc implements Func1 {

	private final VodItemInfo item;

	private PaidTypesFunc(VodItemInfo item) {
		this.item = item;
	}

	public static PaidTypesFunc create(VodItemInfo item) {
		return new PaidTypesFunc(item);
	}

	@Override
	public String[] call(Object o) {
		ServiceRepository repository = (ServiceRepository) o;
		return repository.getIndentParams(item.contentId, item.mType);
	}
}
