package ru.valvonex.framework.media.base;

import ru.valvonex.framework.model.value.ContentFormat;

/**
 * Something that has a content format: a format itself or a file in that format.
 */
public interface ContentFormatBased {
    String getContentFormatName();

    ContentFormat getContentFormat();
}
