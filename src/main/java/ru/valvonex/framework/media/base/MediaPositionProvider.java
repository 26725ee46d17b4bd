package ru.valvonex.framework.media.base;

public interface MediaPositionProvider {
    /**
     * Position in milliseconds.
     */
    int getCurrentPosition();
}
