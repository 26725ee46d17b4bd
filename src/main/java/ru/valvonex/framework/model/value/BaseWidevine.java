/*
 * Media format base that always passes HD support as true.
 */
package ru.valvonex.framework.model.value;

public abstract class BaseWidevine extends MediaFormat {
    protected BaseWidevine(ContentFormat.ContentType type, String bitrate) {
        super(type, bitrate, true);
    }
}
