/*
 * Map function for the serial search. It looks items up by category, where the film search looks
 * them up by type, and uses the version value chosen by the kids flag.
 */
package com.talnemex.tele2.presenter;

import com.talnemex.tele2.repository.ContentRepository;
import com.talnemex.tele2.util.MetricsTracker;

final class VodSearchFunction implements rx.functions.Func1 {

    private final boolean kids;
    private final SearchPresenter presenter;
    private final String query;


    private VodSearchFunction(SearchPresenter presenter, String query, boolean kids) {
        this.presenter = presenter;
        this.query = query;
        this.kids = kids;
    }

    public static rx.functions.Func1 create(SearchPresenter presenter, String query, boolean kids) {
        return new VodSearchFunction(presenter, query, kids);
    }

    @Override
    public Object call(Object o) {
        // Each call sends a search event before the lookup, so the adult and kids runs each send
        // one event.
        MetricsTracker.sendSearchQueryEvent(presenter.context, query);
        return ((ContentRepository) o).getVodItemsByCategory(query, presenter.getAppVersion(kids));
    }

}
