/*
 * Sends each reported exception to every registered handler in turn. The convenience overloads
 * first turn a message and content info into a parameter bundle. A lazily created process-wide
 * instance registers CrashlyticsExceptionHandler and GrootExceptionHandler in its constructor.
 * Handlers are keyed by runtime class, so one handler per class is kept, and they run in
 * registration order because the map is a LinkedHashMap.
 */
package ru.valvonex.framework.model.exception;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import java.util.LinkedHashMap;
import java.util.Map;

import ru.valvonex.framework.model.value.ShortContentInfo;
import ru.valvonex.framework.utils.CrashlyticsExceptionHandler;
import ru.valvonex.framework.utils.GrootExceptionHandler;

public class ExceptionManager implements ExceptionHandler {

    /**
     * Keys of the parameter bundle, which BaseExceptionHandler.prepareDetails reads back.
     */
    public final static String MESSAGE = "message";
    public final static String DETAIL_MESSAGE = "detail_message";
    public final static String CONTENT_ID = "content_id";
    public final static String IS_VIDEO = "is_video";

    /**
     * volatile so the double-checked locking in getInstance hands other threads a fully
     * constructed instance.
     */
    private static volatile ExceptionManager sInstance;
    private static final Object sLock = new Object();

    /**
     * Registering a second handler of the same class replaces the first, and the replacement keeps
     * the first one's place in iteration order, since re-putting an existing LinkedHashMap key
     * does not move it.
     */
    private final Map<Class<?>, ExceptionHandler> mHandlers = new LinkedHashMap<>();

    /**
     * The two default handlers are registered first, so they run before any handler added later.
     */
    protected ExceptionManager() {
        registerHandler(new CrashlyticsExceptionHandler());
        registerHandler(new GrootExceptionHandler());
    }

    /**
     * The outer check avoids locking once the instance exists. The inner check stops two threads
     * that both saw null from each creating an instance.
     */
    public static ExceptionManager getInstance() {
        if (sInstance == null) {
            synchronized (sLock) {
                if (sInstance == null) {
                    sInstance = new ExceptionManager();
                }
            }
        }
        return sInstance;
    }

    public void registerHandler(ExceptionHandler handler) {
        if (handler != null) {
            mHandlers.put(handler.getClass(), handler);
        }
    }

    /**
     * Removes whatever handler is registered under the same class, which need not be this very
     * instance.
     */
    public void unregisterHandler(ExceptionHandler handler) {
        if (handler != null) {
            mHandlers.remove(handler.getClass());
        }
    }

    public void unregisterHandler(Class<ExceptionHandler> clazz) {
        mHandlers.remove(clazz);
    }

    /**
     * Handlers are called one after another on the caller's thread, with no catch, so an exception
     * thrown by one handler stops the handlers after it from running.
     */
    @Override
    public void handleException(@NonNull Throwable exception, int handlePriority, int playbackTime,
                                @Nullable Bundle params) {
        for (Map.Entry<Class<?>, ExceptionHandler> entry : mHandlers.entrySet()) {
            entry.getValue().handleException(exception, handlePriority, playbackTime, params);
        }
    }

    public void handleException(Throwable exception, int handlePriority, int playbackTime) {
        // The cast selects the Bundle overload; a bare null would be ambiguous with the String
        // overload.
        handleException(exception, handlePriority, playbackTime, (Bundle) null);
    }

    public void handleException(Throwable exception, int handlePriority, int playbackTime, String message) {
        handleException(exception, handlePriority, playbackTime, buildContentInfoParams(message, null));
    }

    public void handleException(Throwable exception, int handlePriority, int playbackTime, String message,
                                ShortContentInfo shortContentInfo) {
        handleException(exception, handlePriority, playbackTime,
                buildContentInfoParams(message, shortContentInfo));
    }

    /**
     * MESSAGE always holds a fixed default text, and the caller's text goes under DETAIL_MESSAGE
     * only if non-empty. Content keys are set only when content info is given; e.g. id 42 and
     * isVideo false give content_id=42 and is_video=false.
     */
    private static Bundle buildContentInfoParams(String message, ShortContentInfo shortContentInfo) {
        final Bundle bundle = new Bundle();
        bundle.putString(MESSAGE, "Player default message");
        if (!TextUtils.isEmpty(message)) {
            bundle.putString(DETAIL_MESSAGE, message);
        }
        if (shortContentInfo != null) {
            bundle.putInt(CONTENT_ID, shortContentInfo.id);
            bundle.putBoolean(IS_VIDEO, shortContentInfo.isVideo);
        }
        return bundle;
    }

}
