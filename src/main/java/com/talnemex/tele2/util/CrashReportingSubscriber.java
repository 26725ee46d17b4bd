/*
 * An Rx subscriber that ignores values and completion and, on error, prints the stack trace and
 * forwards it to CrashReporter.
 */
package com.talnemex.tele2.util;

import com.talnemex.tele2.util.crashlytics.CrashReporter;

public class CrashReportingSubscriber<T> extends rx.Subscriber<T> {

        @Override
        public void onError(Throwable e) {
            e.printStackTrace();
            CrashReporter.logException(e);
        }

    @Override
    public void onCompleted() {

    }

    @Override
    public void onNext(T t) {

    }
}
