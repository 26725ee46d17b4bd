/*
 * Marks a missing connection; the message names the given source.
 */
package com.talnemex.tele2.util.crashlytics;

public class NoConnectionException extends Exception {
    public NoConnectionException(String source) {
        super("No connection error on " + source);
    }
}
