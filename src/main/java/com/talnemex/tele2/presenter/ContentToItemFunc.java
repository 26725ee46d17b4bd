/*
 * Adapts the presenter's loadServiceItem to an untyped RxJava Func1. Each call casts its argument
 * to ServiceRepository and returns what the presenter loads, and an argument of another type
 * throws ClassCastException.
 */
package com.talnemex.tele2.presenter;

import com.talnemex.tele2.repository.ServiceRepository;

import rx.functions.Func1;

final class ContentToItemFunc implements Func1 {
    private final VideoPlayerPresenter target;

    private ContentToItemFunc(VideoPlayerPresenter target) {
        this.target = target;
    }

    public static Func1 create(VideoPlayerPresenter target) {
        return new ContentToItemFunc(target);
    }

    @Override
    public Object call(Object repository) {
        return target.loadServiceItem((ServiceRepository) repository);
    }
}
