/*
 * Gson-mapped playback and logging settings for the device, with a copy constructor and setters so
 * a caller can derive a modified copy. The send-log flag is kept as an integer, matching its JSON
 * form, and exposed as a boolean.
 */
package com.talnemex.tele2.models.bradbury;

import android.support.annotation.NonNull;

import com.google.gson.annotations.SerializedName;

public class DeviceConfig {

    @SerializedName("playmode")
    private String playMode;

    @SerializedName("audioapi")
    private String audioApi;

    @SerializedName("debuglevel")
    private String debugLevel;

    @SerializedName("maxbitrate")
    private int maxBitrate;

    /**
     * Only the value 1 counts as enabled; 0, a missing key or any other number such as 2 reads as
     * false in getSendLog.
     */
    @SerializedName("sendlog")
    private int sendLog = 0;

    /**
     * Zero when the key is absent, as is maxBitrate.
     */
    @SerializedName("sendloginterval")
    private long sendLogIntervalInSeconds;

    public DeviceConfig() {
    }

    /**
     * Copies through the getters, so sendLog is normalised: a source holding 2 yields a copy
     * holding 0. The string fields share references with the source.
     */
    public DeviceConfig(@NonNull DeviceConfig deviceConfig) {
        playMode = deviceConfig.getPlayMode();
        audioApi = deviceConfig.getAudioApi();
        debugLevel = deviceConfig.getDebugLevel();
        maxBitrate = deviceConfig.getMaxBitrate();
        sendLog = deviceConfig.getSendLog() ? 1 : 0;
        sendLogIntervalInSeconds = deviceConfig.getSendLogIntervalInSeconds();
    }

    public String getPlayMode() {
        return playMode;
    }

    public String getAudioApi() {
        return audioApi;
    }

    public String getDebugLevel() {
        return debugLevel;
    }

    public int getMaxBitrate() {
        return maxBitrate;
    }

    public boolean getSendLog() {
        return sendLog == 1;
    }

    public long getSendLogIntervalInSeconds() {
        return sendLogIntervalInSeconds;
    }

    public void setPlayMode(String playMode) {
        this.playMode = playMode;
    }

    public void setAudioApi(String audioApi) {
        this.audioApi = audioApi;
    }

    public void setDebugLevel(String debugLevel) {
        this.debugLevel = debugLevel;
    }

    public void setMaxBitrate(int maxBitrate) {
        this.maxBitrate = maxBitrate;
    }

    public void setSendLog(boolean sendLog) {
        this.sendLog = sendLog ? 1 : 0;
    }

    public void setSendLogIntervalInSeconds(long sendLogIntervalInSeconds) {
        this.sendLogIntervalInSeconds = sendLogIntervalInSeconds;
    }

    /**
     * Prints sendLog as the raw integer, not the boolean that getSendLog returns.
     */
    @Override
    public String toString() {
        return "DeviceConfig{" +
                "playMode='" + playMode + '\'' +
                ", audioApi='" + audioApi + '\'' +
                ", debugLevel='" + debugLevel + '\'' +
                ", maxBitrate=" + maxBitrate +
                ", sendLog=" + sendLog +
                ", sendLogIntervalInSeconds=" + sendLogIntervalInSeconds +
                '}';
    }
}
