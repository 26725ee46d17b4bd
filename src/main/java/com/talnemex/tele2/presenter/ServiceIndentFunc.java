/*
 * Fetches the user's indent for the presenter's current content, or returns null. Without a stored
 * phone number nothing is requested. isAvodOrSvod types look the indent up by appVersion and paid
 * types, isEstOrTvod types look it up by content id, and other types only log a warning.
 */
package com.talnemex.tele2.presenter;

import com.talnemex.tele2.models.app.Indent;
import com.talnemex.tele2.repository.ServiceRepository;
import com.talnemex.tele2.util.AppPreferences;
import com.talnemex.tele2.util.BradburyLogger;
import com.talnemex.tele2.util.VodParamUtils;

import rx.functions.Func1;

final class ServiceIndentFunc implements Func1 {
    private final PaidContentPresenter presenter;

    private ServiceIndentFunc(PaidContentPresenter presenter) {
        this.presenter = presenter;
    }

    public static Func1 create(PaidContentPresenter presenter) {
        return new ServiceIndentFunc(presenter);
    }

    /**
     * The isAvodOrSvod test comes first, so its lookup wins if both match. The vodItemInfo read is
     * the one current when map runs, which after VodInfoSubscriber is the updated info.
     */
    @Override public Object call(Object o) {
        final ServiceRepository sendRepository = (ServiceRepository) o;
        final Indent indent;
        if (AppPreferences.hasMsisdn(presenter.context)) {
            if (VodParamUtils.isAvodOrSvod(presenter.vodItemInfo.paidTypes)) {
                indent = sendRepository.getIndentWithParams(presenter.vodItemInfo.appVersion, presenter.vodItemInfo.paidTypes);
                BradburyLogger.logDebug(
                        PaidContentPresenter.logTag,
                        " getIndentForContent (Subscribe) indent: " + (indent == null ? " indent null " : indent.toString()));
            } else if (VodParamUtils.isEstOrTvod(presenter.vodItemInfo.paidTypes)) {
                indent = sendRepository.getIndent(presenter.vodItemInfo.contentId);
                BradburyLogger.logDebug(PaidContentPresenter.logTag, " getIndentForContent (Purchase) indent: " +
                        (indent == null ? " indent null " : indent.toString()));
            } else {
                indent = null;
                BradburyLogger.logWarning(PaidContentPresenter.logTag, " Don't know paid type content");
            }
        } else {
            indent = null;
        }
        return indent;
    }
}
