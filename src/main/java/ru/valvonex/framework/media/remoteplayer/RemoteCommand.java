package ru.valvonex.framework.media.remoteplayer;

import com.connectsdk.service.capability.listeners.ResponseListener;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import junit.framework.Assert;

/**
 * Класс Remote Command представляет из себя обёртку для ResponseListener,
 * код которого достаточно постоянен. Для того, чтобы в место создания и запихивания
 * в очередь ResponseListener конcтрукции обёрнутые через RemoteCommand
 * необходимо создать объект класса RemoteCommand, стандартный ResponseListener
 * превратить в метод из класса RemoteCommand, который внутри отличается лишь
 * вызовом метода commandМ предоставляющего правильные параметра
 *
 * @param <T> тип получаемого значения
 * @param <L> тип ResponseListener, получаемого от listenerFactory
 */
abstract class RemoteCommand<T, L extends ResponseListener<T>>
        implements ResponseListenerFactory.ErrorHandler, ResponseListenerFactory.ValueHandler<T> {

    /**
     * Timeouts are in milliseconds: 10 s for simple commands, 60 s for launch and seek.
     */
    static final long COMMON_TIMEOUT = 10000L;
    static final long LAUNCH_TIMEOUT = 60000L;
    static final long SEEK_TIMEOUT = 60000L;

    /**
     * The same object serves as both error and value handler of the listener. The latch is null
     * when the caller does not wait.
     */
    private void exec(final CountDownLatch countDownLatch) {
        final ResponseListenerFactory<T, L> listenerFactory = getListenerFactory();
        Assert.assertNotNull(listenerFactory);
        command(listenerFactory.makeListener(countDownLatch, this, this));
    }

    void async() {
        exec(null);
    }

    /**
     * Returns after the latch opens or after timeout ms, whichever comes first. An interrupt also
     * returns, with the thread's interrupt flag set again.
     */
    void asyncAwait(final long timeout) {
        final CountDownLatch countDownLatch = new CountDownLatch(1);
        exec(countDownLatch);
        try {
            countDownLatch.await(timeout, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    protected abstract ResponseListenerFactory<T, L> getListenerFactory();

    protected abstract void command(L response);

}
