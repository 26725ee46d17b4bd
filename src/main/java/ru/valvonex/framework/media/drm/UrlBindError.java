/*
 * Error kinds for URL binding, with an ErrorType subclass so bind errors form their own family;
 * both types are registered when the class loads.
 */
package ru.valvonex.framework.media.drm;

import ru.valvonex.framework.media.PlayerError;

public class UrlBindError extends PlayerError {
    public static final UrlBindErrorType TYPE_UNKNOWN = registerErrorType(new UrlBindErrorType("ERROR_BIND_UNKNOWN_PROBLEM"));
    public static final UrlBindErrorType TYPE_SESSION = registerErrorType(new UrlBindErrorType("ERROR_BIND_SESSION_PROBLEM"));

    /**
     * Shared instances come after the types because static fields initialise in source order.
     */
    public static final UrlBindError UNKNOWN = new UrlBindError(TYPE_UNKNOWN);
    public static final UrlBindError SESSION = new UrlBindError(TYPE_SESSION);

    protected UrlBindError(UrlBindErrorType type) {
        super(type);
    }

    public static class UrlBindErrorType extends ErrorType {
        protected UrlBindErrorType(final String message) {
            super(message);
        }
    }
}
