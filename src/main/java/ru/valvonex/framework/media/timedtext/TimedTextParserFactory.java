package ru.valvonex.framework.media.timedtext;

import ru.valvonex.framework.model.value.Subtitles;

public class TimedTextParserFactory {
    /**
     * Only SRT has a parser; other formats give null.
     */
    public static TimedTextParser getParser(Subtitles format) {
        if (format == Subtitles.SRT) {
            return new SrtParser();
        }
        return null;
    }
}
