/*
 * Loads the VOD item for the payment screen by calling getSerial with the item's content id on the
 * content repository that VodPurchasePresenter.loadVodItem passes in. VodItemSubscriber ignores a
 * null result.
 */
package com.talnemex.tele2.presenter;

import com.talnemex.tele2.models.app.VodItemInfo;
import com.talnemex.tele2.models.app.VodItem;
import com.talnemex.tele2.repository.ContentRepository;

import rx.functions.Func1;

final class VodItemFunc implements Func1 {

	private final VodItemInfo item;

	private VodItemFunc(VodItemInfo item) {
		this.item = item;
	}

	public static VodItemFunc create(VodItemInfo item) {
		return new VodItemFunc(item);
	}

	@Override
	public VodItem call(Object o) {
		ContentRepository repository = (ContentRepository) o;
		return repository.getSerial(item.contentId);
	}
}
