/*
 * Runnable that, when run, hands the LocalMediaDataSource captured by create to the static
 * LocalMediaDataSource.parseIndentJson; the private constructor leaves create as the only way to
 * build one.
 */
package com.talnemex.tele2.db;

final class CallbackRunnableD implements Runnable {
    private final LocalMediaDataSource localMediaDataSource;

    private CallbackRunnableD(LocalMediaDataSource localMediaDataSource) {
        this.localMediaDataSource = localMediaDataSource;
    }

    public static Runnable create(LocalMediaDataSource localMediaDataSource) {
        return new CallbackRunnableD(localMediaDataSource);
    }

    @Override
    public void run() {
        LocalMediaDataSource.parseIndentJson(localMediaDataSource);
    }
}
