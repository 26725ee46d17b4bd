/*
 * Describes one playable file by url and content_format, resolving the format name through
 * ContentFormat.fromName for format lookup, equality and hashing.
 */
package ru.valvonex.framework.model.value;

import android.text.TextUtils;

import ru.valvonex.framework.media.base.ContentFormatBased;
import ru.valvonex.framework.utils.JsonableReader;
import ru.valvonex.framework.utils.JsonableWriter;

public class ContentFile extends BaseValue implements ContentFormatBased, CustomJsonable {
    @Value(jsonKey = ID)
    public int id;

    @Value(jsonKey = URL)
    public String url;

    @Value(jsonKey = CONTENT_FORMAT)
    public String content_format;

    private static final String ID = "id";
    private static final String URL = "url";
    private static final String CONTENT_FORMAT = "content_format";

    public ContentFile() {
    }

    public ContentFile(String url, String content_format) {
        this.url = url;
        this.content_format = content_format;
    }

    @Override
    public void read(JsonableReader reader) {
        if (!reader.AllFields && url != null && url.contains(".wvm")) {
            url = url.replace("http://", "widevine://");
        }
    }

    @Override
    public void write(JsonableWriter writer) {

    }

    @Override
    public String toString() {
        // Renders as format@url; for example, format f and url u give f@u.
        return content_format + "@" + url;
    }

    @Override
    public String getContentFormatName() {
        return content_format;
    }

    @Override
    public ContentFormat getContentFormat() {
        return ContentFormat.fromName(content_format);
    }

    @Override
    public boolean equals(Object o) {
        if (o instanceof ContentFile) {
            final ContentFile other = (ContentFile) o;
            // Formats are compared after their names are resolved, so two different names that
            // resolve to the same ContentFormat count as equal; id is not compared.
            return TextUtils.equals(url, other.url) && ContentFormat.fromName(content_format) == ContentFormat.fromName(other.content_format);
        } else {
            return false;
        }
    }

    @Override
    public int hashCode() {
        // Hashes the same url and resolved format that equals compares, so files that are equal
        // get the same hash code.
        final ContentFormat format = ContentFormat.fromName(content_format);
        int result = url != null ? url.hashCode() : 0;
        result = 31 * result + (format != null ? format.hashCode() : 0);
        return result;
    }
}
