/*
 * Generic wrapper that reportException sends. When given a cause it takes over the cause's stack
 * trace, so the report shows where the original was thrown.
 */
package com.talnemex.tele2.util.crashlytics;

public class SomethingWrongException extends Exception {
    public SomethingWrongException() {
        super("Something went wrong");
    }

    public SomethingWrongException(Throwable e) {
        super("Something went wrong with exception app", e);
        setStackTrace(e.getStackTrace());
    }
}
