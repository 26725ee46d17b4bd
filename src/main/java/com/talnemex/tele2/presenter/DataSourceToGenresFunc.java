/*
 * Untyped RxJava Func1 that casts its argument to ContentRepository and returns the presenter's
 * loadGenres result, letting a pipeline map a repository to genres.
 */
package com.talnemex.tele2.presenter;

import com.talnemex.tele2.repository.ContentRepository;

import rx.functions.Func1;

final class DataSourceToGenresFunc implements Func1 {
    private final VideoPlayerPresenter target;

    private DataSourceToGenresFunc(VideoPlayerPresenter target) {
        this.target = target;
    }

    public static Func1 create(VideoPlayerPresenter target) {
        return new DataSourceToGenresFunc(target);
    }

    @Override
    public Object call(Object o) {
        return target.loadGenres((ContentRepository) o);
    }
}
