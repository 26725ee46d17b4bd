package ru.valvonex.framework.media.timedtext;

/**
 * Parsed subtitles.
 */
public interface TimedText {
    /**
     * The text shown at the given time in ms, or null.
     */
    CharSequence getAt(long timeMsec);
}
