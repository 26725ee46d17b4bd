/*
 * Wraps the native BradburyPlayer behind IVideoPlayer and fans its state changes out to listeners.
 * The constructor stores the native library directory, applies the device config and sets global
 * HTTP headers and timeouts. setVideoPath only records the URL, so it must come before start,
 * which builds a new native player for that URL. State and listeners are static, so they are
 * shared by every LivePlayer instance. sendOnStateChange records each new state and posts it to
 * the listeners on the main thread.
 */
package com.talnemex.tele2.player;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.galbero.sdkhls.BradburyPlayer;
import com.talnemex.tele2.models.bradbury.DeviceConfig;
import com.talnemex.tele2.util.BradburyLogger;
import com.talnemex.tele2.util.NetworkUtils2;

import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.concurrent.TimeUnit;

/**
 * This class wraps the Bradbury player with implemented IVideoPlayer interface.
 * Also, it has logic for notification about all current states of player to all listeners.
 */

public class LivePlayer implements IVideoPlayer {

    private static final String LOG_DEBUG = BradburyLogger.makeLogTag(LivePlayer.class);

    /**
     * Main-looper handler with two jobs: it delivers listener callbacks on the main thread, and a
     * pending message with what=9 serves as a three-second timer for state 9.
     */
    private static final Handler sMainHandler = new Handler(Looper.getMainLooper());
    private final String mNativeLibsDir;

    private String mCurrentUrl;

    /**
     * Null until start; start replaces it and destroy clears it, so every call on it is
     * null-guarded.
     */
    private BradburyPlayer mPlayer = null;

    public LivePlayer(@NonNull Context context, String nativeLibsDir, String iid, @Nullable DeviceConfig config) {
        mNativeLibsDir = nativeLibsDir;
        // Runs before setupPlayer so that getDebugLevel there already sees mConfig; mPlayer is
        // still null here, so the audio API is applied later, in start.
        setDeviceConfig(config);

        setupPlayer(context, iid);
    }

    /**
     * Written only by sendOnStateChange and read by getState, isPlaying, isPause and
     * canSendStatistic.
     */
    private static int sCurrentState = 0;

    /**
     * Weak-keyed set: a listener that is never removed drops out once nothing else references it,
     * and adding the same listener twice keeps one entry.
     */
    private static Set<IVideoPlayerListener> sListeners = Collections
            .newSetFromMap(new WeakHashMap<IVideoPlayerListener, Boolean>());

    private DeviceConfig mConfig;

    private void setupPlayer(@NonNull Context context, String iid) {
        String userAgent = NetworkUtils2.getUserAgent();
        if (BradburyLogger.isDebugGradleBuildEnable()) {
            BradburyLogger.logDebug(LOG_DEBUG, "setupPlayer() called with: " + "iid = [" + iid + "] userAgent = [" + userAgent + "]");
        }
        int logLevel = getDebugLevel();
        BradburyPlayer.setDebugLevel(logLevel);

        // Headers are static, so they are cleared first to keep repeated construction from piling
        // them up; the iid of the most recently built instance applies to all players.
        BradburyPlayer.clearHttpHeaders();
        BradburyPlayer.addHttpHeader("User-Agent", userAgent);

        BradburyPlayer.addHttpHeader("iid", iid);
        BradburyPlayer.setTimeoutConfig(6, 500);
    }

    @Override
    public void setVideoPath(String url) {
        mCurrentUrl = url;
    }

    @Override
    public void start() {
        int playMode = getPlayMode();
        BradburyLogger.logDebug(LOG_DEBUG, " start mCurrentUrl: " + mCurrentUrl + " playMode: " + playMode);

        // The previous native player is released before a new one is made, so each start begins
        // fresh; play mode and audio API are read from mConfig at this moment.
        if (mPlayer != null) {
            mPlayer.releasePlayer();
            mPlayer = null;
        }
        mPlayer = new BradburyPlayer();

        mPlayer.initAudioAPI(getAudioApiLevel());

        // Passes this class's own name in slash-separated form, along with the play mode and
        // native library directory.
        mPlayer.acquirePlayer(mCurrentUrl, "com/talnemex/tele2/player/LivePlayer", playMode, mNativeLibsDir);
    }

    @Override
    public void stop() {
        BradburyLogger.logDebug(LOG_DEBUG, " stop called ");
        if (mPlayer != null)
            mPlayer.stop();
    }

    @Override
    public void pause() {
        if (mPlayer != null)
            mPlayer.togglePause();
    }


    @Override
    public void scaleMode(int scaleType) {
        BradburyPlayer.setScaleMode(scaleType);
    }

    @Override
    public int getScaleMode() {
        return BradburyPlayer.getScaleMode();
    }

    @Override
    public int getDuration() {
        // Returns 0 before start and after destroy; getCurrentPosition below follows the same
        // rule.
        return null != mPlayer ? mPlayer.getDuration() : 0;
    }

    @Override
    public int getCurrentPosition() {
        return null != mPlayer ? mPlayer.getCurrentPosition() : 0;
    }

    @Override
    public void seekTo(int msec) {
        if (mPlayer != null)
            mPlayer.seekTo(msec);
    }

    @Override
    public boolean isPlaying() {
        // True only for states 2, 11 and 9, the same set that canSendStatistic accepts.
        return sCurrentState == 2 ||
                sCurrentState == 11 ||
                sCurrentState == 9;

    }

    @Override
    public boolean isPause() {
        return sCurrentState == 3;
    }

    @Override
    public boolean canSendStatistic() {
        return sCurrentState == 2 ||
                sCurrentState == 11 ||
                sCurrentState == 9;
    }

    @Override
    public void addVideoListener(IVideoPlayerListener listener) {
        // Because the set is static, a listener added through one instance also hears changes
        // triggered through any other.
        sListeners.add(listener);
        BradburyLogger.logDebug(LOG_DEBUG, "Add video listener. Actual listeners: " + sListeners);
    }

    @Override
    public void removeVideoListener(IVideoPlayerListener listener) {
        sListeners.remove(listener);
        BradburyLogger.logDebug(LOG_DEBUG, "Remove video listener. Actual listeners: " + sListeners);
    }

    @Override
    public void addToken(String token) {
        // A null or empty token is only logged as an error, and any token set earlier stays in
        // effect.
        if (!TextUtils.isEmpty(token)) {
            BradburyPlayer.setToken(token);
            BradburyLogger.logDebug(LOG_DEBUG, "addToken() called. Token added");
        } else {
            BradburyLogger.logError(LOG_DEBUG, "addToken() called with: " + "token = [" + token + "]");
        }
    }

    /**
     * Callback about player's state have been changed
     *
     * @param newState - new state
     */
    public static void sendOnStateChange(int newState) {
        // Если после состояния 9 в течение 3 секунд приходит 8, гасим отложенный маркер и оставляем 9
        if (sMainHandler.hasMessages(9) && newState == 8) {
            // Trace: 9 arrives, which queues the marker and stores 9; an 8 within three seconds
            // removes the marker and is stored and reported as 9; an 8 arriving later finds no
            // marker and is reported as 8.
            sMainHandler.removeMessages(9);
            newState = 9;
        } else if (newState == 9) { // Ставим маркер состояния 9 на 3 секунды
            sMainHandler.sendEmptyMessageDelayed(newState, TimeUnit.SECONDS.toMillis(3));
        }

        sCurrentState = newState;

        if (!sListeners.isEmpty()) {
            // The posted runnable captures this local copy, so it reports this call's state even
            // if sCurrentState changes before the main thread runs it.
            final int state = sCurrentState;
            sMainHandler.post(() -> {
                for (IVideoPlayerListener videoPlayerListener : sListeners) {
                    if (videoPlayerListener != null) {
                        videoPlayerListener.onStateChanged(state);
                    }
                }
            });
        }

        BradburyLogger.logDebug(LOG_DEBUG, " video listeners: " + sListeners);
        BradburyLogger.logDebug(LOG_DEBUG, " state mPlayer changed state: " + sCurrentState);
    }

    @Override
    public int getState() {
        return sCurrentState;
    }

    @Override
    public void setDeviceConfig(DeviceConfig config) {
        if (config != null) {
            // A copy is stored; a null config is ignored and earlier settings remain.
            mConfig = new DeviceConfig(config);
            setAudioApi();
            // When the config's max bitrate is 0, the bitrate mode is left unchanged.
            setMaxBitrate(config);
            setLogDebug();
            BradburyLogger.logDebug(LOG_DEBUG, "Set device config " + config);
        }
    }

    @Override
    public void changeQuality(int minBitrate, int maxBitrate) {
        // A static call, so it affects the native player globally rather than only this instance.
        BradburyPlayer.bwMode(0, minBitrate, maxBitrate);
    }

    private void setMaxBitrate(DeviceConfig config) {
        if (config.getMaxBitrate() != 0)
            BradburyPlayer.bwMode(0, config.getMaxBitrate(), 0);
    }

    private void setAudioApi() {
        if (mPlayer != null) {
            mPlayer.initAudioAPI(getAudioApiLevel());
        }
    }

    private void setLogDebug() {
        BradburyPlayer.setDebugLevel(getDebugLevel());
    }

    private int getDebugLevel() {
        int logLevel = 0;
        String debugLevel;
        // Example: "2" gives 2, "5" is out of range and gives 0, and "-1" fails isDigitsOnly and
        // gives 0.
        if (mConfig != null && !TextUtils.isEmpty(debugLevel = mConfig.getDebugLevel()) && TextUtils.isDigitsOnly(debugLevel))
            logLevel = Integer.parseInt(debugLevel);
        if (logLevel != 0 && logLevel != 1 && logLevel != 2) {
            logLevel = 0;
        }
        return logLevel;
    }

    private int getPlayMode() {
        int mode = 0;
        String playMode;
        // Only 0 and 1 are accepted; anything else, a missing value or a missing config gives 0.
        if (mConfig != null && !TextUtils.isEmpty(playMode = mConfig.getPlayMode()) && TextUtils.isDigitsOnly(playMode))
            mode = Integer.parseInt(playMode);
        if (mode != 0 && mode != 1)
            mode = 0;
        return mode;
    }

    private int getAudioApiLevel() {
        int audioAPI = 0;
        String api;
        // Same pattern: only 0 and 1 pass, everything else falls back to 0.
        if (mConfig != null && !TextUtils.isEmpty(api = mConfig.getAudioApi()) && TextUtils.isDigitsOnly(api))
            audioAPI = Integer.parseInt(api);
        if (audioAPI != 1 && audioAPI != 0)
            audioAPI = 0;
        return audioAPI;
    }

    /**
     * Всякий раз спрашиваем у плеера
     *
     * @return текущая информация о видео
     */
    @Nullable
    @Override
    public String getVideoInfo() {
        // Returns null before start and after destroy.
        return mPlayer != null ? mPlayer.getVideoInfo() : null;
    }

    @Override
    public void destroy() {
        // The static state and listeners are untouched here, and a later start can create a new
        // native player.
        if (mPlayer != null) {
            mPlayer.releasePlayer();
            mPlayer = null;
        }
    }
}
