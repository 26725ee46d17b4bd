/*
 * Untyped RxJava Func1 that casts its argument to ContentRepository and returns the presenter's
 * loadItems result, so a pipeline can map a repository to items.
 */
package com.talnemex.tele2.presenter;

import com.talnemex.tele2.repository.ContentRepository;

import rx.functions.Func1;

final class DataSourceToItemsFunc implements Func1 {
    private final VideoPlayerPresenter target;

    private DataSourceToItemsFunc(VideoPlayerPresenter target) {
        this.target = target;
    }

    public static Func1 create(VideoPlayerPresenter target) {
        return new DataSourceToItemsFunc(target);
    }

    @Override
    public Object call(Object dataSource) {
        return target.loadItems((ContentRepository) dataSource);
    }
}
