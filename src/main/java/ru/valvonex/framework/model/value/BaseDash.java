/*
 * Base for DASH formats, passing type, bitrate and HD support to MediaFormat.
 */
package ru.valvonex.framework.model.value;

public abstract class BaseDash extends MediaFormat {
    protected BaseDash(ContentFormat.ContentType type, String bitrate, boolean supportHDContent) {
        super(type, bitrate, supportHDContent);
    }
}
