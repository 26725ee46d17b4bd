// Stand-in for ExoPlayer r1.5's MPD parser (com.google.android.exoplayer.dash.a.e, obfuscated): reads only the MPD type, UTCTiming, and each period's adaptation sets (type, content protection).
package com.google.android.exoplayer.dash.a;

import android.util.Xml;

import com.google.android.exoplayer.upstream.UriLoadable;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class e implements UriLoadable.Parser<d> {
    private static final int TYPE_UNKNOWN = -1;
    private static final int TYPE_VIDEO = 0;
    private static final int TYPE_AUDIO = 1;
    private static final int TYPE_TEXT = 2;

    @Override
    public d parse(String connectionUrl, InputStream inputStream) throws IOException {
        boolean dynamic = false;
        k utcTiming = null;
        final List<Period> periods = new ArrayList<Period>();
        List<a_2> adaptationSets = null;
        boolean inAdaptationSet = false;
        int type = TYPE_UNKNOWN;
        boolean hasContentProtection = false;
        try {
            final XmlPullParser parser = Xml.newPullParser();
            parser.setInput(inputStream, null);
            for (int event = parser.next(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                final String name = parser.getName();
                if (event == XmlPullParser.START_TAG) {
                    if ("MPD".equals(name)) {
                        dynamic = "dynamic".equals(parser.getAttributeValue(null, "type"));
                    } else if ("UTCTiming".equals(name)) {
                        utcTiming = new k(parser.getAttributeValue(null, "schemeIdUri"), parser.getAttributeValue(null, "value"));
                    } else if ("Period".equals(name)) {
                        adaptationSets = new ArrayList<a_2>();
                        periods.add(new Period(adaptationSets));
                    } else if ("AdaptationSet".equals(name)) {
                        inAdaptationSet = true;
                        type = typeOf(parser.getAttributeValue(null, "contentType"));
                        if (type == TYPE_UNKNOWN) {
                            type = typeOf(parser.getAttributeValue(null, "mimeType"));
                        }
                        hasContentProtection = false;
                    } else if (inAdaptationSet && "ContentProtection".equals(name)) {
                        hasContentProtection = true;
                    } else if (inAdaptationSet && "Representation".equals(name) && type == TYPE_UNKNOWN) {
                        type = typeOf(parser.getAttributeValue(null, "mimeType"));
                    }
                } else if (event == XmlPullParser.END_TAG && "AdaptationSet".equals(name) && adaptationSets != null) {
                    adaptationSets.add(new a_2(type, hasContentProtection));
                    inAdaptationSet = false;
                }
            }
        } catch (XmlPullParserException e) {
            throw new IOException("Cannot parse MPD from " + connectionUrl, e);
        }
        return new d(dynamic, utcTiming, periods);
    }

    /**
     * The type named by a contentType ("video") or a MIME type ("video/mp4").
     */
    private static int typeOf(String contentOrMimeType) {
        int type = TYPE_UNKNOWN;
        if (contentOrMimeType != null) {
            if (contentOrMimeType.startsWith("video")) {
                type = TYPE_VIDEO;
            } else if (contentOrMimeType.startsWith("audio")) {
                type = TYPE_AUDIO;
            } else if (contentOrMimeType.startsWith("text")) {
                type = TYPE_TEXT;
            }
        }
        return type;
    }
}
