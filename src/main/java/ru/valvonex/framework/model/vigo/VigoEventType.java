package ru.valvonex.framework.model.vigo;

/**
 * Events of a playback session that VIGO is told of.
 */
public enum VigoEventType {
    STOP("stop");

    public final String Token;

    VigoEventType(String token) {
        Token = token;
    }
}
