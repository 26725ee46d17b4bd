/*
 * Routes report messages from the Presenter into three holding areas: a preparing queue handed to
 * a FillerReport thread, a sending queue handed to a SenderReport thread, and a set of reports
 * parked until approved. Both threads are started in init and share their queue with this layer,
 * which itself only adds and removes entries.
 */
package ru.valvonex.framework.model;

import android.content.Context;
import android.os.Message;

import java.util.Collection;
import java.util.HashSet;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import ru.valvonex.framework.model.runnables.FillerReport;
import ru.valvonex.framework.model.runnables.SenderReport;
import ru.valvonex.framework.model.value.BaseReport;
import ru.valvonex.processor.ModelLayer;

@ModelLayer
public class ReportLayer implements Presenter.ModelLayerInterface {

    private final BlockingQueue<BaseReport> mPreparingQueue = new LinkedBlockingQueue<BaseReport>();
    private final BlockingQueue<BaseReport> mSendingQueue = new LinkedBlockingQueue<BaseReport>();
    private final Collection<BaseReport> mWaitingSet = new HashSet<BaseReport>();

    @Override
    public void init(Context context) {
        new FillerReport(context, mPreparingQueue).start();
        new SenderReport(mSendingQueue).start();
    }

    @Override
    public boolean handleMessage(Message msg) {
        BaseReport report;
        switch (msg.what) {
            case 1007: // подготовка отчёта
                // msg.obj may be the report itself or an IviContext whose Data holds it; any other
                // type fails the cast.
                report = msg.obj instanceof IviContext ? (BaseReport) ((IviContext) msg.obj).Data : (BaseReport) msg.obj;
                mPreparingQueue.add(report);
                break;
            case 1004: // отправка отчёта
                report = msg.obj instanceof IviContext ? (BaseReport) ((IviContext) msg.obj).Data : (BaseReport) msg.obj;
                // A report that waits for approval is parked instead of queued; message 1008 later
                // moves it to the sending queue.
                if (report.waitForApprove) {
                    mWaitingSet.add(report);
                } else {
                    mSendingQueue.add(report);
                }
                break;
            case 1008: // подтверждение отчёта
                report = msg.obj instanceof IviContext ? (BaseReport) ((IviContext) msg.obj).Data : (BaseReport) msg.obj;
                // The flag is cleared even when the report is not parked, so approving before
                // sending (1008 then 1004) lets 1004 queue it directly.
                report.waitForApprove = false;
                if (mWaitingSet.remove(report)) {
                    mSendingQueue.add(report);
                }
                break;
            case 1009: // отмена отчёта
                report = msg.obj instanceof IviContext ? (BaseReport) ((IviContext) msg.obj).Data : (BaseReport) msg.obj;
                // Removal from all three collections relies on BaseReport equals, and on hashCode
                // for the set; the flag is set on the object itself wherever it currently is.
                report.isCancelled = true;
                mPreparingQueue.remove(report);
                mSendingQueue.remove(report);
                mWaitingSet.remove(report);
                break;

        }
        return false;
    }

    @Override
    public Presenter.LayerStatus getStatus() {
        return null;
    }
}
