/*
 * Fetches the indent for a VOD item from the service repository that
 * VodPurchasePresenter.loadIndent passes in, and picks the lookup by the item's paid types. The
 * isAvodOrSvod case queries by app version and paid types, and the isEstOrTvod case queries by
 * content id. The result is null when no msisdn is stored, when the paid types match neither case,
 * or when the repository returns null.
 */
package com.talnemex.tele2.presenter;

import com.talnemex.tele2.models.app.Indent;
import com.talnemex.tele2.models.app.VodItemInfo;
import com.talnemex.tele2.repository.ServiceRepository;
import com.talnemex.tele2.util.AppPreferences;
import com.talnemex.tele2.util.BradburyLogger;
import com.talnemex.tele2.util.VodParamUtils;

import rx.functions.Func1;

final class IndentFunc implements Func1{

	private final VodPurchasePresenter presenter;
	private final VodItemInfo item;

	private IndentFunc(VodPurchasePresenter presenter, VodItemInfo item) {
		this.presenter = presenter;
		this.item = item;
	}

	public static IndentFunc create(VodPurchasePresenter presenter, VodItemInfo item) {
		return new IndentFunc(presenter, item);
	}

	@Override
	public Indent call(Object o) {
		ServiceRepository repository = (ServiceRepository) o;
		// Without a stored msisdn no lookup is made, and the null flows on as the indent to
		// ServiceItemFunc or BillingInfoFunc.
		if (!AppPreferences.hasMsisdn(presenter.context)) {
			return null;
		}
		Indent indent = null;
		// This is checked before isEstOrTvod, so paid types that satisfy both take this path, the
		// same order that VodPurchasePresenter.handlePaidContent uses.
		if (VodParamUtils.isAvodOrSvod(item.paidTypes)) {
			indent = repository.getIndentWithParams(item.appVersion, item.paidTypes);
			BradburyLogger.logDebug(VodPurchasePresenter.logTag, " getIndentForContent (Subscribe) indent: " + (indent == null ? " indent null " : indent.toString()));
		} else if (VodParamUtils.isEstOrTvod(item.paidTypes)) {
			indent = repository.getIndent(item.contentId);
			BradburyLogger.logDebug(VodPurchasePresenter.logTag, " getIndentForContent (Purchase) indent: " + (indent == null ? " indent null " : indent.toString()));
		} else {
			BradburyLogger.logWarning(VodPurchasePresenter.logTag, " Don't know paid type content");
		}
		return indent;
	}
}
