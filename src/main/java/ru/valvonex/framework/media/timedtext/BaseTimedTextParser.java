/*
 * Reads the whole stream into lines with IoUtils and hands them to the subclass's line-based
 * parse; an IOException while reading is logged and yields null, so callers must handle a null
 * result.
 */
package ru.valvonex.framework.media.timedtext;

import java.io.IOException;
import java.io.InputStream;
import java.util.Collection;

import ru.valvonex.framework.utils.IoUtils;
import ru.valvonex.framework.utils.L;

/**
 * Base parser for simple subtitle formats (lines -> TimedText)
 */
abstract class BaseTimedTextParser implements TimedTextParser {

    @Override
    public TimedText parse(InputStream inputStream) {
        Collection<String> lines;
        try {
            lines = IoUtils.readStrings(inputStream, true);
        } catch (IOException e) {
            L.e(e);
            return null;
        }
        return parse(lines);
    }

    protected abstract TimedText parse(Collection<String> lines);
}
