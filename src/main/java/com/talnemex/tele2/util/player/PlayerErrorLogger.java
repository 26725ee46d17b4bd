/*
 * Receives errors from the player library through both of its error callbacks. Each one is turned
 * into a one-line description, written to the error log and sent to the crash reporter wrapped in
 * a PlayerException.
 */
package com.talnemex.tele2.util.player;

import com.talnemex.tele2.util.BradburyLogger;
import com.talnemex.tele2.util.crashlytics.CrashReporter;

import ru.valvonex.framework.media.PlayerError;
import ru.valvonex.sdk.IviPlayerError;
import ru.valvonex.sdk.IviPlayerErrorListener;

public class PlayerErrorLogger implements IviPlayerErrorListener {
    private static final String logTag = BradburyLogger.makeLogTag(PlayerErrorLogger.class);

    @Override
    public void onError(IviPlayerError error) {
        // Builds text such as "IviPlayerError (type=...; code=...; message=..." from the error's
        // public fields.
        String errorDescription = "IviPlayerError (type=" + error.Type.name() + "; code="
                + error.Code + "; message=" + error.Message;
        BradburyLogger.logError(logTag, errorDescription);
        CrashReporter.logException(new PlayerException(errorDescription));
    }

    @Override
    public void onPlayerError(PlayerError error) {
        // Uses the error's runtime class name, so each subclass shows up under its own name.
        String errorDescription = error.getClass().getSimpleName() + " (" + error.toString() + ")";
        BradburyLogger.logError(logTag, errorDescription);
        CrashReporter.logException(new PlayerException(errorDescription));
    }
}
