/*
 * Parses SubRip subtitle lines with a four-state machine: a sequence number, a time line, then
 * text lines that end at a blank line or at the end of input. Each finished block becomes a
 * TimedTextEntry whose lines are joined with <br>, stripped of emojis and turned into styled text
 * by Html.fromHtml. A malformed number or time line is logged and makes the whole parse return
 * null, not a partial result.
 */
package ru.valvonex.framework.media.timedtext;

import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Collection;

import junit.framework.Assert;

import ru.valvonex.framework.utils.L;
import ru.valvonex.framework.utils.StringUtils;

/**
 * Parser for .srt subtitles
 *
 * Example:
 *      1
 *      00:02:07,200 --> 00:02:14,700
 *      <i>It is the wood Oh Brother.
 *      Where art thou?</i>
 *
 *      2
 *      00:02:17,440 --> 00:02:20,375
 *      <i>Lallygagging.</i>
 *
 *      3
 *      00:04:49,545 --> 00:04:53,280
 *      And gambolled
 *
 *      4
 *      00:04:53,880 --> 00:04:58,800
 *      when March was come.
 *
 */
class SrtParser extends BaseTimedTextParser {
    private static final String TAG = SrtParser.class.getSimpleName();

    /**
     * Each stage names the last kind of line consumed: after a number a time line is expected,
     * after the time line text is expected, and text goes on until a blank line.
     */
    private static final int STAGE_EMPTY            = 0;
    private static final int STAGE_NUM              = 1;
    private static final int STAGE_TIME             = 2;
    private static final int STAGE_TEXT             = 3;

    private static final int START_TIME_START_POSITION  = 0;
    /**
     * In a line such as 00:02:07,200 --> 00:02:14,700 the start time fills 12 characters from 0
     * and the 5-character arrow follows, so the end time begins at 17.
     */
    private static final int END_TIME_START_POSITION    = 17;

    // hh:mm:ss,MMM
    private static long getTime(String line, int startPosition) throws NumberFormatException {
        Assert.assertFalse(TextUtils.isEmpty(line));
        // Throws an exception the caller catches, so a short line becomes a logged failure; the
        // end time at 17 needs a line of at least 29 characters.
        if (startPosition > line.length() - 12) throw new StringIndexOutOfBoundsException(startPosition);
        Assert.assertTrue((startPosition >= 0) && (startPosition <= line.length() - 12));

        // Fields are read at fixed offsets and the separator characters are never checked.
        final long hours        = Integer.parseInt(line.substring(startPosition,        startPosition + 2));
        final long minutes      = Integer.parseInt(line.substring(startPosition + 3,    startPosition + 5));
        final long secs         = Integer.parseInt(line.substring(startPosition + 6,    startPosition + 8));
        final long msecs        = Integer.parseInt(line.substring(startPosition + 9,    startPosition + 12));

        // For 00:02:07,200 this gives 2*60000 + 7*1000 + 200 = 127200 ms.
        return hours * 60 * 60 * 1000 + minutes * 60 * 1000 + secs * 1000 + msecs;
    }

    @Override
    protected TimedText parse(Collection<String> lines) {

        // sequence number of the last parsed entry
        int number = 0;

        long startTime = TimedTextEntry.UNDEFINED_END_TIME; // used just as 'undefined' value
        long endTime = TimedTextEntry.UNDEFINED_END_TIME;   // used just as 'undefined' value
        StringBuilder text = null;

        TimedText resultObject = null;
        // A null or empty collection yields null; otherwise a result is built even if no entry is
        // added.
        if ((lines != null) && (lines.size() > 0)) {

            final Collection<TimedTextEntry> entries = new ArrayList<>(lines.size());
            int  stage = STAGE_EMPTY;

            for (String line : lines) {
                // Null lines stay null and count as blank, since TextUtils.isEmpty accepts null.
                if (line != null) {
                    line = line.trim();
                }
                switch (stage) {
                    case STAGE_EMPTY:
                        // just ignore empty lines as non-effective
                        if (!TextUtils.isEmpty(line)) {
                            // parse and remember the number
                            final int newNumber;
                            try {
                                newNumber = Integer.parseInt(line);
                            }
                            catch ( NumberFormatException e ) {
                                L.eTag(TAG, e);
                                return null;
                            }
                            // make sure numbers are sequential (+1 is necessary)
                            if (newNumber == (number + 1)) {
                                number = newNumber;
                            }
                            else {
                                // Blocks numbered 1, 2, 4 fail here at 4, which is not 2 + 1, and
                                // a file whose first block is 0 fails at once.
                                L.eTag(TAG, "Invalid number ", newNumber, " in sequence!");
                                return null;
                            }

                            // move to the number stage
                            stage = STAGE_NUM;
                        }
                        break;
                    case STAGE_NUM:
                        // The line right after a number must hold both times; a blank line here is
                        // an error, not a skipped block.
                        if (!TextUtils.isEmpty(line)) {
                            try {
                                // parse and remember the start time
                                startTime = getTime(line, START_TIME_START_POSITION);
                            }
                            catch (StringIndexOutOfBoundsException|NumberFormatException e) {
                                L.eTag(TAG, e);
                                return null;
                            }

                            try {
                                // parse and remember the end time
                                endTime = getTime(line, END_TIME_START_POSITION);
                            }
                            catch (StringIndexOutOfBoundsException|NumberFormatException e) {
                                L.eTag(TAG, e);
                                return null;
                            }

                            stage = STAGE_TIME;
                        }
                        else {
                            L.eTag(TAG, "Invalid times in line \"", line, "\"!");
                            return null;
                        }
                        break;
                    case STAGE_TIME:
                        // A blank line straight after the time line means the block has no text,
                        // so its times are dropped and no entry is added; the entry constructor
                        // asserts non-empty text.
                        if (!TextUtils.isEmpty(line)) {
                            text = new StringBuilder();
                            text.append(line);
                            stage = STAGE_TEXT;
                        }
                        else {
                            // flush values
                            startTime = TimedTextEntry.UNDEFINED_END_TIME;
                            endTime = TimedTextEntry.UNDEFINED_END_TIME;
                            text = null;
                            stage = STAGE_EMPTY;
                        }
                        break;
                    case STAGE_TEXT:
                        Assert.assertNotNull(text);

                        if (!TextUtils.isEmpty(line)) {
                            // <br> keeps the line breaks through Html.fromHtml, which would fold a
                            // plain newline into a space.
                            text.append("<br>").append(line);
                        }
                        else {
                            Assert.assertTrue(startTime >= 0);
                            // Emojis are filtered out before HTML parsing. An entry is stored when
                            // a blank line or the end of the lines closes it.
                            final Spanned charSequence = Html.fromHtml(StringUtils.filterEmojis(text.toString()));
                            // The entry constructor asserts that the end is after the start, so a
                            // block such as 00:00:05,000 --> 00:00:05,000 throws
                            // AssertionFailedError out of parse instead of returning null.
                            entries.add(new TimedTextEntry(startTime, endTime, charSequence));

                            // flush variables, prepare to start again
                            startTime = TimedTextEntry.UNDEFINED_END_TIME;
                            endTime = TimedTextEntry.UNDEFINED_END_TIME;
                            text = null;
                            stage = STAGE_EMPTY;
                        }
                        break;
                }// End of switch
            }
            // Input that ends inside a text block, with no trailing blank line, would otherwise
            // lose its last entry.
            if ((stage == STAGE_TEXT) && (text != null)) {
                entries.add(new TimedTextEntry(startTime, endTime, Html.fromHtml(StringUtils.filterEmojis(text.toString()))));
            }

            // TimedTextImpl sorts the entries by start time, so the order they were read in
            // doesn't matter.
            resultObject = new TimedTextImpl(entries);
        }

        return resultObject;
    }
}
