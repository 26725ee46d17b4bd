/*
 * Runnable that, when run, hands the LocalMediaDataSource captured by create to the static
 * LocalMediaDataSource.parseChannelJson; the private constructor leaves create as the only way to
 * build one.
 */
package com.talnemex.tele2.db;

final class CallbackRunnableC implements Runnable {
    private final LocalMediaDataSource localMediaDataSource;

    private CallbackRunnableC(LocalMediaDataSource localMediaDataSource) {
        this.localMediaDataSource = localMediaDataSource;
    }

    public static Runnable create(LocalMediaDataSource localMediaDataSource) {
        return new CallbackRunnableC(localMediaDataSource);
    }

    @Override
    public void run() {
        LocalMediaDataSource.parseChannelJson(localMediaDataSource);
    }
}
