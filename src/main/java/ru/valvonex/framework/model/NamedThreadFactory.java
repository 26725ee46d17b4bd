/*
 * Creates threads through the default executor thread factory and puts the prefix and a space
 * before each default name, so prefix "db" turns "pool-1-thread-1" into "db pool-1-thread-1".
 */
package ru.valvonex.framework.model;

import android.support.annotation.NonNull;

import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public class NamedThreadFactory implements ThreadFactory {
    private final String mNamePrefix;
    private final ThreadFactory mThreadFactory;

    public NamedThreadFactory(String namePrefix) {
        mNamePrefix = namePrefix;
        mThreadFactory = Executors.defaultThreadFactory();
    }

    @Override
    public Thread newThread(@NonNull Runnable r) {
        final Thread thread = mThreadFactory.newThread(r);
        thread.setName(mNamePrefix + " " + thread.getName());
        return thread;
    }
}
