package ru.valvonex.sdk;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

/**
 * VOD player of the SDK. The instance comes from IviPlayerFactory2; its state changes reach the
 * IviPlayerListener given there.
 */
public interface IviPlayer {

    enum State {
        STOPPED,
        PREPARING,
        PLAYING,
        PAUSED
    }

    State getState();

    void onActivityStart();

    void onActivityResume();

    void onActivityPause();

    void onActivityStop();

    /**
     * The three key strings are hex and are registered under appVersion for request signing.
     */
    void start(int appVersion, String keyHex, String key1Hex, String key2Hex, String session, int contentId);

    /**
     * A positive trailerId plays that trailer of the content.
     */
    void start(int appVersion, String keyHex, String key1Hex, String key2Hex, String session, int contentId, int trailerId);

    void pause();

    void resume();

    void seekTo(int msec);

    void stop();

    boolean isTrailer();

    int getDuration();

    int getCurrentPosition();

    @NonNull
    IviPlayerLocalization getCurrentLocalization();

    boolean setCurrentLocalization(IviPlayerLocalization localization);

    @NonNull
    IviPlayerQuality getCurrentQuality();

    boolean setCurrentQuality(IviPlayerQuality quality);

    IviPlayerTimedText getCurrentTimedText();

    boolean setCurrentTimedText(IviPlayerTimedText timedText);

    @Nullable
    IviPlayerLocalization[] getLocalizations();

    @Nullable
    IviPlayerTimedText[] getTimedTexts();
}
