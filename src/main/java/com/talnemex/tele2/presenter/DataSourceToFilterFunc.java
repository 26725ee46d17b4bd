/*
 * Untyped RxJava Func1 that casts its argument to ContentRepository and returns the presenter's
 * loadFilters result for it, so a pipeline can map a repository to filters.
 */
package com.talnemex.tele2.presenter;

import com.talnemex.tele2.repository.ContentRepository;

import rx.functions.Func1;

final class DataSourceToFilterFunc implements Func1 {
    private final VideoPlayerPresenter target;

    private DataSourceToFilterFunc(VideoPlayerPresenter target) {
        this.target = target;
    }

    public static Func1 create(VideoPlayerPresenter target) {
        return new DataSourceToFilterFunc(target);
    }

    @Override
    public Object call(Object dataSource) {
        return target.loadFilters((ContentRepository) dataSource);
    }
}
