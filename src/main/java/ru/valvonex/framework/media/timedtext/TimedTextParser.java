package ru.valvonex.framework.media.timedtext;

import java.io.InputStream;

public interface TimedTextParser {
    /**
     * Null when the stream cannot be read or parsed.
     */
    TimedText parse(InputStream inputStream);
}
