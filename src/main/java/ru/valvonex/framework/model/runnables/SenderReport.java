/*
 * Runs a background thread that takes reports from a blocking queue and uploads each report's app
 * log, plus a problem report when the report asks for one. It then removes the report from the
 * database on success or writes it there on failure. Outcomes are posted to the Presenter as view
 * messages. start and stop follow the same AtomicBoolean, interrupt and join pattern as
 * FillerReport.
 */
package ru.valvonex.framework.model.runnables;

import java.io.IOException;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONException;

import ru.valvonex.framework.model.Presenter;
import ru.valvonex.framework.model.api.BaseRequester;
import ru.valvonex.framework.model.value.BaseReport;
import ru.valvonex.framework.utils.BaseConstants;
import ru.valvonex.framework.utils.L;
import ru.valvonex.framework.utils.VerimatrixUtils;

public class SenderReport implements Runnable {
    private static final int TIMEOUT = 30 * 1000;

    private final BlockingQueue<BaseReport> mSendQueue;

    private final Thread mThread;
    private final AtomicBoolean mIsStarted = new AtomicBoolean(false);

    /**
     * The queue passed here is the one that run takes from.
     */
    public SenderReport(BlockingQueue<BaseReport> prepareQueue) {
        mSendQueue = prepareQueue;
        mThread = new Thread(this, SenderReport.class.getName());
    }

    public void start() {
        if (mIsStarted.compareAndSet(false, true)) {
            mThread.start();
        }
    }

    public void stop() throws InterruptedException {
        if (mIsStarted.compareAndSet(true, false)) {
            mThread.interrupt();
            mThread.join();
        }
    }

    @Override
    public void run() {
        while (mIsStarted.get()) {
            try {
                BaseReport report = mSendQueue.take();
                // A report that is cancelled, or whose build returns false, is neither sent nor
                // stored.
                if (!report.isCancelled && report.build()) {
                    // If sendReport returns true, the stored copy is removed. If it returns false,
                    // including after an exception caught inside it, writeToDatabase is called.
                    if (sendReport(report)) {
                        report.removeFromDatabase();
                    } else {
                        report.writeToDatabase();
                    }
                }
            } catch (InterruptedException ignored) {
            }
        }
    }

    private static boolean sendReport(final BaseReport report) {
        try {
            // The app log is posted first. If that fails, nothing else is sent and 1306 is posted.
            if (postAppLog(report)) {
                if (report.needToSend()) {
                    boolean success = BaseRequester.sendReportAProblem(report.appVersion, report.name, report.email, report.subject,
                            report.body, report.uid, new BaseRequester.ErrorListener() {
                        @Override
                        public void onError(BaseRequester.MapiError code, String message) {
                            // Only ARG_IS_INVALID is handled here. It clears
                            // report.writeToDatabase and posts 1206; other codes are ignored.
                            if (code == BaseRequester.MapiError.ARG_IS_INVALID) {
                                report.writeToDatabase = false;
                                Presenter.getInst().sendViewMessage(1206);
                            }
                        }
                    });
                    if (success) {
                        Presenter.getInst().sendViewMessage(1205);
                    }
                    return success;
                } else {
                    // A report that needs no send still counts as success, so run removes it from
                    // the database.
                    Presenter.getInst().sendViewMessage(1205);
                    return true;
                }
            } else {
                Presenter.getInst().sendViewMessage(1306);
                return false;
            }
        } catch (IOException | JSONException e) {
            Presenter.getInst().sendViewMessage(1306);
            L.e(e);
        }
        return false;
    }

    private static boolean postAppLog(BaseReport report) {
        boolean success = true;
        // TIMEOUT, 30 * 1000 = 30000, is passed as the timeout argument. Only IOException is
        // caught and turned into false.
        String deviceId = VerimatrixUtils.getDeviceId(Presenter.getInst().getApplicationContext(), BaseConstants.sBaseAppVersion);
        try {
            BaseRequester.postAppLog(report.appVersion, deviceId, report.appLog, TIMEOUT, true);
        } catch (IOException e) {
            L.e(e);
            success = false;
        }
        return success;
    }
}
