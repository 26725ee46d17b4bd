/*
 * Describes one branding image by url and content_format. After reading it derives type: the
 * content_format itself when it is one of the known banner names, otherwise "unknown".
 */
package ru.valvonex.framework.model.value;

import java.util.HashSet;
import java.util.Set;

import ru.valvonex.framework.utils.JsonableReader;
import ru.valvonex.framework.utils.JsonableWriter;

public class BrandingImage extends BaseValue implements CustomJsonable {
    @Value(jsonKey = CONTENT_FORMAT)
    public String content_format;

    @Value(jsonKey = URL)
    public String url;

    @Value
    public String type;

    private static final String BANNER_UNKNOWN = "unknown";
    public static final String BANNER_TOP_640x130 = "brand-top-frame-640x130";
    public static final String BANNER_TOP_720x130 = "brand-top-frame-720x130";
    public static final String BANNER_TOP_1024x130 = "brand-top-frame-1024x130";
    public static final String BANNER_TOP_1200x200 = "brand-top-frame-1200x200";
    public static final String BANNER_LEFT_15x300 = "brand-left-frame-15x300";
    public static final String BANNER_BOTTOM_300x15 = "brand-bottom-frame-300x15";
    public static final String BANNER_RIGHT_15x300 = "brand-right-frame-15x300";


    /**
     * Known banner names checked by read, so a new banner constant must also be added to this set
     * to be recognized.
     */
    private static final Set<String> BANNER_TYPES = new HashSet<String>() {{
        add(BANNER_TOP_640x130);
        add(BANNER_TOP_720x130);
        add(BANNER_TOP_1024x130);
        add(BANNER_TOP_1200x200);
        add(BANNER_LEFT_15x300);
        add(BANNER_BOTTOM_300x15);
        add(BANNER_RIGHT_15x300);
    }};

    private static final String ID = "id";
    private static final String URL = "url";
    private static final String CONTENT_FORMAT = "content_format";

    @Override
    public void read(JsonableReader reader) {
        if (!reader.AllFields) {
            // A null or unlisted content_format, such as a frame of another size, maps to
            // BANNER_UNKNOWN; this step runs only when the reader's AllFields flag is false.
            if (BANNER_TYPES.contains(content_format)) {
                type = content_format;
            } else {
                type = BANNER_UNKNOWN;
            }
        }
    }

    @Override
    public void write(JsonableWriter writer) {

    }
}
