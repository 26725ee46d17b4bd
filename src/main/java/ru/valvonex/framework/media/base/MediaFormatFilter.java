/*
 * Binds BaseMediaFilter to MediaFormat, forwarding a MediaFormat-typed priority and the factory to
 * the base class.
 */
package ru.valvonex.framework.media.base;

import ru.valvonex.framework.model.value.MediaFormat;

class MediaFormatFilter extends BaseMediaFilter<MediaFormat> {

    MediaFormatFilter(ContentFormatPriority<MediaFormat> priority, MediaAdapterFactory factory) {
        super(priority, factory);
    }
}
