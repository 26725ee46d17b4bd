package ru.valvonex.framework.model;

import android.os.AsyncTask;
import android.support.annotation.MainThread;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.WorkerThread;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;

import ru.valvonex.framework.model.value.RetrierErrorDetails;
import ru.valvonex.framework.utils.L;

/**
 * Класс, позволяющий обрабатывать что-либо в несколько попыток
 * с обработкой ошибок и результата
 * !Код выполняется во вторичном потоке, нельзя обновлять UI!
 */
public abstract class Retrier<Result, ErrorCode, ErrorCntnr extends Retrier.ErrorContainer<ErrorCode>> {
    /**
     * With this default, doTrying runs at most twice per start().
     */
    private static final int DEFAULT_RETRY_ATTEMPTS = 2;

    /**
     * Shared by every startAsync call. A cached pool creates threads on demand, so retriers do not
     * queue behind each other.
     */
    private static final ExecutorService RETRIER_WORKER = Executors.newCachedThreadPool(new NamedThreadFactory("retrier worker"));

    private int mMaxAttempts = DEFAULT_RETRY_ATTEMPTS;
    private long mFirstAttemptDelay;
    private long mNextAttemptsDelay = 0;

    /**
     * These fields are written on the worker thread and read through the getters or set by
     * stopTrying from other threads, hence volatile.
     */
    private volatile int mCurrentAttempt;
    private volatile boolean mIsStopped;
    private volatile boolean mIsContinue;
    private volatile boolean mIsSuccessful = false;
    private volatile Result mResult = null;
    private final ErrorCntnr mErrorContainer;

    /**
     * Allows one background run per instance at a time. It is reset when that run ends.
     */
    private final AtomicBoolean mIsAsyncTaskCalled = new AtomicBoolean(false);

    private OnResultListener<Result> mOnResultListener;
    private OnErrorListener<ErrorCntnr> mOnErrorListener;
    private OnFinishListener<Retrier<Result, ErrorCode, ErrorCntnr>> mOnFinishListener;

    protected abstract RetrierErrorDetails getErrorDetails(Exception e);

    public interface ErrorContainer<ErrorCode> {
        ErrorCode noErrorCode();

        ErrorCode unknownErrorCode();

        boolean hasError();
        ErrorCode getErrorCode();
        String getMessage();

        void setNoError();
        void setUnknownError(String message);
        void setError(ErrorCode error);
    }

    public static abstract class BaseErrorContainer<ErrorCode> implements ErrorContainer<ErrorCode> {
        /**
         * This initializer calls the abstract noErrorCode() during construction, so
         * implementations must not depend on their own instance fields.
         */
        protected ErrorCode mError = noErrorCode();
        protected String mMessage;

        protected BaseErrorContainer() {
        }

        protected BaseErrorContainer(final String message) {
            mMessage = message;
        }

        @Override
        public boolean hasError() {
            // A null code also counts as no error.
            return mError != null && mError != noErrorCode();
        }

        @Override
        public ErrorCode getErrorCode() {
            return mError;
        }

        @Override
        public String getMessage() {
            return mMessage;
        }

        @Override
        public void setNoError() {
            mError = noErrorCode();
            mMessage = null;
        }

        @Override
        public void setUnknownError(String message) {
            mError = unknownErrorCode();
            mMessage = message;
        }

        @Override
        public void setError(ErrorCode error) {
            mError = error;
            mMessage = null;
        }
    }

    public interface OnResultListener<Result> {
        /**
         * Этот метод может быть переопределен, если надо обработать результат во вторичном потоке
         */
        @WorkerThread
        void onResult(@NonNull Result result);
    }

    public interface OnErrorListener<ErrorCntnr> {
        /**
         * Этот метод может быть переопределен, если надо обработать ошибку во вторичном потоке
         */
        @WorkerThread
        void onError(@NonNull ErrorCntnr errorContainer);
    }

    public interface OnPostExecuteResultListener<Result, ErrorCntnr> {
        /**
         * Этот метод может быть переопределен, чтобы использовать результат в UI потоке
         */
        @MainThread
        void onPostExecute(Result result, ErrorCntnr errorContainer);
    }

    public interface OnPostExecuteListener<Result, ErrorCntnr> {
        /**
         * Этот метод может быть переопределен, чтобы использовать результат в UI потоке
         */
        @MainThread
        void onResult(@NonNull Result result);

        /**
         * Этот метод может быть переопределен, чтобы использовать результат в UI потоке
         */
        @MainThread
        void onError(@NonNull ErrorCntnr errorContainer);
    }

    public interface OnFinishListener<R extends Retrier<?, ?, ?>> {
        /**
         * Этот метод может быть переопределен, если надо действие по завершению работы во вторичном потоке
         */
        @WorkerThread
        void onFinish(R retrier);
    }

    /**
     * Создает контейнер для ошибки
     */
    protected abstract ErrorCntnr createErrorContainer();

    /**
     * Основной метод, выполняющий нужное действие
     * Обработка ошибки требуется для принятия решения о последующей итерации
     * Во время итерации не стоит вносить серьезные изменения в объекты: иначе возможет
     * некорректная работа последующих итераций, так как будет использовано состояние *на момент конца последней итерации*
     */
    @Nullable
    protected abstract Result doTrying(@NonNull ErrorCntnr errorContainer) throws Exception;

    public Retrier() {
        // createErrorContainer() runs inside the base constructor, before any subclass fields are
        // assigned.
        mErrorContainer = createErrorContainer();
    }

    /**
     * With maxAttempts of 0 or below, no attempt runs. The error listener then receives a
     * container that still reports no error.
     */
    public Retrier(int maxAttempts) {
        mMaxAttempts = maxAttempts;
        mErrorContainer = createErrorContainer();
    }

    public Retrier(int maxAttempts, long firstAttemptDelay, long nextAttemptsDelay) {
        this(maxAttempts);
        mFirstAttemptDelay = firstAttemptDelay;
        mNextAttemptsDelay = nextAttemptsDelay;
    }

    public Retrier<Result, ErrorCode, ErrorCntnr> setOnResultListener(OnResultListener<Result> listener) {
        mOnResultListener = listener;
        return this;
    }

    public Retrier<Result, ErrorCode, ErrorCntnr> setOnErrorListener(OnErrorListener<ErrorCntnr> listener) {
        mOnErrorListener = listener;
        return this;
    }

    public Retrier<Result, ErrorCode, ErrorCntnr> setOnFinishListener(OnFinishListener<? extends Retrier<Result, ErrorCode, ErrorCntnr>> listener) {
        // Unchecked cast: the listener must accept this retrier's concrete type.
        mOnFinishListener = (OnFinishListener<Retrier<Result, ErrorCode, ErrorCntnr>>) listener;
        return this;
    }

    /**
     * Запуск попыток! Сам метод блокируется (не выполняется асинхронно)
     * @return Возвращает результат последней (успешной) попытки
     */
    @Nullable
    public Result start() {
        mIsSuccessful = false;
        mResult = null;
        // This pause runs once, before the first attempt. If it is interrupted, only the error
        // listener is called; the finish listener is skipped and null is returned.
        if (mFirstAttemptDelay > 0) {
            try {
                Thread.sleep(mFirstAttemptDelay);
            } catch (InterruptedException e) {
                L.e(e);
                mErrorContainer.setUnknownError(e.getMessage());
                if (mOnErrorListener != null) {
                    mOnErrorListener.onError(mErrorContainer);
                }
                return null;
            }
        }

        // mIsStopped is checked only between attempts, not during doTrying.
        for (int i = 0; i < mMaxAttempts && !mIsStopped; i++) {
            mCurrentAttempt = i;
            // Reset on every pass, so the container describes only the latest attempt.
            mErrorContainer.setNoError();
            try {
                // A null result or Boolean.FALSE counts as failure, yet mResult still keeps that
                // value.
                mResult = doTrying(mErrorContainer);
                //Если результат - Boolean.FALSE, то считаем, что неудача
                mIsSuccessful = mResult != null && (!(mResult instanceof Boolean) || Boolean.TRUE == mResult);
            } catch (Exception e) {
                L.e(e);
                // A throwing attempt leaves mResult and mIsSuccessful as the previous attempt set
                // them.
                final RetrierErrorDetails errorDetails = getErrorDetails(e);
                // A known error records its code and may stop the loop at once. An unknown error
                // records only the message, and trying continues.
                if (errorDetails != null && errorDetails.IsKnownError) {
                    mErrorContainer.setError((ErrorCode)errorDetails.ErrorCode);
                    if (errorDetails.BreakIsNeeded) {
                        break;
                    }
                } else {
                    mErrorContainer.setUnknownError(e.getMessage());
                }
            }
            // Success ends the loop unless continueTrying() was called during this attempt. For
            // example, with 3 attempts and continueTrying() called every time, doTrying runs 3
            // times and the last result wins.
            if (mIsStopped || (mIsSuccessful && !mIsContinue)) {
                break;
            }
            // The continue request applies to a single attempt, so it must be renewed on each one.
            mIsContinue = false;
            // No pause follows the last attempt. For example, 3 attempts with a 500 ms delay sleep
            // at most twice, 1000 ms in total.
            if (mNextAttemptsDelay > 0 && i < mMaxAttempts-1) {
                try {
                    Thread.sleep(mNextAttemptsDelay);
                } catch (InterruptedException e) {
                    L.e(e);
                    mErrorContainer.setUnknownError(e.getMessage());
                    // If a success was kept through continueTrying, it still reaches the result
                    // listener even though an error is recorded here.
                    break;
                }
            }
        }

        // Exactly one of these listeners runs, on the thread that called start(). The finish
        // listener follows.
        if (mIsSuccessful) {
            if (mOnResultListener != null) {
                mOnResultListener.onResult(mResult);
            }
        } else {
            if (mOnErrorListener != null) {
                mOnErrorListener.onError(mErrorContainer);
            }
        }

        if (mOnFinishListener != null) {
            mOnFinishListener.onFinish(this);
        }
        // Returned even on failure, for example Boolean.FALSE or a value left by an earlier
        // attempt.
        return mResult;
    }

    private boolean startAsync(@Nullable final OnPostExecuteListener<Result, ErrorCntnr> postExecuteListener,
                               @Nullable final OnPostExecuteResultListener<Result, ErrorCntnr> postExecuteResultListener) {
        // A second call while a run is in progress returns false and does nothing.
        if (mIsAsyncTaskCalled.compareAndSet(false, true)) {
            new AsyncTask<Void, Void, Void>() {
                @Override
                protected Void doInBackground(Void... params) {
                    start();
                    return null;
                }

                @Override
                protected void onPostExecute(Void aVoid) {
                    // Runs on the main thread, after the worker-thread listeners inside start()
                    // have finished.
                    if (postExecuteListener != null) {
                        if (mIsSuccessful) {
                            postExecuteListener.onResult(mResult);
                        } else {
                            postExecuteListener.onError(mErrorContainer);
                        }
                    }
                    if (postExecuteResultListener != null) {
                        postExecuteResultListener.onPostExecute(mResult, mErrorContainer);
                    }
                    // This is cleared only after the callbacks above, so startAsync called from
                    // inside them returns false.
                    mIsAsyncTaskCalled.set(false);
                }
            }.executeOnExecutor(RETRIER_WORKER);
            return true;
        } else {
            return false;
        }
    }

    /**
     * Shares the guard with startAsync but delivers no main-thread callbacks.
     */
    public boolean startInThread() {
        if (mIsAsyncTaskCalled.compareAndSet(false, true)) {
            final Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    start();
                    mIsAsyncTaskCalled.set(false);
                }
            }, "retrier");
            // A daemon thread does not keep the process alive.
            thread.setDaemon(true);
            thread.start();
            return true;
        } else {
            return false;
        }
    }

    /**
     * Запуск попыток, не блокирующий поток. Метод можно вызывать из UI потока
     * Попытки выполняются в отдельном потоке, однако результат возвращается в UI потоке
     * @param postExecuteResultListener слушатель, вызываемый после завершения попыток
     * @return true, если попытки начались, иначе (если попытки уже идут) false
     */
    public boolean startAsync(OnPostExecuteResultListener<Result, ErrorCntnr> postExecuteResultListener) {
        return startAsync(null, postExecuteResultListener);
    }

    /**
     * Запуск попыток, не блокирующий поток. Метод можно вызывать из UI потока
     * Попытки выполняются в отдельном потоке, оба обратных вызова результата (слушатели) происходят в UI потоке
     * @param postExecuteListener  слушатель результата, вызываемый после завершения попыток
     * @return true, если попытки начались, иначе (если попытки уже идут) false
     */
    public boolean startAsync(OnPostExecuteListener<Result, ErrorCntnr> postExecuteListener) {
        return startAsync(postExecuteListener, null);
    }

    /**
     * Запуск попыток, не блокирующий поток. Метод можно вызывать из UI потока
     * Попытки выполняются в отдельном потоке, однако результат нигде не возвращается
     * @return true, если попытки начались, иначе (если попытки уже идут) false
     */
    public boolean startAsync() {
        return startAsync(null, null);
    }

    public void stopTrying() {
        // The flag is never cleared, so any later start() on this instance runs no attempts. A
        // running doTrying or pause is not interrupted.
        mIsStopped = true;
    }

    public void continueTrying() {
        // This only matters when called during the current attempt, because the loop clears it
        // after each pass.
        mIsContinue = true;
    }

    /**
     * Zero-based.
     */
    public int getCurrentAttempt() {
        return mCurrentAttempt;
    }

    public boolean isSuccessful() {
        return mIsSuccessful;
    }

    @Nullable
    public Result getResult() {
        return mResult;
    }

    public ErrorCntnr getErrorContainer() {
        return mErrorContainer;
    }
}
