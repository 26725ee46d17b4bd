/*
 * Immutable error value passed to SDK clients, pairing a category with a numeric code and a
 * message. The shared constants describe fixed failures with code 0, and only code in this package
 * can create new errors.
 */
package ru.valvonex.sdk;

public final class IviPlayerError {
    public enum ErrorType {
        NONE, UNKNOWN, COMMON, MAPI, JSON_RPC, CONTENT, PLAYER,
    }

    public final static IviPlayerError UNKNOWN_ERROR = new IviPlayerError(ErrorType.UNKNOWN);
    public final static IviPlayerError INVALID_LOCATION = new IviPlayerError(ErrorType.COMMON, 0, "Invalid location!");
    public final static IviPlayerError TRAILERS_FOR_CONTENT_IS_UNAVAILABLE = new IviPlayerError(ErrorType.CONTENT, 0, "Trailers for content is unavailable!");
    public final static IviPlayerError CONTENT_FOR_CAST_IS_UNAVAILABLE = new IviPlayerError(ErrorType.CONTENT, 0, "Content for cast is unavailable!");
    public final static IviPlayerError CONTENT_FOR_CAST_CHECKING_FAILED = new IviPlayerError(ErrorType.CONTENT, 0, "Content for cast checking failed!");
    public final static IviPlayerError VIDEO_RELOADING_FAILED = new IviPlayerError(ErrorType.CONTENT, 0, "Video reloading failed!");
    public final static IviPlayerError PURCHASE_NEEDED = new IviPlayerError(ErrorType.CONTENT, 0, "Content must be purchased!");

    /**
     * These fields are public and final, so an error never changes after it is built.
     */
    public final ErrorType Type;
    public final String Message;
    public final int Code;

    IviPlayerError(ErrorType type) {
        // A type-only error gets code 0 and the enum name as its message, so UNKNOWN_ERROR has the
        // message "UNKNOWN".
        this(type, 0, type.name());
    }

    /**
     * Package-private, so only ru.valvonex.sdk can create errors.
     */
    IviPlayerError(ErrorType type, int code, String message) {
        Type = type;
        Code = code;
        Message = message;
    }

}
