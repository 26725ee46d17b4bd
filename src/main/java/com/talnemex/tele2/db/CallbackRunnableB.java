/*
 * Runnable that, when run, passes the LocalMediaDataSource captured by create to the static
 * LocalMediaDataSource.parseServiceJson; the private constructor leaves create as the only way to
 * build one.
 */
package com.talnemex.tele2.db;

final class CallbackRunnableB implements Runnable {
    private final LocalMediaDataSource localMediaDataSource;

    private CallbackRunnableB(LocalMediaDataSource localMediaDataSource) {
        this.localMediaDataSource = localMediaDataSource;
    }

    public static Runnable create(LocalMediaDataSource mediaDataSource) {
        return new CallbackRunnableB(mediaDataSource);
    }

    @Override
    public void run() {
        LocalMediaDataSource.parseServiceJson(localMediaDataSource);
    }
}
