/*
 * Runnable ordered by construction time in milliseconds: compareTo ranks later-created tasks ahead
 * of earlier ones.
 */
package ru.valvonex.framework.utils;

import android.support.annotation.NonNull;

public abstract class ComparableRunnable<T extends ComparableRunnable<T>> implements Comparable<T>, Runnable {

    private final long mCreateTime;

    public ComparableRunnable() {
        mCreateTime = System.currentTimeMillis();
    }

    @Override
    public int compareTo(@NonNull ComparableRunnable another) {
        // Times 200 against 100 give -1, so the newer task sorts first; tasks made in the same
        // millisecond tie at 0.
        return mCreateTime > another.mCreateTime ? -1 : (mCreateTime == another.mCreateTime ? 0 : 1);
    }
}
