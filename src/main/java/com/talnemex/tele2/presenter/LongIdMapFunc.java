/*
 * Holds a fixed id and, as an untyped RxJava Func1, maps each ContentRepository it receives to the
 * static loadVodItem result for that id.
 */
package com.talnemex.tele2.presenter;

import com.talnemex.tele2.repository.ContentRepository;

import rx.functions.Func1;

final class LongIdMapFunc implements Func1 {
    private final long sourceId;

    private LongIdMapFunc(long sourceId) {
        this.sourceId = sourceId;
    }

    public static Func1 create(long sourceId) {
        return new LongIdMapFunc(sourceId);
    }

    @Override
    public Object call(Object dataSource) {
        return VideoPlayerPresenter.loadVodItem(sourceId, (ContentRepository) dataSource);
    }
}
