/*
 * Player errors for this package, each carrying an ExoPlayerErrorType. The three types are created
 * and passed to registerErrorType when the class initializes, and each constant holds the value
 * that call returns.
 */
package ru.valvonex.framework.media.exoplayer;

import ru.valvonex.framework.media.PlayerError;

public class ExoPlayerError extends PlayerError {

    public static final ExoPlayerErrorType TYPE_UNSUPPORTED_CONTENT_FORMAT = registerErrorType(new ExoPlayerErrorType("ANDROID_UNSUPPORTED_CONTENT_FORMAT_ERROR"));
    public static final ExoPlayerErrorType TYPE_VIDEO_STREAM_NOT_FOUND = registerErrorType(new ExoPlayerErrorType("ANDROID_VIDEO_STREAM_NOT_FOUND_ERROR"));
    public static final ExoPlayerErrorType TYPE_AUDIO_STREAM_NOT_FOUND = registerErrorType(new ExoPlayerErrorType("ANDROID_AUDIO_STREAM_NOT_FOUND_ERROR"));

    ExoPlayerError(final ExoPlayerErrorType errorType) {
        super(errorType);
    }

    /**
     * Its protected constructor limits creating new types to this package and to subclasses.
     */
    public static class ExoPlayerErrorType extends PlayerError.ErrorType {
        protected ExoPlayerErrorType(String name) {
            super(name);
        }
    }
}
