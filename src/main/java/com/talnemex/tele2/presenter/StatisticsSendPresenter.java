/*
 * Loads user info and the stored time-zone offset, then pushes them to a view on a repeating
 * timer. onStart subscribes loadUserInfo, which fills the userInfo and formatOffset fields as a
 * side effect. startSending posts startTimer with a 500 ms delay through a Handler, and startTimer
 * shows the info at once and then every minute on a single-thread scheduled executor. stopSending
 * removes pending posts, shuts down the executor and cancels the task. Each tick reads whatever
 * the two fields hold at that moment.
 */
package com.talnemex.tele2.presenter;

import android.content.Context;
import android.os.Handler;
import android.support.annotation.NonNull;

import com.talnemex.tele2.menu.UserInfoView;
import com.talnemex.tele2.models.app.LocalTimeZone;
import com.talnemex.tele2.models.bradbury.UserInfo;
import com.talnemex.tele2.repository.UserRepository;
import com.talnemex.tele2.util.AppPreferences;
import com.talnemex.tele2.util.BradburyLogger;
import com.talnemex.tele2.util.ComponentProvider;
import com.talnemex.tele2.util.CrashReportingSubscriber;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import rx.Observable;

/**
 * Presenter that periodically shows user info statistics.
 */
public class StatisticsSendPresenter extends BasePresenter implements UserInfoView.UserInfoClickListener {

    //region ------------------------------Constants------------------------------

    private static final String TAG = BradburyLogger.makeLogTag(StatisticsSendPresenter.class);

    //endregion

    //region ------------------------------Fields------------------------------

    private final UserRepository repository;
    private final UserInfoView.UserInfoListener view;
    private final Context context;

    /**
     * Filled by loadUserInfo and null until it runs. formatOffset also stays null if no time zone
     * is stored.
     */
    private String formatOffset;
    private UserInfo userInfo;

    /**
     * executor and scheduledTask are set together in startTimer and cleared in stopSending.
     * isSending counts the timer as running only when both are non-null.
     */
    private ScheduledExecutorService executor;
    private ScheduledFuture scheduledTask;
    private Handler handler;

    //endregion

    //region ------------------------------Lifecycle------------------------------

    public StatisticsSendPresenter(@NonNull Context context, @NonNull UserInfoView.UserInfoListener view) {
        this.context = com.google.common.base.Preconditions.checkNotNull(context, "context");
        this.view = com.google.common.base.Preconditions.checkNotNull(view, "view");
        repository = ComponentProvider.createAppComponent(context);
    }

    @Override
    public void onStart() {
        subscribe(loadUserInfo(), new StatisticsSubscriber());
    }

    /**
     * Starts sending statistics with a 0.5 sec delay.
     */
    public void startSending() {
        BradburyLogger.logDebug(TAG, "startSendStatistics() called running: " + isSending());
        if (handler == null) {
            // Created on the first start, so the Handler binds to the Looper of the thread that
            // first calls startSending.
            handler = new Handler();
        }
        handler
                .postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Repeated startSending calls each post a run, but the isSending check in
                        // startTimer lets only the first of them start a timer.
                        startTimer();
                    }
                }, 500);
    }

    private void startTimer() {
        if (!isSending()) {
            // Show immediately, then refresh every minute
            view.showUserInfo(userInfo, formatOffset);
            executor = Executors.newSingleThreadScheduledExecutor();
            // Fixed delay: each refresh starts one minute after the previous one ends, and the
            // first repeat comes one minute after the immediate show above. The runnable runs on
            // the executor's thread, not the main thread.
            scheduledTask = executor.scheduleWithFixedDelay(new Runnable() {
                @Override
                public void run() {
                    view.showUserInfo(userInfo, formatOffset);
                }
            }, 1, 1, TimeUnit.MINUTES);
        } else {
            BradburyLogger.logDebug(TAG, "startSendStatistics() called " + "alreadyStarted true. Support only one timer ");
        }
    }

    public void stopSending() {
        BradburyLogger.logDebug(TAG, "stopSendStatistics() called ");
        if (handler != null) {
            // Passing null removes every pending callback and message on this Handler, including a
            // startTimer that has not run yet.
            handler.removeCallbacksAndMessages(null);
        }
        if (executor != null && !executor.isShutdown()) {
            // shutdown does not interrupt a refresh already running.
            executor.shutdown();
            executor = null;
            BradburyLogger.logDebug(TAG, " mTimer stopped ");
        }
        if (scheduledTask != null) {
            // cancel(false) lets a running refresh finish instead of interrupting it.
            scheduledTask.cancel(false);
            scheduledTask = null;
            BradburyLogger.logDebug(TAG, " mFutureTask cancel ");
        }
    }

    private Observable<Boolean> loadUserInfo() {
        return Observable.just(repository)
                .map(new rx.functions.Func1<UserRepository, Boolean>() {
                    @Override
                    public Boolean call(UserRepository userRepository) {
                        // When no time zone is stored, formatOffset keeps its previous value.
                        LocalTimeZone timeZone = AppPreferences.getTimeZone(context);
                        if (timeZone != null) {
                            formatOffset = timeZone.getFormatOffset();
                        }
                        userInfo = userRepository.getUserInfo();
                        // The result is always true and StatisticsSubscriber ignores it; the data
                        // travels through the fields instead.
                        return true;
                    }
                });
    }

    public boolean isSending() {
        return executor != null && scheduledTask != null;
    }

    //endregion

    private final class StatisticsSubscriber extends CrashReportingSubscriber<Boolean> {

        @Override
        public void onNext(Boolean aBoolean) {
            // ignore result
        }
    }
}
