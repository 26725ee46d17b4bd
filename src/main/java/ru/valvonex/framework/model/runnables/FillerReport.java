/*
 * Runs a background thread that takes reports from a shared blocking queue, fills each one with
 * the Android context, optionally attaches an app log, and posts it to the Presenter singleton as
 * model message 1004. start and stop toggle an AtomicBoolean that the loop in run checks on every
 * pass.
 */
package ru.valvonex.framework.model.runnables;

import android.content.Context;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.atomic.AtomicBoolean;

import ru.valvonex.framework.model.Database;
import ru.valvonex.framework.model.Presenter;
import ru.valvonex.framework.model.value.BaseReport;
import ru.valvonex.framework.model.value.LogMode;
import ru.valvonex.framework.model.value.VersionInfo;
import ru.valvonex.framework.utils.L;

public class FillerReport implements Runnable {

    private final Context mContext;
    private final BlockingQueue<BaseReport> mPrepareQueue;

    private final Thread mThread;
    private final AtomicBoolean mIsStarted = new AtomicBoolean(false);

    /**
     * 500 * 1024 = 512000, passed as the first argument of L.buildAppLog.
     */
    private static final int MAX_LOG_SIZE = 500 * 1024;

    public FillerReport(Context context, BlockingQueue<BaseReport> prepareQueue) {
        mContext = context;
        mPrepareQueue = prepareQueue;
        mThread = new Thread(this, FillerReport.class.getName());
    }

    public void start() {
        // compareAndSet makes repeated start calls harmless. A Java Thread can be started only
        // once, so each instance serves one start and stop cycle.
        if (mIsStarted.compareAndSet(false, true)) {
            mThread.start();
        }
    }

    public void stop() throws InterruptedException {
        if (mIsStarted.compareAndSet(true, false)) {
            // The flag is cleared before the interrupt, so the loop, woken out of take, sees false
            // and exits. join then waits for it.
            mThread.interrupt();
            mThread.join();
        }
    }

    @Override
    public void run() {
        while (mIsStarted.get()) {
            try {
                BaseReport report = mPrepareQueue.take();
                // Cancelled reports, and reports whose fill returns false, are dropped without any
                // message.
                if (!report.isCancelled) {
                    if (report.fill(mContext)) {
                        if (report.needToBuildAppLog()) {
                            // Log mode is DeviceSettings.logMode when versionInfo and
                            // DeviceSettings are both present. Otherwise it is MAPI if
                            // extended_logging or the default is set, else ALL. Example: with a
                            // null versionInfo and DEFAULT_EXTENDED_LOGGING false, the mode is
                            // ALL.
                            report.appLog = L.buildAppLog(MAX_LOG_SIZE,
                                    ((report.versionInfo != null)
                                        && (report.versionInfo.DeviceSettings != null))
                                    ? report.versionInfo.DeviceSettings.logMode
                                    : (report.versionInfo != null && report.versionInfo.extended_logging)
                                        || VersionInfo.DEFAULT_EXTENDED_LOGGING
                                                    ? LogMode.MAPI
                                                    : LogMode.ALL,
                                    Database.getInstance());
                        }
                        Presenter.getInst().sendModelMessage(1004, report);
                    }
                }
            } catch (InterruptedException ignored) {
            }
        }
    }
}
