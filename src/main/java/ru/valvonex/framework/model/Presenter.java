package ru.valvonex.framework.model;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

/**
 * Sends view messages to every subscribed callback and model messages to every model layer. Each
 * layer gets its own HandlerThread.
 */
public final class Presenter {

    public static final String TAG = Presenter.class.getSimpleName();

    public static class LayerStatus {
        // состояние слоев модели. пока не используется
    }

    public interface ModelLayerInterface extends Handler.Callback {
        // Интерфейс слоя модели
        /**
         * В данном методе необходимо инициализировать данный слой модели
         */
        void init(Context context);

        /**
         * Получение слоем модели текущего статуса.
         */
        LayerStatus getStatus();
    }

    private static volatile Presenter sInstance;

    /**
     * getInst returns null until this has been called.
     */
    public static void initInstance(Context context, ModelLayerInterface[] modelLayers) {
        sInstance = new Presenter(context, modelLayers);
    }

    public static Presenter getInst() {
        return sInstance;
    }

    private final Context mContext;

    private final Map<Handler.Callback, Handler> mViewHandlers;
    private final Handler[] mModelHandlers;

    public Context getApplicationContext() {
        return mContext;
    }

    private Presenter(Context context, ModelLayerInterface[] modelLayers) {
        mContext = context;

        mViewHandlers = new HashMap<>();
        mModelHandlers = new Handler[modelLayers.length];

        for (int i = 0; i < mModelHandlers.length; i++) {
            final Handler.Callback modelLayer = modelLayers[i];
            // Each layer has its own thread named after its class. Layers run concurrently, but
            // each one handles its own messages in order.
            final HandlerThread handlerThread = new HandlerThread(modelLayer.getClass().getName());
            handlerThread.start();
            mModelHandlers[i] = new Handler(handlerThread.getLooper(), modelLayer);
        }
    }
    /**
     * Подписка на события от любого слоя Model
     */
    public final void subscribe(Handler.Callback handler) {
        // new Handler(callback) binds to the calling thread's Looper. subscribe must be called on
        // a thread with a Looper, and messages arrive on that thread.
        final Handler viewHandler = new Handler(handler);
        synchronized (mViewHandlers) {
            // Entries are keyed by callback, so subscribing twice replaces the handler and the
            // callback still gets each message once.
            mViewHandlers.put(handler, viewHandler);
        }
    }
    /**
     * Отписка от событий
     */
    public final void unsubscribe(Handler.Callback handler) {
        synchronized (mViewHandlers) {
            mViewHandlers.remove(handler);
        }
    }

    /**
     * Отправить сообщение во все View
     */
    public final void sendViewMessage(int msgId) {
        sendViewMessage(msgId, 0, 0, null, null);
    }

    /**
     * Отправить сообщение во все View с параметрами
     */
    public final void sendViewMessage(int msgId, Object param1) {
        sendViewMessage(msgId, 0, 0, param1, null);
    }

    public final void sendViewMessage(int msgId, int param2, int param3, Object param1) {
        sendViewMessage(msgId, param2, param3, param1, null);
    }

    /**
     * param2 and param3 become Message.arg1 and arg2, and param1 becomes obj.
     */
    public final void sendViewMessage(int msgId, int param2, int param3, Object param1, Bundle data) {
        final Handler[] handlers;
        // Handlers are copied under the lock and sent to outside it. A callback may subscribe or
        // unsubscribe meanwhile, and one removed after the copy can still get this message.
        synchronized (mViewHandlers) {
            final Collection<Handler> values = mViewHandlers.values();
            handlers = values.toArray(new Handler[values.size()]);
        }
        for (Handler handler : handlers) {
            sendMessageToTarget(handler, msgId, param2, param3, param1, data);
        }
    }

    /**
     * Отправить сообщение во все модельные слои
     */
    public final void sendModelMessage(int msgId) {
        sendModelMessage(msgId, 0, 0, null, null);
    }

    /**
     * Отправить сообщение во все модельные слои с параметрами
     */
    public final void sendModelMessage(int msgId, Object param1) {
        sendModelMessage(msgId, 0, 0, param1, null);
    }

    public final void sendModelMessage(int msgId, int param2, int param3, Object param1) {
        sendModelMessage(msgId, param2, param3, param1, null);
    }

    public final void sendModelMessage(int msgId, int param2, int param3, Object param1, Bundle data) {
        // No lock is needed here because the model handler array is fixed at construction.
        for (Handler handler : mModelHandlers) {
            sendMessageToTarget(handler, msgId, param2, param3, param1, data);
        }
    }

    /**
     * Отправить сообщение handler
     *
     * @param handler Кому отправить
     * @param msgId   Код сообщения
     * @param param1  первый произвольный параметр
     * @param param2  второй произвольный параметр
     * @param obj     третий произвольный параметр - должен быть представлен объектом
     * @param data    Bundle с дополнительными данными
     */
    private static void sendMessageToTarget(Handler handler, int msgId, int param1, int param2, Object obj, Bundle data) {
        final Message msg = Message.obtain(handler, msgId, param1, param2, obj);
        msg.setData(data);
        msg.sendToTarget();
    }

    /**
     * Освобождение ресурсов (остановка handlers и т.д.)
     */
    public final void dispose() {
        // Quits only the model loopers, which drops their pending messages. View handlers are not
        // touched.
        for (final Handler handler : mModelHandlers) {
            handler.getLooper().quit();
        }
    }
}
