/*
 * Fetches the paid types for the presenter's current content by passing its content id and type to
 * the repository's indent-params call. vodItemInfo is read when call runs, not when the function
 * is created.
 */
package com.talnemex.tele2.presenter;

import com.talnemex.tele2.repository.ServiceRepository;

import rx.functions.Func1;

final class PaidTypesFunc2 implements Func1 {
    private final PaidContentPresenter presenter;

    private PaidTypesFunc2(PaidContentPresenter presenter) {
        this.presenter = presenter;
    }

    public static Func1 create(PaidContentPresenter presenter) {
        return new PaidTypesFunc2(presenter);
    }
    @Override public Object call(Object o) {
        return ((ServiceRepository) o).getIndentParams(presenter.vodItemInfo.contentId,
                presenter.vodItemInfo.mType);
    }
}
