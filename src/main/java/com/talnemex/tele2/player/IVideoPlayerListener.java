package com.talnemex.tele2.player;

/**
 * Интерфейс для отслеживания состояния плеера
 */

public interface IVideoPlayerListener {
    /**
     * LivePlayer calls this on the main thread, after the new state is already stored.
     */
    void onStateChanged(final int state);
}
