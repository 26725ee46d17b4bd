/*
 * Builds worker threads through the JDK default thread factory, then renames each one to the
 * prefix, a dash and the next counter value, so a counter starting at 1 gives "prefix-1",
 * "prefix-2" and so on.
 */
package com.galbero.logger.retry;

import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicLong;

final class NamedThreadFactory2 implements ThreadFactory {

    private final String prefix;
    private final AtomicLong counter;

    private NamedThreadFactory2(String prefix, AtomicLong counter) {
        this.prefix = prefix;
        this.counter = counter;
    }

    public static ThreadFactory create(String prefix, AtomicLong counter) {
        return new NamedThreadFactory2(prefix, counter);
    }

    @Override
    public Thread newThread(Runnable r) {
        Thread thread = Executors.defaultThreadFactory().newThread(r);
        thread.setName(prefix + "-" + counter.getAndIncrement());
        return thread;
    }
}
