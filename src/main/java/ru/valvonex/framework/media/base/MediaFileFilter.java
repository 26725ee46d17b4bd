/*
 * Binds BaseMediaFilter to MediaFile, passing the priority and factory straight to the base class.
 */
package ru.valvonex.framework.media.base;

import ru.valvonex.framework.model.value.MediaFile;

class MediaFileFilter extends BaseMediaFilter<MediaFile> {

    MediaFileFilter(ContentFormatPriority priority, MediaAdapterFactory factory) {
        super(priority, factory);
    }
}
