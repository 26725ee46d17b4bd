/*
 * A non-expandable CollectionBlock of VodItem entries that splits its data params into id params
 * and other HTTP params. Both getters call ensureHttpAndMovieIdParams, which builds the two lists
 * on first use and returns the cached ones after that.
 */
package com.talnemex.tele2.models.app;

import android.support.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;

public class RecommendedTele2Block extends CollectionBlock<VodItem> {
    private List<HttpParam> mHttpParams;
    private List<HttpParam> mMovieIds;

    @NonNull
    public List<HttpParam> getHttpParams() {
        ensureHttpAndMovieIdParams();
        return mHttpParams;
    }

    @NonNull
    public List<HttpParam> getMovieIds() {
        ensureHttpAndMovieIdParams();
        return mMovieIds;
    }

    /**
     * Each param goes into exactly one list according to isId(). Once both lists exist, later
     * changes to getDataParams() are not picked up.
     */
    private void ensureHttpAndMovieIdParams() {
        if (mHttpParams == null || mMovieIds == null) {
            mHttpParams = new ArrayList<>();
            mMovieIds = new ArrayList<>();
            for (HttpParam param : getDataParams()) {
                if (param.isId()) {
                    mMovieIds.add(param);
                } else {
                    mHttpParams.add(param);
                }
            }
        }
    }

    @Override
    public boolean isExpandable() {
        return false;
    }

    @Override
    public VodItem createFakeItem() {
        return new FakeVodItem();
    }
}
