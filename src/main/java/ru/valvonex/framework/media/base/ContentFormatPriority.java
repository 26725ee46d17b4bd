package ru.valvonex.framework.media.base;

import java.util.Comparator;

import ru.valvonex.framework.model.value.ContentFormat;

/**
 * Ordered list of format classes; the comparator puts the preferred ones first.
 */
public interface ContentFormatPriority<F extends ContentFormat> {
    boolean contains(Object formatClass);

    Comparator<ContentFormatBased> getComparator();
}
