/*
 * Holds a parsed VAST ad response (ad id, inline creative data, impression URLs, extension
 * settings and a link to an inner VAST) and turns it into the app's Adv model.
 * createAdvFromVastAdv copies identity fields from an existing Adv and timing and click settings
 * from the VastAdv. It then fills media files, the MRAID file and pixel-audit URL arrays through
 * three private helpers, one per concern. A wrapper response yields no Adv; getChildVast fetches
 * the VAST its innerVastLink points to through VastHelper.
 */
package ru.valvonex.framework.model.value;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import ru.valvonex.framework.model.AdvProblemContext;
import ru.valvonex.framework.model.VastHelper;
import ru.valvonex.framework.utils.ArrayUtils;
import ru.valvonex.framework.utils.L;

public class Vast {
    public static class VastAdv {
        public static final String SKIP_AD = "skipAd";
        public static final String ADD_CLICK = "addClick";
        public static final String LINK_TEXT = "linkTxt";
        public static final String IS_CLICKABLE = "isClickable";
        public static final String SKIP_TIME = "skipTime";
        public static final String START_TIME = "startTime";
        public static final String FIVE_SECOND_POINT = "fiveSecondPoint";
        public static final String ADRIVER_PIXEL = "adriverPixel";
        public static final String CLOSE_ACT = "closeAct";
        public static final String EXCLUSIVE = "exclusive";
        /**
         * Initialized non-null because createAdvFromVastAdv converts it to an array without a null
         * check.
         */
        public List<String> clickTracking = new ArrayList<>();
        public AdvMediaFile[] mediaFiles;
        public AdvMediaFile mraidFile;
        public List<Tracking> trackings;
        public int id = 0;
        public int skipTime = 0;
        public String linkText = "";
        public boolean isClickable = false;
        public String skipAdv = null;
        public String addClick = null;
        public String link = null;
        public int startTime = -1;
        public String fiveSecondPoint = null;
        public String adriverPixel = null;
        public boolean exclusive = false;
        public boolean closeAct = false;
    }

    /**
     * copyPxAudits reads only start, creativeView, the quartiles, midpoint and complete; pause,
     * mute and fullscreen entries are ignored there.
     */
    public static class Tracking  {
        public static final String START = "start";
        public static final String PAUSE= "pause";
        public static final String MIDPOINT = "midpoint";
        public static final String FIRST_QUARTILE = "firstQuartile";
        public static final String THIRD_QUARTILE = "thirdQuartile";
        public static final String COMPLETE = "complete";
        public static final String MUTE = "mute";
        public static final String FULLSCREEN = "fullscreen";
        public static final String CREATIVE_VIEW = "creativeView";

        public String event;
        public String url;
    }


    public static class AdvMediaFile  {
        public String url;
        public int duration;
        public String type;
        public Integer bitrate;
    }

    public static class ExtensionUrl {
        public static final int METHOD_REPLACE = 0;
        public static final int METHOD_APPEND = 1;
        public static final int SCOPE_SESSION = 0;
        public static final int SCOPE_BLOCK = 1;
        public String urlPart;
        public String isFinal;
        /**
         * -1 matches none of the SCOPE_ or METHOD_ constants, so it marks a value that was never
         * set.
         */
        public int scope = -1;
        public int method = -1;
    }

    public static class ExtensionTracks {
        public ArrayList<String> onVastLoad ;
        public ArrayList<String> onVastEmpty ;
    }

    public String adId;
    public VastAdv vastAdv;
    public String[] impressions;
    public ExtensionUrl extUrl;
    public ExtensionTracks extensionTracks = new ExtensionTracks();
    public String innerVastLink;
    public int innerLevel = 0;
    public boolean wrapper = false;

    /**
     * Returns null for an empty VAST or a wrapper. original_adv is dereferenced without a check,
     * so it must be non-null.
     */
    public static Adv createAdvFromVastAdv(Vast vast, Adv original_adv) {
        if (VastHelper.isEmpty(vast) || vast.wrapper) {
            return null;
        }

        final VastAdv vast_adv = vast.vastAdv;
        final Adv adv = new Adv();
        adv.id = original_adv.id;
        adv.order_id = original_adv.order_id;
        adv.campaign_id = original_adv.campaign_id;
        adv.linkText = vast_adv.linkText;
        // Link and phone survive only for clickable creatives.
        adv.link = vast_adv.isClickable ? vast_adv.link : null;
        adv.phone = vast_adv.isClickable ? original_adv.phone : null;
        adv.third_party_adv_xml_link = original_adv.third_party_adv_xml_link;
        // Skipping is enabled only by a positive skip time: 5 gives true, 0 gives false.
        adv.can_skip = vast_adv.skipTime > 0;
        adv.skipTime = vast_adv.skipTime;
        adv.startTime = vast_adv.startTime;
        adv.fiveSecondPoint = vast_adv.fiveSecondPoint;
        adv.adriverPixel = vast_adv.adriverPixel;
        adv.closeAct = vast_adv.closeAct;
        adv.clickTracking = vast_adv.clickTracking.toArray(new String[vast_adv.clickTracking.size()]);
        adv.adId = vast.adId;
        adv.type = original_adv.type;

        // copyMediaFiles must run before the duration check below, because it sets the duration
        // from the last media file.
        copyMediaFiles(vast_adv, adv);
        copyMraidFile(vast_adv, adv);
        copyPxAudits(vast, vast_adv, adv);

        // The click audit comes from the original Adv, not from the VAST click trackings.
        adv.px_audit_click = original_adv.px_audit_click;

        // Falls back to the original duration when the VAST gives none, e.g. a last media file
        // with duration 0 and an original of 30 yields 30.
        if (adv.duration <= 0 && original_adv.duration > 0) {
            adv.duration = original_adv.duration;
        }

        return adv;
    }

    private static void copyMraidFile(VastAdv from, Adv to) {
        if (from.mraidFile != null) {
            to.setMraidFile(from.mraidFile);
        }
    }

    /**
     * Sorts tracking URLs by event into per-quartile arrays, with start and creativeView both
     * going to pxVastAudit. When trackings is null, nothing is copied, not even impressions, and
     * the Adv arrays stay as they were.
     */
    private static void copyPxAudits(Vast vast, VastAdv from, Adv to) {
        if (from.trackings != null) {
            final List<String> vastPxAudits = new ArrayList<>();
            final List<String> px_audit_25 = new ArrayList<>();
            final List<String> px_audit_50 = new ArrayList<>();
            final List<String> px_audit_75 = new ArrayList<>();
            final List<String> px_audit_100 = new ArrayList<>();

            for (Tracking tracking : from.trackings) {
                if (Vast.Tracking.START.equals(tracking.event) || Vast.Tracking.CREATIVE_VIEW.equals(tracking.event)) {
                    vastPxAudits.add(tracking.url);
                } else if (Vast.Tracking.FIRST_QUARTILE.equals(tracking.event)) {
                    px_audit_25.add(tracking.url);
                } else if (Vast.Tracking.MIDPOINT.equals(tracking.event)) {
                    px_audit_50.add(tracking.url);
                } else if (Vast.Tracking.THIRD_QUARTILE.equals(tracking.event)) {
                    px_audit_75.add(tracking.url);
                } else if (Vast.Tracking.COMPLETE.equals(tracking.event)) {
                    px_audit_100.add(tracking.url);
                }
            }

            // Non-empty impression URLs are added after the start and creativeView URLs in
            // pxVastAudit.
            if (!ArrayUtils.isEmpty(vast.impressions)) {
                for (int index = 0; index < vast.impressions.length; ++index) {
                    if (!TextUtils.isEmpty(vast.impressions[index])) {
                        vastPxAudits.add(vast.impressions[index]);
                    }
                }
            }

            to.px_audit_25 = px_audit_25.toArray(new String[px_audit_25.size()]);
            to.px_audit_50 = px_audit_50.toArray(new String[px_audit_50.size()]);
            to.px_audit_75 = px_audit_75.toArray(new String[px_audit_75.size()]);
            to.px_audit_100 = px_audit_100.toArray(new String[px_audit_100.size()]);
            to.pxVastAudit = vastPxAudits.toArray(new String[vastPxAudits.size()]);
        }
    }

    /**
     * Each file gets a content format taken from Mp4.Values, walked from the last entry towards
     * the first and held at index 0 once reached. With three values a, b, c and four files the
     * formats are c, b, a, a.
     */
    private static void copyMediaFiles(VastAdv from, Adv to){
        if (!ArrayUtils.isEmpty(from.mediaFiles)) {
            L.dTag("ADV", "Adv files count is ", from.mediaFiles.length);
            to.files = new MediaFile[from.mediaFiles.length];
            final Mp4[] quality = Mp4.Values.toArray(new Mp4[Mp4.Values.size()]);
            int quality_index = quality.length - 1;
            for (int index = 0, len = from.mediaFiles.length; index < len; ++index) {
                to.files[index] = new MediaFile();
                to.files[index].url = from.mediaFiles[index].url;
                to.files[index].content_format = quality[quality_index].Name;

                if (quality_index > 0) {
                    --quality_index;
                }
            }
            // The duration is taken from the last media file only.
            to.duration = from.mediaFiles[from.mediaFiles.length - 1].duration;
        } else {
            L.dTag("ADV", "Adv files are empty");
            // An empty array rather than null; the duration is left untouched in this case.
            to.files = new MediaFile[0];
        }
    }

    /**
     * Returns null when there is no inner link or the fetch yields nothing. The retry and timeout
     * arguments go straight to VastHelper.getVast, and the child's level is set to innerLevelLimit
     * + 1, not to this VAST's innerLevel + 1.
     */
    public Vast getChildVast(int innerLevelLimit, int maxRetries,
                             int retryCount, int connectTimeout,
                             AdvProblemContext.AdvErrorListener advErrorListener) {
        if (innerVastLink == null) {
            return null;
        }

        final Vast vast= VastHelper.getVast(innerVastLink, maxRetries, retryCount, connectTimeout, advErrorListener);
        if (vast != null) {
            vast.innerLevel = innerLevelLimit + 1;
        }

        return vast;
    }
}
