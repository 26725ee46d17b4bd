/*
 * Base for HLS formats, passing type, bitrate and HD support to MediaFormat.
 */
package ru.valvonex.framework.model.value;

public abstract class BaseHls extends MediaFormat {
    protected BaseHls(ContentFormat.ContentType type, String bitrate, boolean supportHDContent) {
        super(type, bitrate, supportHDContent);
    }
}
