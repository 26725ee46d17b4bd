package com.talnemex.tele2.presenter;

import com.talnemex.tele2.repository.ContentRepository;

import rx.b.e;

/**
 * Captures a source id and calls the static loadVodItem with it for each ContentRepository
 * received.
 */
final class LongIdMapFunc implements e {
    private final long sourceId;

    private LongIdMapFunc(long sourceId) {
        this.sourceId = sourceId;
    }

    public static e create(long sourceId) {
        return new LongIdMapFunc(sourceId);
    }

    @Override
    public Object call(Object dataSource) {
        return VideoPlayerPresenter.loadVodItem(sourceId, (ContentRepository) dataSource);
    }
}
