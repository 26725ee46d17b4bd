package com.talnemex.tele2.presenter;

import com.talnemex.tele2.repository.ContentRepository;

import rx.b.e;

/**
 * Mapping function that hands a ContentRepository to loadGenres. Input of any other type fails the
 * cast.
 */
final class DataSourceToGenresFunc implements e {
    private final VideoPlayerPresenter target;

    private DataSourceToGenresFunc(VideoPlayerPresenter target) {
        this.target = target;
    }

    public static e create(VideoPlayerPresenter target) {
        return new DataSourceToGenresFunc(target);
    }

    @Override
    public Object call(Object o) {
        return target.loadGenres((ContentRepository) o);
    }
}
