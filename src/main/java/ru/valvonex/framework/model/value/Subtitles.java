/*
 * Subtitle formats as ContentFormat instances: SRT and WEBVTT constants, while fromName narrows
 * ContentFormat.fromName's result, returning null for unknown or non-subtitle formats.
 */
package ru.valvonex.framework.model.value;

public class Subtitles extends ContentFormat {
    public static final Subtitles SRT = new Subtitles(ContentFormat.ContentType.SRT);
    public static final Subtitles WEBVTT = new Subtitles(ContentFormat.ContentType.WEBVTT);

    protected Subtitles(ContentFormat.ContentType type) {
        super(type, null);
    }

    public static Subtitles fromName(String name) {
        ContentFormat format = ContentFormat.fromName(name);
        if (format instanceof Subtitles) {
            return (Subtitles) format;
        }
        return null;
    }
}
