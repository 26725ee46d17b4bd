/*
 * Mutable holder for the playback statistics that BradburyPlayer.getInfo reads from the native
 * JSON. The key constants name the JSON fields that fill each setter. Equality and hashing cover
 * every field, comparing bitrates by content.
 */
package com.galbero.sdkhls.model;

import java.util.Arrays;

public class BradburyVideoInfo {

    /**
     * getInfo looks up each field by these keys, so they must match the JSON the native side
     * produces.
     */
    public static final String WIDTH_FIELD_JSON_NAME = "width";
    public static final String HEIGHT_FIELD_JSON_NAME = "height";
    public static final String NETWORK_BW_FIELD_JSON_NAME = "networkBw";
    public static final String AVG_FPS_FIELD_JSON_NAME = "fps";
    /**
     * The isVod value is stored as streamType and read back through isStreamVod and isStreamLive.
     */
    public static final String STATUS_VOD_FIELD_JSON_NAME = "isVod";
    public static final String STREAM_BW_FIELD_JSON_NAME = "streamBw";
    public static final String CHUNK_BW_FIELD_JSON_NAME = "chunkBw";
    public static final String BUFFER_FIELD_JSON_NAME = "buffered";
    public static final String BITRATES_FIELD_JSON_NAME = "bitrates";

    public static final int STREAM_LIVE_TYPE = 0;
    public static final int STREAM_VOD_TYPE = 1;

    public int width;
    public int height;
    public int networkBw;
    public int avgFps;
    public int streamType;
    public int streamBw;
    /**
     * Null when the JSON has no bitrates array. equals, hashCode and toString all handle null
     * through Arrays.
     */
    public int[] bitrates;
    public int chunkBw;
    public int buffered;

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public int getNetworkBw() {
        return networkBw;
    }

    public void setNetworkBw(int networkBw) {
        this.networkBw = networkBw;
    }

    public int getAvgFps() {
        return avgFps;
    }

    public void setAvgFps(int avgFps) {
        this.avgFps = avgFps;
    }

    /**
     * Compares against the literal 1, the value of STREAM_VOD_TYPE. A streamType of 2 would make
     * both isStreamVod and isStreamLive false.
     */
    public boolean isStreamVod() {
        return streamType == 1;
    }

    public boolean isStreamLive() {
        return streamType == 0;
    }

    public void setStreamType(int streamType) {
        this.streamType = streamType;
    }

    public int getStreamBw() {
        return streamBw;
    }

    public void setStreamBw(int streamBw) {
        this.streamBw = streamBw;
    }

    public int[] getBitrates() {
        return bitrates;
    }

    /**
     * Keeps the given array reference, so later changes to that array show through getBitrates.
     */
    public void setBitrates(int[] bitrates) {
        this.bitrates = bitrates;
    }

    public int getChunkBw() {
        return chunkBw;
    }

    public void setChunkBw(int chunkBw) {
        this.chunkBw = chunkBw;
    }

    public int getBuffered() {
        return buffered;
    }

    public void setBuffered(int buffered) {
        this.buffered = buffered;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // getClass comparison means an instance of a subclass never equals an instance of this
        // class.
        if (o == null || getClass() != o.getClass()) return false;

        BradburyVideoInfo info = (BradburyVideoInfo) o;

        if (width != info.width) return false;
        if (height != info.height) return false;
        if (networkBw != info.networkBw) return false;
        if (avgFps != info.avgFps) return false;
        if (streamType != info.streamType) return false;
        if (streamBw != info.streamBw) return false;
        if (chunkBw != info.chunkBw) return false;
        if (buffered != info.buffered) return false;
        // Compares bitrates element by element, and two null arrays count as equal.
        return Arrays.equals(bitrates, info.bitrates);

    }

    @Override
    public int hashCode() {
        // Folds the same nine fields that equals compares, each time multiplying by 31, so equal
        // objects hash alike.
        int result = width;
        result = 31 * result + height;
        result = 31 * result + networkBw;
        result = 31 * result + avgFps;
        result = 31 * result + streamType;
        result = 31 * result + streamBw;
        result = 31 * result + Arrays.hashCode(bitrates);
        result = 31 * result + chunkBw;
        result = 31 * result + buffered;
        return result;
    }

    @Override
    public String toString() {
        return "BradburyVideoInfo{" +
                "width=" + width +
                ", height=" + height +
                ", networkBw=" + networkBw +
                ", avgFps=" + avgFps +
                ", streamType=" + streamType +
                ", streamBw=" + streamBw +
                ", bitrates=" + Arrays.toString(bitrates) +
                ", chunkBw=" + chunkBw +
                ", buffered=" + buffered +
                '}';
    }
}
