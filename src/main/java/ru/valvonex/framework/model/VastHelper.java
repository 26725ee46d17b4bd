package ru.valvonex.framework.model;

import android.text.TextUtils;
import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import ru.valvonex.framework.model.value.Vast;
import ru.valvonex.framework.utils.BaseConstants;
import ru.valvonex.framework.utils.IoUtils;
import ru.valvonex.framework.utils.L;

/**
 * Loads VAST documents and follows their wrapper chains.
 * <p>
 * Read from a document: the first Ad (its id, a Wrapper's VASTAdTagURI, Impression), the first
 * Linear creative (Duration, MediaFiles, TrackingEvents, VideoClicks) and the Extension elements
 * whose type is one of the names in {@link Vast.VastAdv}. A MediaFile with apiFramework "MRAID" is
 * the MRAID file.
 */
public final class VastHelper {

    /** How many wrappers deep a chain is followed. */
    private static final int MAX_INNER_LEVEL = 5;

    private static final List<String> EXTENSION_TYPES = Arrays.asList(Vast.VastAdv.SKIP_AD, Vast.VastAdv.ADD_CLICK,
            Vast.VastAdv.LINK_TEXT, Vast.VastAdv.IS_CLICKABLE, Vast.VastAdv.SKIP_TIME, Vast.VastAdv.START_TIME,
            Vast.VastAdv.FIVE_SECOND_POINT, Vast.VastAdv.ADRIVER_PIXEL, Vast.VastAdv.CLOSE_ACT, Vast.VastAdv.EXCLUSIVE);

    private VastHelper() {
    }

    /**
     * @return true when there is no ad in the VAST: it is null, a wrapper, or has no creative.
     */
    public static boolean isEmpty(Vast vast) {
        return vast == null || vast.vastAdv == null;
    }

    /**
     * Loads and parses the VAST at the URL.
     *
     * @return the VAST, or null when it could not be loaded or parsed; the listener then hears of
     * the error.
     */
    public static Vast getVast(String url, int timeoutMillis, int orderId, int advId,
                               AdvProblemContext.AdvErrorListener advErrorListener) {
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        try {
            return parse(load(url, timeoutMillis));
        } catch (Exception e) {
            L.e(e);
            if (advErrorListener != null) {
                advErrorListener.onAdvError(AdvProblemContext.AdvErrorType.VAST_LOAD_ERROR, url, e.toString(),
                        orderId, advId, null);
            }
            return null;
        }
    }

    /**
     * @return the VAST followed by the VASTs its wrappers lead to, in order; empty for null.
     */
    public static List<Vast> collectVasts(Vast vast, int timeoutMillis, int orderId, int advId,
                                          AdvProblemContext.AdvErrorListener advErrorListener) {
        final List<Vast> result = new ArrayList<>();
        Vast current = vast;
        while (current != null) {
            result.add(current);
            if (!current.wrapper || current.innerLevel >= MAX_INNER_LEVEL) {
                break;
            }
            current = current.getChildVast(current.innerLevel, timeoutMillis, orderId, advId, advErrorListener);
        }
        return result;
    }

    private static String load(String url, int timeoutMillis) throws IOException {
        final HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            if (timeoutMillis > 0) {
                connection.setConnectTimeout(timeoutMillis);
                connection.setReadTimeout(timeoutMillis);
            }
            connection.setRequestProperty("User-Agent", BaseConstants.USER_AGENT_FOR_ADV);
            final int responseCode = connection.getResponseCode();
            if (responseCode != HttpURLConnection.HTTP_OK) {
                throw new IOException("VAST response code " + responseCode);
            }
            final InputStream in = connection.getInputStream();
            return IoUtils.readStreamAndClose(in, "UTF-8");
        } finally {
            connection.disconnect();
        }
    }

    static Vast parse(String xml) throws XmlPullParserException, IOException {
        final XmlPullParser parser = Xml.newPullParser();
        parser.setInput(new StringReader(xml));

        final Vast vast = new Vast();
        final List<String> impressions = new ArrayList<>();
        Vast.VastAdv vastAdv = null;
        Vast.AdvMediaFile currentMediaFile = null;
        final List<Vast.AdvMediaFile> mediaFiles = new ArrayList<>();
        boolean inAd = false;
        boolean adDone = false;
        boolean inLinear = false;
        boolean linearDone = false;
        int duration = 0;

        for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
            if (event == XmlPullParser.START_TAG) {
                final String name = parser.getName();
                if ("Ad".equals(name) && !adDone) {
                    inAd = true;
                    vast.adId = parser.getAttributeValue(null, "id");
                } else if (!inAd) {
                    continue;
                } else if ("Wrapper".equals(name)) {
                    vast.wrapper = true;
                } else if ("InLine".equals(name)) {
                    vastAdv = new Vast.VastAdv();
                } else if ("VASTAdTagURI".equals(name)) {
                    vast.innerVastLink = text(parser);
                } else if ("Impression".equals(name)) {
                    addIfNotEmpty(impressions, text(parser));
                } else if ("Linear".equals(name) && !linearDone) {
                    inLinear = true;
                } else if (vastAdv != null && "Extension".equals(name)) {
                    final String type = parser.getAttributeValue(null, "type");
                    if (EXTENSION_TYPES.contains(type)) {
                        readExtension(vastAdv, type, text(parser));
                    }
                } else if (vastAdv == null || !inLinear) {
                    continue;
                } else if ("Duration".equals(name)) {
                    duration = parseTime(text(parser));
                } else if ("MediaFile".equals(name)) {
                    currentMediaFile = new Vast.AdvMediaFile();
                    currentMediaFile.type = parser.getAttributeValue(null, "type");
                    final String bitrate = parser.getAttributeValue(null, "bitrate");
                    currentMediaFile.bitrate = TextUtils.isEmpty(bitrate) ? null : parseInt(bitrate);
                    final boolean isMraid = "MRAID".equalsIgnoreCase(parser.getAttributeValue(null, "apiFramework"));
                    currentMediaFile.url = text(parser);
                    if (isMraid) {
                        vastAdv.mraidFile = currentMediaFile;
                    } else if (!TextUtils.isEmpty(currentMediaFile.url)) {
                        mediaFiles.add(currentMediaFile);
                    }
                } else if ("Tracking".equals(name)) {
                    final Vast.Tracking tracking = new Vast.Tracking();
                    tracking.event = parser.getAttributeValue(null, "event");
                    tracking.url = text(parser);
                    if (vastAdv.trackings == null) {
                        vastAdv.trackings = new ArrayList<>();
                    }
                    vastAdv.trackings.add(tracking);
                } else if ("ClickThrough".equals(name)) {
                    vastAdv.link = text(parser);
                    vastAdv.isClickable = !TextUtils.isEmpty(vastAdv.link);
                } else if ("ClickTracking".equals(name)) {
                    addIfNotEmpty(vastAdv.clickTracking, text(parser));
                }
            } else if (event == XmlPullParser.END_TAG) {
                final String name = parser.getName();
                if ("Ad".equals(name) && inAd) {
                    inAd = false;
                    adDone = true;
                } else if ("Linear".equals(name) && inLinear) {
                    inLinear = false;
                    linearDone = true;
                }
            }
        }

        vast.impressions = impressions.toArray(new String[impressions.size()]);
        if (vastAdv != null && !vast.wrapper && (!mediaFiles.isEmpty() || vastAdv.mraidFile != null)) {
            for (Vast.AdvMediaFile mediaFile : mediaFiles) {
                mediaFile.duration = duration;
            }
            if (vastAdv.mraidFile != null) {
                vastAdv.mraidFile.duration = duration;
            }
            vastAdv.mediaFiles = mediaFiles.toArray(new Vast.AdvMediaFile[mediaFiles.size()]);
            vast.vastAdv = vastAdv;
        }
        return vast;
    }

    private static void readExtension(Vast.VastAdv vastAdv, String type, String value) {
        if (value == null) {
            return;
        }
        switch (type) {
            case Vast.VastAdv.SKIP_AD:
                vastAdv.skipAdv = value;
                break;
            case Vast.VastAdv.ADD_CLICK:
                vastAdv.addClick = value;
                break;
            case Vast.VastAdv.LINK_TEXT:
                vastAdv.linkText = value;
                break;
            case Vast.VastAdv.IS_CLICKABLE:
                vastAdv.isClickable = parseBoolean(value);
                break;
            case Vast.VastAdv.SKIP_TIME:
                vastAdv.skipTime = parseTime(value);
                break;
            case Vast.VastAdv.START_TIME:
                vastAdv.startTime = parseTime(value);
                break;
            case Vast.VastAdv.FIVE_SECOND_POINT:
                vastAdv.fiveSecondPoint = value;
                break;
            case Vast.VastAdv.ADRIVER_PIXEL:
                vastAdv.adriverPixel = value;
                break;
            case Vast.VastAdv.CLOSE_ACT:
                vastAdv.closeAct = parseBoolean(value);
                break;
            case Vast.VastAdv.EXCLUSIVE:
                vastAdv.exclusive = parseBoolean(value);
                break;
            default:
                break;
        }
    }

    /**
     * The text of the current element, trimmed.
     */
    private static String text(XmlPullParser parser) throws XmlPullParserException, IOException {
        final String text = parser.nextText();
        return text != null ? text.trim() : null;
    }

    private static void addIfNotEmpty(List<String> list, String value) {
        if (!TextUtils.isEmpty(value)) {
            list.add(value);
        }
    }

    private static boolean parseBoolean(String value) {
        return "1".equals(value) || "true".equalsIgnoreCase(value);
    }

    private static Integer parseInt(String value) {
        try {
            return Integer.valueOf(value.trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /**
     * Seconds of a time written as HH:MM:SS(.mmm), MM:SS or SS; 0 when it cannot be read.
     */
    private static int parseTime(String value) {
        if (TextUtils.isEmpty(value)) {
            return 0;
        }
        int seconds = 0;
        for (String part : value.split(":")) {
            final int dot = part.indexOf('.');
            final Integer number = parseInt(dot >= 0 ? part.substring(0, dot) : part);
            if (number == null) {
                return 0;
            }
            seconds = seconds * 60 + number;
        }
        return seconds;
    }
}
