/*
 * Maps the what/extra pair reported by Android's MediaPlayer error callback to shared
 * MediaPlayerError instances. Each instance carries a MediaPlayerErrorType that is passed through
 * registerErrorType when the class is initialised. Fixed constants cover the platform codes, and a
 * static block adds one entry per extra code from the two extra-code enums into a lookup keyed by
 * extra. get() is the entry point: it switches on what, then on extra, and then falls back to the
 * lookup, registering media codec extras the first time they are seen.
 */
package ru.valvonex.framework.media.base;

import android.annotation.SuppressLint;
import android.media.MediaPlayer;
import android.util.SparseArray;

import ru.valvonex.framework.media.PlayerError;

@SuppressLint("InlinedApi")
public class MediaPlayerError extends PlayerError {

    /**
     * Raw codes as reported. For the constant instances they equal the type's What and Extra, but
     * the default branch of get() stores the caller's own values under TYPE_UNKNOWN.
     */
    public final int What;
    public final int Extra;

    protected MediaPlayerError(MediaPlayerErrorType type) {
        // Copies the type's codes, so SERVER_DIED holds what MEDIA_ERROR_SERVER_DIED and extra 0
        // from the two-argument type constructor.
        this(type, type.What, type.Extra);
    }

    protected MediaPlayerError(MediaPlayerErrorType type, int what, int extra) {
        super(type);
        What = what;
        Extra = extra;
    }

    @Override
    protected void toString(StringBuilder sb) {
        super.toString(sb);
        sb.append(", what: ").append(What)
                .append(", extra: ").append(Extra);
    }

    /**
     * Type descriptor that pairs a name with the what/extra codes it stands for; error instances
     * copy these codes when they are built.
     */
    public static class MediaPlayerErrorType extends ErrorType {

        public final int What;
        public final int Extra;

        protected MediaPlayerErrorType(String name, int what, int extra) {
            super(name);
            What = what;
            Extra = extra;
        }

        /**
         * Extra defaults to 0, which matches the case 0 branch in get() that yields UNKNOWN.
         */
        protected MediaPlayerErrorType(String name, int what) {
            this(name, what, 0);
        }
    }

    public static final MediaPlayerErrorType TYPE_UNKNOWN =
            registerErrorType(new MediaPlayerErrorType("ERROR_UNKNOWN", MediaPlayer.MEDIA_ERROR_UNKNOWN));
    public static final MediaPlayerErrorType TYPE_SERVER_DIED =
            registerErrorType(new MediaPlayerErrorType("ERROR_SERVER_DIED", MediaPlayer.MEDIA_ERROR_SERVER_DIED));
    public static final MediaPlayerErrorType TYPE_NOT_VALID_FOR_PROGRESSIVE_PLAYBACK =
            registerErrorType(new MediaPlayerErrorType("ERROR_NOT_VALID_FOR_PROGRESSIVE_PLAYBACK", MediaPlayer.MEDIA_ERROR_NOT_VALID_FOR_PROGRESSIVE_PLAYBACK));

    /**
     * These types all use what MEDIA_ERROR_UNKNOWN and differ only by extra, mirroring how get()
     * nests the extra switch under that what value.
     */
    @SuppressWarnings("deprecation") public static final MediaPlayerErrorType TYPE_IO =
            registerErrorType(new MediaPlayerErrorType("ERROR_IO", MediaPlayer.MEDIA_ERROR_UNKNOWN, MediaPlayer.MEDIA_ERROR_IO));

    @SuppressWarnings("deprecation") public static final MediaPlayerErrorType TYPE_MALFORMED =
            registerErrorType(new MediaPlayerErrorType("ERROR_MALFORMED", MediaPlayer.MEDIA_ERROR_UNKNOWN, MediaPlayer.MEDIA_ERROR_MALFORMED));

    @SuppressLint("InlinedApi")
    public static final MediaPlayerErrorType TYPE_UNSUPPORTED =
            registerErrorType(new MediaPlayerErrorType("ERROR_UNSUPPORTED", MediaPlayer.MEDIA_ERROR_UNKNOWN, MediaPlayer.MEDIA_ERROR_UNSUPPORTED));

    @SuppressWarnings("deprecation") public static final MediaPlayerErrorType TYPE_TIMED_OUT =
            registerErrorType(new MediaPlayerErrorType("ERROR_TIMED_OUT", MediaPlayer.MEDIA_ERROR_UNKNOWN, MediaPlayer.MEDIA_ERROR_TIMED_OUT));

    public static final MediaPlayerErrorType TYPE_MEDIA_ERROR_SYSTEM =
            registerErrorType(new MediaPlayerErrorType("MEDIA_ERROR_SYSTEM", MediaPlayer.MEDIA_ERROR_UNKNOWN, MediaPlayer.MEDIA_ERROR_SYSTEM));

    /**
     * A plain name, not a registered type: get() registers a fresh type under this name for each
     * new codec extra, so all such types share the name and differ only in Extra.
     */
    public static final String TYPE_MEDIA_CODEC_ERROR = "MEDIA_CODEC_ERROR";

    public static final MediaPlayerError UNKNOWN = new MediaPlayerError(TYPE_UNKNOWN);
    public static final MediaPlayerError SERVER_DIED = new MediaPlayerError(TYPE_SERVER_DIED);
    public static final MediaPlayerError NOT_VALID_FOR_PROGRESSIVE_PLAYBACK = new MediaPlayerError(TYPE_NOT_VALID_FOR_PROGRESSIVE_PLAYBACK);

    public static final MediaPlayerError IO = new MediaPlayerError(TYPE_IO);
    public static final MediaPlayerError MALFORMED = new MediaPlayerError(TYPE_MALFORMED);
    public static final MediaPlayerError UNSUPPORTED = new MediaPlayerError(TYPE_UNSUPPORTED);
    public static final MediaPlayerError TIMED_OUT = new MediaPlayerError(TYPE_TIMED_OUT);

    public static final MediaPlayerError LOW_LEVEL_SYSTEM_ERROR = new MediaPlayerError(TYPE_MEDIA_ERROR_SYSTEM);

    /**
     * Keyed by extra code alone, filled by the static block and grown by get(). It is declared
     * before the static block because static initialisers run in text order, and the block would
     * otherwise find it null.
     */
    private static final SparseArray<MediaPlayerError> EXTRA_MEDIA_PLAYER_ERRORS = new SparseArray<>();

    static {
        // If both enums hold the same extra code, SparseArray.put keeps the later value, so the
        // entry from the second loop wins.
        for (MediaErrorExtraCodes.MediaErrorExtras extras : MediaErrorExtraCodes.MediaErrorExtras.values()) {
            registerMediaPlayerError(extras.ErrorText, extras.ExtraCode);
        }
        for (PvmfErrorExtraCodes.PvmfErrorExtras extras : PvmfErrorExtraCodes.PvmfErrorExtras.values()) {
            registerMediaPlayerError(extras.ErrorText, extras.ExtraCode);
        }
    }

    /**
     * Registers a type whose what is MEDIA_ERROR_UNKNOWN, wraps it in an error and stores that
     * error under the extra, so later get() calls with the same extra return this instance.
     */
    private static MediaPlayerError registerMediaPlayerError(String errorText, int mediaErrorExtra) {
        final MediaPlayerErrorType errorType = MediaPlayerError.registerErrorType(new MediaPlayerErrorType(errorText, MediaPlayer.MEDIA_ERROR_UNKNOWN, mediaErrorExtra));
        final MediaPlayerError playerError = new MediaPlayerError(errorType);
        EXTRA_MEDIA_PLAYER_ERRORS.put(mediaErrorExtra, playerError);
        return playerError;
    }

    public static MediaPlayerError get(int what, int extra) {
        // Example: get(1, -5) passes the specific extras and 0, then returns the entry registered
        // for -5 by the second loop of the static block.
        switch (what) {
            case MediaPlayer.MEDIA_ERROR_SERVER_DIED: return SERVER_DIED;
            case MediaPlayer.MEDIA_ERROR_UNKNOWN:
                // Specific extras are checked before the lookup, so they take precedence over any
                // map entry with the same key.
                switch (extra) {
                    case MediaPlayer.MEDIA_ERROR_IO: return IO;
                    case MediaPlayer.MEDIA_ERROR_MALFORMED: return MALFORMED;
                    case MediaPlayer.MEDIA_ERROR_UNSUPPORTED: return UNSUPPORTED;
                    case MediaPlayer.MEDIA_ERROR_TIMED_OUT: return TIMED_OUT;
                    case MediaPlayer.MEDIA_ERROR_SYSTEM: return LOW_LEVEL_SYSTEM_ERROR;
                    case 0: return UNKNOWN;
                    default:
                        final MediaPlayerError result = EXTRA_MEDIA_PLAYER_ERRORS.get(extra);
                        // An unknown extra is either cached as a new codec error, so the next call
                        // with it hits the map, or mapped to SERVER_DIED without being cached.
                        if (result == null) {
                            if (MediaErrorExtraCodes.isMediaCodecErrorExtra(extra)) {
                                return registerMediaPlayerError(TYPE_MEDIA_CODEC_ERROR, extra);
                            } else {
                                return SERVER_DIED;
                            }
                        } else {
                            return result;
                        }
                }
            // Every branch of the inner switch returns, so control never falls through from the
            // MEDIA_ERROR_UNKNOWN case into this one.
            case MediaPlayer.MEDIA_ERROR_NOT_VALID_FOR_PROGRESSIVE_PLAYBACK: return NOT_VALID_FOR_PROGRESSIVE_PLAYBACK;
            // An unrecognised what value gets a new, uncached instance on each call, keeping the
            // reported codes under the unknown type.
            default: return new MediaPlayerError(TYPE_UNKNOWN, what, extra);
        }
    }
}
