/*
 * One subtitle cue with a start time, an optional end time and non-empty text, ordered so that
 * sorting groups cues by start time.
 */
package ru.valvonex.framework.media.timedtext;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import junit.framework.Assert;

class TimedTextEntry implements Comparable<TimedTextEntry> {

    /**
     * An end of -1 marks a cue with no end time.
     */
    static final long UNDEFINED_END_TIME = -1;

    final long StartTime;
    final long EndTime;
    final CharSequence Text;

    TimedTextEntry(long startTime, long endTime, CharSequence text) {
        Assert.assertTrue(startTime >= 0);
        Assert.assertTrue((endTime > startTime) || (endTime == UNDEFINED_END_TIME));
        Assert.assertFalse(TextUtils.isEmpty(text));

        StartTime = startTime;
        EndTime = endTime;
        Text = text;
    }

    @Override
    public int compareTo(@NonNull TimedTextEntry another) {
        int comparison;
        // When start times tie, a defined end sorts before a later or undefined one: (1000, 2000)
        // before (1000, 3000) before (1000, -1).
        if (StartTime != another.StartTime) {
            comparison = (StartTime < another.StartTime) ? -1 : 1;
        }
        else if (EndTime == another.EndTime) {
            comparison = 0;
        }
        else if (EndTime != UNDEFINED_END_TIME) {
            if ((another.EndTime == UNDEFINED_END_TIME) || (EndTime < another.EndTime)) {
                comparison = -1;
            }
            else {
                comparison = 1;
            }
        }
        else {
            comparison = 1;
        }
        return comparison;
    }
}
