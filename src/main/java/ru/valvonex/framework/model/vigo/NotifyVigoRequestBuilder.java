package ru.valvonex.framework.model.vigo;

/**
 * Tells VIGO of an event of a playback session.
 */
public class NotifyVigoRequestBuilder extends VigoRequestBuilder {
    private static final String METHOD = "notify";

    public NotifyVigoRequestBuilder(VigoParamsEncoder paramsEncoder, int sessionId, int playbackPos,
                                    VigoQuality quality, Integer networkSpeed, float playbackSpeed,
                                    float audioVolume, VigoEventType eventType, int loadingTime,
                                    boolean waitStart, Integer errorCode, Long fileByteSize) {
        super(paramsEncoder, METHOD);
        putParam("session", sessionId);
        putParam("position", playbackPos);
        putParam("quality", quality);
        putParam("speed", networkSpeed);
        putParam("playback_speed", playbackSpeed);
        putParam("volume", audioVolume);
        putParam("event", eventType != null ? eventType.Token : null);
        putParam("loading_time", loadingTime);
        putParam("wait_start", waitStart ? 1 : 0);
        putParam("error", errorCode);
        putParam("size", fileByteSize);
    }
}
