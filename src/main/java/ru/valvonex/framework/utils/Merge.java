/*
 * Pairs two session strings fixed at construction with a retry counter that starts at zero and
 * rises by one per incRetryCount call; volatile makes each new count visible to reads on other
 * threads.
 */
package ru.valvonex.framework.utils;

public class Merge {
    private final String mSession;
    private final String mVerimatrixSession;
    private volatile int mRetryCount = 0;

    public Merge(String session, String verimatrixSession) {
        mSession = session;
        mVerimatrixSession = verimatrixSession;
    }

    public String getVerimatrixSession() {
        return mVerimatrixSession;
    }

    public String getSession() {
        return mSession;
    }

    public int getRetryCount() {
        return mRetryCount;
    }

    public void incRetryCount() {
        mRetryCount++;
    }
}
