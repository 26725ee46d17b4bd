/*
 * Receives SDK errors through onError and raw player errors through onPlayerError.
 */
package ru.valvonex.sdk;

import ru.valvonex.framework.media.PlayerError;

public interface IviPlayerErrorListener {
    void onError(IviPlayerError error);

    void onPlayerError(PlayerError error);
}
