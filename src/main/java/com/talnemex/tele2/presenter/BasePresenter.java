package com.talnemex.tele2.presenter;

import android.support.annotation.Nullable;

import com.talnemex.tele2.util.SubscriptionUtils;

import rx.b_2;
import rx.c_2;
import rx.schedulers.Schedulers;

/**
 * Holds one subscription container. Every subscribe call adds to it, and onSeekEnd releases it as
 * a whole.
 */
public abstract class BasePresenter implements PresenterLifecycle {
    private rx.g.b subscriptions;

    private static final rx.b.a_2 EMPTY_ACTION = new rx.b.a_2() {
        @Override
        public void call() {
        }
    };

    /**
     * Created here so subscribe never meets a null container.
     */
    public BasePresenter() {
        ensureSubscriptions();
    }

    @Override
    public void onPrevClick() {
        ensureSubscriptions();
    }

    @Override
    public void onStart() {
        // do nothing in default implementation
    }

    @Override
    public void onSeekEnd() {
        SubscriptionUtils.unsubscribe(subscriptions);
    }

    protected <T> rx.i subscribe(b_2<T> observable, c_2<T> subscriber) {
        return subscribe(observable, subscriber, null);
    }

    /**
     * A null action is replaced by a shared no-op, so callers may omit it.
     */
    protected <T> rx.i subscribe(b_2<T> observable, c_2<T> subscriber, @Nullable rx.b.a_2 action) {
        final rx.i subscription = observable
                .b(Schedulers.io())
                .a(rx.a.b.a_2.a())
                .a(action == null ? EMPTY_ACTION : action)
                .a(subscriber);
        subscriptions.a(subscription);
        return subscription;
    }

    /**
     * Called from the constructor and from onPrevClick. An existing, still-usable container is
     * kept.
     */
    protected void ensureSubscriptions() {
        if (subscriptions == null || subscriptions.b()) {
            subscriptions = new rx.g.b();
        }
    }

    protected rx.g.b getSubscriptions() {
        return subscriptions;
    }
}
