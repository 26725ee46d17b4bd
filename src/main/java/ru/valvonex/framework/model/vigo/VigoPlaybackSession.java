package ru.valvonex.framework.model.vigo;

/**
 * One playback as VIGO sees it.
 */
public interface VigoPlaybackSession {
    void stop();
}
