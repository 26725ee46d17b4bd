package com.talnemex.tele2.presenter;

import com.talnemex.tele2.models.app.VodItemInfo;
import com.talnemex.tele2.models.app.VodItem;
import com.talnemex.tele2.repository.ContentRepository;

import rx.b.e;

/**
 * Loads the item's content as a serial by content id. A null result is ignored by
 * VodItemSubscriber.
 */
final class VodItemFunc implements e {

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
