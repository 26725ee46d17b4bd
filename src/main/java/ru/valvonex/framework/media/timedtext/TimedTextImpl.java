package ru.valvonex.framework.media.timedtext;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import junit.framework.Assert;

/**
 * Simple subtitles object
 */
class TimedTextImpl implements TimedText {

    private final List<TimedTextEntry> mEntries;
    /**
     * Start times in the same order as the sorted mEntries, so the binary search runs on
     * primitives.
     */
    private final long[] mIndex;

    TimedTextImpl(Collection<TimedTextEntry> entries) {
        Assert.assertNotNull(entries);

        mEntries = new ArrayList<>(entries);
        Collections.sort(mEntries);
        // Create index to find faster
        mIndex = new long[mEntries.size()];
        for (int i = 0; i < mIndex.length; ++i) {
            mIndex[i] = mEntries.get(i).StartTime;
        }
    }

    @Override
    public CharSequence getAt(long timeMsec) {
        CharSequence result = null;
        // Times at or below 0 always give null.
        if (timeMsec > 0) { // '0' is not allowed
            final int position = Arrays.binarySearch(mIndex, timeMsec);
            if (position < 0) {
                // entry starting right before the requested time
                final int index = -position - 2;
                if ((index >= 0) && (index < mIndex.length)) {
                    final TimedTextEntry entry = mEntries.get(index);
                    // Only the latest entry starting before the time is checked. An entry with an
                    // undefined end (not above 0) stays shown after its start time.
                    if ((entry.EndTime <= 0) || (entry.EndTime >= timeMsec)) {
                        result = entry.Text;
                    }
                }
            }
            else if (position < mIndex.length) {
                // An exact start match is returned without checking its end. When several entries
                // share a start time, any of them may be picked.
                result = mEntries.get(position).Text;
            }
        }
        return result;
    }
}
