/*
 * Stateless singleton that merges the three per-kind search results into the list SearchPresenter
 * shows. Live channels come first, then films, then serials.
 */
package com.talnemex.tele2.presenter;

import com.talnemex.tele2.models.app.BlockAbstract;
import com.talnemex.tele2.models.app.LiveCollectionBlock;
import com.talnemex.tele2.models.app.VodCollectionBlock;

import java.util.ArrayList;
import java.util.List;

final class SearchBlocksCombiner implements rx.functions.Func3 {
    private final static SearchBlocksCombiner instance = new SearchBlocksCombiner();

    private SearchBlocksCombiner() { }

    public static rx.functions.Func3 getInstance() {
        return instance;
    }

    @Override
    public Object call(Object f, Object s, Object l) {
        final VodCollectionBlock films = (VodCollectionBlock) f;
        final VodCollectionBlock serials = (VodCollectionBlock) s;
        final BlockAbstract live = (BlockAbstract) l;
        final List<BlockAbstract> all = new ArrayList<>(3);
        // The live block is kept only when it is a LiveCollectionBlock with items. Film and serial
        // blocks are null when empty, and those are skipped. An empty result list is possible, and
        // the view shows it as the empty state.
        if (live != null && live instanceof LiveCollectionBlock && !((LiveCollectionBlock) live).getItems().isEmpty()) {
            all.add(live);
        }
        if (films != null) all.add(films);
        if (serials != null) all.add(serials);
        return all;
    }


}
