/*
 * Sends stored log entries to a server in two phases. start submits an UploadRunnable with a
 * backoff schedule and an always-retry policy. Once that first upload succeeds, the runnable posts
 * its UploadConfig to a main-looper handler, which calls schedule to clear sendFuture and start a
 * repeating SafeUploadRunnable every period. Each upload prunes entries older than a day, sends
 * the rest as one text body and deletes them only after a successful response. stop cancels both
 * futures, drops any pending schedule message and shuts down the executor, so start can be called
 * again.
 */
package com.galbero.logger;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.AnyThread;
import android.support.annotation.MainThread;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.WorkerThread;

import com.galbero.logger.retry.AlwaysRetryPolicy;
import com.galbero.logger.retry.BackoffSchedule;
import com.galbero.logger.retry.TaskExecutor;

import java.io.IOException;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Периодически выгружает логи из хранилища на сервер:
 * 1. Удаляет записи старше одного дня.
 * 2. Отправляет оставшиеся записи.
 * 3. Удаляет отправленные записи.
 */
class LogUploader
{
    /**
     * Retention window: entries older than now minus 24 hours are deleted before each send,
     * whether they were sent or not.
     */
    private static final long uploadPeriodMillis = TimeUnit.DAYS.toMillis(1);

    // Failures handling
    // - Если не удалось отправить данные, то оставляем их в БД и повторяем
    //   отправку.

    @NonNull
    private final Provider<TaskExecutor> executorProvider;

    @NonNull
    final Logger logger;

    @NonNull
    private final LogStore store;

    @NonNull
    private final StatsApi  api;

    @NonNull
    private final Handler handler;

    @Nullable
    private TaskExecutor executor;

    @Nullable
    private Future<?> sendFuture;

    @Nullable
    private Future<?> periodicFuture;

    /**
     * Runs on the main looper, so executor, sendFuture and periodicFuture are changed from the
     * main thread here as in start and stop.
     */
    @NonNull
    private final Handler.Callback handlerCallback = new Handler.Callback()
    {
        @Override
        @MainThread
        public boolean handleMessage(Message msg)
        {
            if (msg.what == 1) {
                UploadConfig conf = (UploadConfig) msg.obj;
                schedule(conf);
            }
            return false;
        }
    };

    LogUploader(
            @NonNull Provider<TaskExecutor> executorProvider,
            @NonNull LogStore store,
            @NonNull StatsApi api,
            @NonNull Logger logger
    )
    {
        this.executorProvider = executorProvider;
        this.store = store;
        this.api = api;
        this.logger = logger;
        this.handler = new Handler(Looper.getMainLooper(), handlerCallback);
    }

    @MainThread
    void start(@NonNull String url, long interval, @NonNull TimeUnit unit)
    {
        // Both fields must be null, which holds before the first start or after stop; otherwise an
        // IllegalStateException is thrown.
        if (executor == null && sendFuture == null) {
            executor = executorProvider.get();
            logger.debug(getClass().getSimpleName(), "Create executor");

            UploadConfig conf = new UploadConfig(url, interval, unit);
            Runnable task = createTask(conf);

            BackoffSchedule schedule = new BackoffSchedule();
            AlwaysRetryPolicy policy = new AlwaysRetryPolicy();
            sendFuture = executor.submitWithRetry(task, schedule, policy);
        } else {
            throw new IllegalStateException("Executor is not null");
        }
    }

    @NonNull
    private Runnable createTask(@NonNull UploadConfig conf)
    {
        return UploadRunnable.create(this, conf);
    }

    @WorkerThread
    void upload(@NonNull String url) throws RuntimeException
    {
        // Удаляем записи, старше одного дня
        Date date = new Date(System.currentTimeMillis() - uploadPeriodMillis);
        int deleted = store.deleteOlderThan(date);
        logger.debug(getClass().getSimpleName(), "Deleted " + deleted + " log entries older than " + date);

        logger.debug(getClass().getSimpleName(), "Sending logs...");
        date = new Date();
        // Entries are read after pruning, so the pruned entries are never sent.
        List<LogEntry> entries = store.getEntries(date);
        logger.debug(getClass().getSimpleName(), "Found " + entries.size() + " logs");

        // Если есть, что отпрвлять, то отправляем
        if (!entries.isEmpty()) {
            // Сериализуем
            String lineSeparator = System.getProperty("line.separator");
            StringBuilder contentBuilder = new StringBuilder();
            // Each entry's content is followed by a line separator, so entries A and B give the
            // body A, separator, B, separator.
            for (LogEntry entry : entries) {
                contentBuilder.append(entry.getContent()).append(lineSeparator);
            }

            String content = contentBuilder.toString();
            RequestBody body = RequestBody.create(MediaType.parse("text/plain; charset=utf-8"), content);

            // Отпралвяем
            Call<Void> call = api.sendLogs(url, body);
            try {
                Response<Void> response = call.execute();
                logger.debug(getClass().getSimpleName(), "Send logs response: " + response.code() + " " + response.message());
                // Failures become RuntimeException, so the retrying first send tries again and the
                // entries stay in the store for the next attempt.
                if (!response.isSuccessful()) {
                    throw new RuntimeException("Unable to send logs to server." + response.message());
                }
            } catch (IOException e) {
                throw  new RuntimeException("Unable to send logs to server", e);
            }

            // Удаляем из БД
            int deletedEntries = store.deleteEntries(entries);
            logger.debug(getClass().getSimpleName(), "Deleted " + deletedEntries + " log entries older than " + date +  " that had been sent");
        }
    }

    @AnyThread
    void postTask(@NonNull UploadConfig conf)
    {
        // May be called from a worker thread; the handler moves the scheduling onto the main
        // thread.
        Message msg = handler.obtainMessage(1, conf);
        handler.sendMessage(msg);
    }

    @MainThread
    private void schedule(@NonNull UploadConfig conf)
    {
        // The initial send has finished, so its future is cleared; if stop already ran, executor
        // is null and no periodic task is created.
        sendFuture = null;
        if (executor != null) {
            final long schedulePeriod = conf.period;
            final TimeUnit periodUnit = conf.unit;

            // The initial delay equals the period, so with 2 minutes the first periodic send
            // happens 2 minutes after the initial one succeeded.
            periodicFuture = executor.scheduleRepeating(
                    createUploadTask(conf.url),
                    schedulePeriod,
                    schedulePeriod,
                    periodUnit
            );
        }
    }

    @NonNull
    private Runnable createUploadTask(@NonNull String url)
    {
        return SafeUploadRunnable.create(this, url);
    }

    @MainThread
    void stop()
    {
        // Removing the message stops a success that was posted just before stop from scheduling
        // later work.
        handler.removeMessages(1);
        if (sendFuture != null) {
            sendFuture.cancel(true);
            sendFuture = null;
        }

        if (periodicFuture != null) {
            periodicFuture.cancel(true);
            periodicFuture = null;
        }

        if (executor != null) {
            executor.shutdown();
            executor = null;
        }
    }

    /**
     * Immutable settings for one start: the target url and the upload period with its unit.
     */
    static class UploadConfig
    {
        @NonNull
        final String url;
        final long period;
        @NonNull
        final TimeUnit unit;

        private UploadConfig(@NonNull String url, long period, @NonNull TimeUnit unit)
        {
            this.url = url;
            this.period = period;
            this.unit = unit;
        }
    }
}
