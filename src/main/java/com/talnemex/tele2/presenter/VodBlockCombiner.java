/*
 * Zip function for the film search. It merges the adult and kids result lists through the
 * presenter and wraps them in a film-titled block, or null when both are empty.
 */
package com.talnemex.tele2.presenter;

import com.talnemex.tele2.R;
import com.talnemex.tele2.models.app.VodItem;

import java.util.List;

final class VodBlockCombiner implements rx.functions.Func2 {
    private final SearchPresenter presenter;

    private VodBlockCombiner(SearchPresenter presenter) { this.presenter = presenter; }

    public static rx.functions.Func2 create(SearchPresenter presenter) {
        return new VodBlockCombiner(presenter);
    }

    @Override
    public Object call(Object adult, Object kids) {
        // mergeVodItems also records each new item's version value on the presenter.
        List<VodItem> all = presenter.mergeVodItems((List<VodItem>) adult, (List<VodItem>) kids);
        return presenter.createVodBlock(all, R.string.search_film_title);
    }
}
