/*
 * Base presenter that runs RxJava work in the background and cancels it as a group. Each subscribe
 * call runs on the io scheduler, delivers on the Android main thread, and adds its subscription to
 * one shared composite. onSeekEnd passes that composite to SubscriptionUtils.unsubscribe. The
 * constructor and onPrevClick create a fresh composite when the current one is missing or already
 * unsubscribed.
 */
package com.talnemex.tele2.presenter;

import android.support.annotation.Nullable;

import com.talnemex.tele2.util.SubscriptionUtils;

import rx.Observable;
import rx.Observer;
import rx.schedulers.Schedulers;

public abstract class BasePresenter implements PresenterLifecycle {
    private rx.subscriptions.CompositeSubscription subscriptions;

    /**
     * No-op used when the caller gives no terminate action, so doOnTerminate always has something
     * to call.
     */
    private static final rx.functions.Action0 EMPTY_ACTION = new rx.functions.Action0() {
        @Override
        public void call() {
        }
    };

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

    protected <T> rx.Subscription subscribe(Observable<T> observable, Observer<T> subscriber) {
        return subscribe(observable, subscriber, null);
    }

    protected <T> rx.Subscription subscribe(Observable<T> observable, Observer<T> subscriber, @Nullable rx.functions.Action0 action) {
        // The Observer's callbacks run on the main thread and can touch views. The action runs on
        // completion or error, but not on plain unsubscription.
        final rx.Subscription subscription = observable
                .subscribeOn(Schedulers.io())
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .doOnTerminate(action == null ? EMPTY_ACTION : action)
                .subscribe(subscriber);
        subscriptions.add(subscription);
        return subscription;
    }

    protected void ensureSubscriptions() {
        // An unsubscribed composite cancels anything added to it later, so it is replaced, never
        // reused.
        if (subscriptions == null || subscriptions.isUnsubscribed()) {
            subscriptions = new rx.subscriptions.CompositeSubscription();
        }
    }

    protected rx.subscriptions.CompositeSubscription getSubscriptions() {
        return subscriptions;
    }
}
