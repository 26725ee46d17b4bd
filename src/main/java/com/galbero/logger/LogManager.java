/*
 * Public entry point that builds the logging pipeline and forwards calls to it. The constructor
 * creates a disabled Logcat logger for internal diagnostics, an AsyncLogger writing to the
 * database on a retrying Logger thread, a LogUploader fed executors by UploaderProvider, a
 * ForegroundTracker registered on the Application, and a CrashHandler chained before the previous
 * default handler. Log calls from any thread go to the AsyncLogger, while start and stop control
 * uploads from the main thread. The from method finds the instance through an Application that
 * implements Factory.
 */
package com.galbero.logger;

import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.AnyThread;
import android.support.annotation.IntRange;
import android.support.annotation.MainThread;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.galbero.logger.retry.RetryingExecutor;
import com.galbero.logger.retry.TaskExecutor;

import java.util.List;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

public class LogManager implements Logger
{
    /**
     * Fallback unit, paired with the default interval of 2, used when start gets a non-positive
     * interval.
     */
    private static final TimeUnit defaultUnit = TimeUnit.MINUTES;

    @NonNull
    private final AsyncLogger writer;

    @NonNull
    private final LogUploader  uploader;

    @NonNull
    private final ForegroundTracker foregroundTracker;

    @NonNull
    final LogcatLogger logger;

    private boolean started = false;

    @NonNull
    private String url = "";

    /**
     * Last interval handed to the uploader; url, interval, unit and started are compared in start
     * to skip redundant restarts.
     */
    @IntRange(from = -1)
    private long interval = 2;

    @NonNull
    private TimeUnit unit = defaultUnit;

    @NonNull
    public static LogManager from(@NonNull Context context)
    {
        // Resolves to the application context, so any Activity or Service context works as input;
        // an application that is not a Factory causes an IllegalStateException.
        context = context.getApplicationContext();
        if (context instanceof Factory) {
            return ((Factory) context).get();
        } else {
            throw new IllegalStateException("Make sure that your application implements BradburyLogManager.Factory interface");
        }
    }

    public LogManager(
            @NonNull Application application,
            @NonNull List<okhttp3.Interceptor> interceptors,
            @NonNull List<okhttp3.Interceptor> networkInterceptors
    ) {
        logger = new LogcatLogger();
        // Internal diagnostics from the library's own components stay silent unless this is
        // enabled.
        logger.setEnabled(false);
        LogDatabaseHelper database = new LogDatabaseHelper(application);

        final ThreadFactory loggerThreadFactory = RetryingExecutor.createThreadFactory("Logger");
        final RetryingExecutor loggerExecutor = new RetryingExecutor(loggerThreadFactory, logger);

        writer = new AsyncLogger(application, loggerExecutor, database, logger);

        final Provider<TaskExecutor> uploaderProvider = UploaderProvider.create(this);
        final StatsApi statsApi = StatsApiFactory.createStatsApi(interceptors, networkInterceptors);

        uploader = new LogUploader(uploaderProvider, database, statsApi, logger);
        foregroundTracker = new ForegroundTracker(logger);
        application.registerActivityLifecycleCallbacks(foregroundTracker);

        Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
        // The existing default handler is captured first so that CrashHandler can forward to it
        // after logging.
        Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(this, handler));
    }

    @MainThread
    public void addLifecycleListener(@NonNull LifecycleListener listener)
    {
        foregroundTracker.addListener(listener);
    }

    @MainThread
    public void removeLifecycleListener(@NonNull LifecycleListener listener)
    {
        foregroundTracker.removeListener(listener);
    }

    @MainThread
    public void setExtras(@Nullable Bundle extras)
    {
        writer.setExtras(extras);
    }

    @MainThread
    public void start(@NonNull String url, @IntRange(from = -1) long interval, @NonNull TimeUnit unit)
    {
        // Non-positive intervals fall back to 2 minutes, so start(url, 0, SECONDS) behaves like
        // start(url, 2, MINUTES).
        if (interval <= 0) {
            interval = 2;
            unit = defaultUnit;
        }

        boolean different = !started;
        different |= !TextUtils.equals(this.url, url);
        different |= this.interval != interval;
        different |= this.unit != unit;
        // Only a first start or a changed url, interval or unit restarts the uploader; calling
        // start again with the same values does nothing.
        if (different) {
            logger.debug(getClass().getSimpleName(), "Start (url='" + url + "', interval=" + interval + ", unit=" + unit + ")");

            // stop must run before start, because LogUploader.start throws if an executor or an
            // initial send is still held.
            uploader.stop();
            uploader.start(url, interval, unit);

            this.url = url;
            this.interval = interval;
            this.unit = unit;
            started = true;
        }
    }

    @MainThread
    public void stop()
    {
        // Repeated stop calls are no-ops, and a start after stop always restarts because started
        // is then false.
        if (started) {
            logger.debug(getClass().getSimpleName(), "Stop");

            uploader.stop();
            started = false;
        }
    }

    @Override
    @AnyThread
    public void debug(@Nullable String who, @NonNull String message)
    {
        writer.debug(who, message);
    }

    @Override
    @AnyThread
    public void info(@Nullable String who, @NonNull String message)
    {
        writer.info(who, message);
    }

    @Override
    @AnyThread
    public void error(@Nullable String who, @NonNull String message)
    {
        writer.error(who, message);
    }

    @Override
    @AnyThread
    public void exception(@Nullable String who, @NonNull Throwable exception)
    {
        writer.exception(who, exception);
    }

    @Override
    @AnyThread
    public void errorWithException(@Nullable String who, @NonNull String message, @NonNull Throwable exception)
    {
        writer.errorWithException(who, message, exception);
    }

    @AnyThread
    void logCrash(Thread thread, Throwable throwable)
    {
        // The crashing thread's name stands in as the log source.
        writer.logWarning(thread.getName(), throwable);
    }

    public interface Factory
    {
        @NonNull
        LogManager get();
    }
}
