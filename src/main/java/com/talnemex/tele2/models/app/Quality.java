/*
 * Playback quality presets, each pairing a bitrate with a bwMode value: AUTO uses 0 and -1, and
 * the others use bwMode 1.
 */
package com.talnemex.tele2.models.app;

@SuppressWarnings("unused")
public enum Quality {
    AUTO(0, -1),
    P360(244800, 1),
    P480(600000, 1),
    P720(1540000, 1);

    private int bitrate;
    private int bwMode;

    Quality(int bitrate, int bwMode) {
        this.bitrate = bitrate;
        this.bwMode = bwMode;
    }

    public int getBitrate() {
        return bitrate;
    }

    public int getBwMode() {
        return bwMode;
    }
}
