package com.talnemex.tele2.repository;

import android.content.ContentResolver;
import android.content.Context;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.CheckResult;
import android.support.annotation.NonNull;

import rx.Observable;
import rx.Subscriber;
import rx.functions.Action0;
import rx.subscriptions.Subscriptions;

/**
 * Turns ContentResolver change notifications into an RxJava 1 Observable. Each subscriber gets its
 * own ContentObserver, and the stream never completes on its own.
 */
public class ContentUriObservable {
    /**
     * Observes an URI and emits the URI as an item each time the URI changes.
     * <p />
     * Descendants of the URI are observed as well.
     *
     * @param context Context.
     * @param uri     URI.
     */
    @CheckResult @NonNull
    public static Observable<Uri> observeUri(@NonNull Context context, @NonNull Uri uri) {
        return observeUri(context, uri, true);
    }

    /**
     * Observes an URI and emits the URI as an item each time the URI changes.
     * <p />
     * This method permits controlling whether notifications that are propagated to ancestors are
     * ignored or not.
     *
     * @param context                 Context.
     * @param uri                     URI.
     * @param notifyForDescendants    false to observe only exactly uri, true to observe
     *                                all descendants of uri as well.
     */
    @CheckResult @NonNull
    public static Observable<Uri> observeUri(@NonNull Context context, @NonNull Uri uri,
                                             boolean notifyForDescendants) {
        return Observable.create(
                new ContentUriOnSubscribe(context, uri, notifyForDescendants));
    }

    private static class ContentUriOnSubscribe
            implements Observable.OnSubscribe<Uri> {

        /**
         * Observers run on the main looper's handler, so onNext is delivered on the main thread
         * whatever thread subscribed.
         */
        private static final Handler mainHandler = new Handler(Looper.getMainLooper());

        @NonNull private final Context appContext;
        @NonNull private final Uri uri;
        private final boolean notifyForDescendants;

        private ContentUriOnSubscribe(@NonNull Context context, @NonNull Uri uri,
                                      boolean notifyForDescendants) {
            // Only the application context is kept, so a live subscription does not hold an
            // Activity.
            this.appContext = context.getApplicationContext();
            this.uri = uri;
            this.notifyForDescendants = notifyForDescendants;
        }

        @Override
        public void call(Subscriber<? super Uri> subscriber) {
            final ContentObserver observer = new ContentObserver(mainHandler) {
                @Override
                public void onChange(boolean selfChange) {
                    // A notification can still arrive after unsubscription, hence the check.
                    if (!subscriber.isUnsubscribed()) {
                        subscriber.onNext(uri);
                    }
                }

                @Override
                public void onChange(boolean selfChange, Uri updatedUri) {
                    // When notifyForDescendants is true, this may emit a descendant of the
                    // observed URI.
                    if (!subscriber.isUnsubscribed()) {
                        subscriber.onNext(updatedUri);
                    }
                }
            };

            final ContentResolver contentResolver = appContext.getContentResolver();
            contentResolver.registerContentObserver(uri, notifyForDescendants, observer);

            // Unregistering on unsubscribe; without it the resolver keeps holding the observer
            // and, through it, the subscriber.
            subscriber.add(Subscriptions.create(new Action0() {
                @Override
                public void call() {
                    contentResolver.unregisterContentObserver(observer);
                }
            }));

        }
    }
}
