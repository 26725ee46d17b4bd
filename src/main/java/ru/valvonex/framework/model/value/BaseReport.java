/*
 * Abstract report with fill, build, storage and send hooks for subclasses, plus shared annotated
 * fields for its text, log, version and contact data.
 */
package ru.valvonex.framework.model.value;

import android.content.Context;

public abstract class BaseReport extends BaseValue {

    public abstract boolean fill(Context context);

    public abstract boolean build();

    public abstract void writeToDatabase();

    public abstract void removeFromDatabase();

    public abstract boolean needToBuildAppLog();

    public abstract boolean needToSend();

    @Value
    public int appVersion;

    @Value
    public String name;

    @Value
    public String subject;

    @Value
    public String body;

    @Value
    public String appLog;

    @Value
    public VersionInfo versionInfo;

    @Value
    public String uid;

    @Value
    public String email;

    /**
     * Volatile, so a change made on one thread is seen by other threads.
     */
    @Value
    public volatile boolean waitForApprove = false;

    @Value
    public volatile boolean isCancelled = false;

    @Value
    public volatile boolean writeToDatabase = false;

    @Override
    public boolean equals(Object o) {
        // Identity equality replaces the field-by-field comparison inherited from BaseValue, so
        // two reports with equal fields stay distinct.
        return this == o;
    }
}
