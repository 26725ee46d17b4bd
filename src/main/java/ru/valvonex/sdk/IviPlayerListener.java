package ru.valvonex.sdk;

/**
 * Callbacks of an IviPlayer. They may come on any thread.
 */
public interface IviPlayerListener {
    void onStart(IviPlayer player);

    void onSplashShowed(IviPlayer player);

    void onSplashHid(IviPlayer player);

    void onStartBuffering(IviPlayer player);

    void onEndBuffering(IviPlayer player);

    void onBuffering(IviPlayer player, int percent);

    void onPause(IviPlayer player);

    void onResume(IviPlayer player);

    void onSeek(IviPlayer player, int position);

    /**
     * isComplete is true when the content played to its end.
     */
    void onStop(IviPlayer player, boolean isComplete);

    void onTick(IviPlayer player, int position);

    void onTimedText(IviPlayer player, int position, CharSequence text);

    void onError(IviPlayer player, IviPlayerError error);
}
