/*
 * Holds one advertisement: its identifiers, media files, skip rules, audit string lists for the
 * 25, 50, 75 and 100 marks plus click and close, and MRAID data once a media file is set. read
 * normalizes the phone and link fields. equals and hashCode cover one shared set of fields.
 * SQL_CREATE and getContentValues define the row kept in the local table. getAdvType maps a player
 * block type to the type string that AdvList stamps on every Adv it builds. setMraidFile switches
 * getType from VIDEO to MRAID and replaces duration.
 */
package ru.valvonex.framework.model.value;

import android.content.ContentValues;
import android.support.annotation.NonNull;
import android.telephony.PhoneNumberUtils;
import android.text.TextUtils;

import java.util.Arrays;

import org.json.JSONException;

import ru.valvonex.framework.media.adv.AdvBlock;
import ru.valvonex.framework.model.IAdvStatistics;
import ru.valvonex.framework.utils.JsonableReader;
import ru.valvonex.framework.utils.JsonableWriter;
import ru.valvonex.framework.utils.L;

public class Adv extends BaseValue implements CustomJsonable {
    @Value(jsonKey = ORDER_ID) public int order_id = 0;
    @Value(jsonKey = LINK) public String link;
    @Value(jsonKey = TITLE) public String title;
    /**
     * duration starts from JSON, but setMraidFile overwrites it with the media file's duration, or
     * with 0.
     */
    @Value(jsonKey = DURATION) public int duration = 0;
    @Value(jsonKey = FILES) public MediaFile[] files;
    @Value(jsonKey = CAN_SKIP) public boolean can_skip = false;
    @Value public int skipTime = 0;
    @Value(jsonKey = SHOW_MOVE_ADV_SITE) public boolean show_move_adv_site = false;
    @Value(jsonKey = SAVE_SHOW) public boolean save_show = false;
    @Value(jsonKey = TYPE) public String type;
    @Value(jsonKey = ID) public int id = 0;
    @Value(jsonKey = PHONE) public String phone;
    @Value(jsonKey = THIRD_PARTY_ADV_XML_LINK) public String third_party_adv_xml_link;
    @Value(jsonKey = PX_AUDIT) public String[] px_audit;
    @Value public String[] pxVastAudit;
    @Value(jsonKey = PX_AUDIT_25) public String[] px_audit_25;
    @Value(jsonKey = PX_AUDIT_50) public String[] px_audit_50;
    @Value(jsonKey = PX_AUDIT_75) public String[] px_audit_75;
    @Value(jsonKey = PX_AUDIT_100) public String[] px_audit_100;
    /**
     * close_px_audit is a single string, unlike the other audit fields, which are arrays.
     */
    @Value(jsonKey = PX_AUDIT_CLOSE) public String close_px_audit;
    @Value(jsonKey = SEC_TO_MARK) public int sec_to_mark = 0;
    @Value(jsonKey = PERCENT_TO_MARK) public int percent_to_mark = 0;
    /**
     * startTime starts at -1. It, fiveSecondPoint, adId, adriverPixel, closeAct and px_audit_click
     * are left out of both equals and hashCode.
     */
    @Value public int startTime = -1;
    @Value public String fiveSecondPoint = null;
    @Value public String adId;
    @Value public String adriverPixel = null;
    @Value public boolean closeAct = false;
    @Value public boolean clicked = false;
    /**
     * linkText defaults to an empty string rather than null. equals still treats two nulls as a
     * match.
     */
    @Value public String linkText = "";
    @Value(jsonKey = PX_AUDIT_CLICK) public String px_audit_click;
    @Value public String addClick;
    @Value public String[] clickTracking;
    @Value public String skipAdd;
    public boolean mraidLoaded = false;
    @Value public String mraidUrl;
    @Value public Vast.AdvMediaFile mraidFile;
    @Value(jsonKey = CAMPAIGN_ID) public int campaign_id = 0;
    @Value(jsonKey = CONTENT_TYPE) public String content_type;
    @Value public IAdvStatistics advStatistics;
    @Value public RpcAdvContext rpcAdvContext;

    private static final String ORDER_ID = "order_id";
    private static final String LINK = "link";
    private static final String TITLE = "title";
    private static final String DURATION = "duration";
    private static final String FILES = "files";
    private static final String CAN_SKIP = "can_skip";
    private static final String SHOW_MOVE_ADV_SITE = "show_move_adv_site";
    private static final String SAVE_SHOW = "save_show";
    private static final String TYPE = "type";
    private static final String ID = "id";
    private static final String PHONE = "phone";
    private static final String THIRD_PARTY_ADV_XML_LINK = "third_party_adv_xml_link";
    private static final String PX_AUDIT = "px_audit";
    private static final String PX_AUDIT_25 = "px_audit_25";
    private static final String PX_AUDIT_50 = "px_audit_50";
    private static final String PX_AUDIT_75 = "px_audit_75";
    private static final String PX_AUDIT_100 = "px_audit_100";
    private static final String PX_AUDIT_CLOSE = "close_px_audit";
    private static final String SEC_TO_MARK = "sec_to_mark";
    private static final String PERCENT_TO_MARK = "percent_to_mark";
    private static final String CAMPAIGN_ID = "campaign_id";
    private static final String PX_AUDIT_CLICK = "px_audit_click";
    private static final String CONTENT_TYPE = "content_type";

    public static final String CONTENT_TYPE_VAST = "vast";
    public static final String CONTENT_TYPE_VAST_VI = "vast_vi";

    public static final String TYPE_PREROLL = "preroll";
    public static final String TYPE_MIDROLL = "midroll";
    public static final String TYPE_POSTROLL = "postroll";
    public static final String TYPE_PAUSEROLL = "pauseroll";

    @NonNull
    public static String getAdvType(AdvBlock.Type blockType) {
        String result = null;
        switch (blockType) {
            case PREROLL:
                result = Adv.TYPE_PREROLL;
                break;
            case MIDROLL:
                result = Adv.TYPE_MIDROLL;
                break;
            case POSTROLL:
            case POSTROLL_PAUSE:
                result = Adv.TYPE_POSTROLL;
                break;
            case PAUSEROLL:
                result = Adv.TYPE_PAUSEROLL;
                break;
            default:
                break;
        }
        return result;
    }

    @Override
    public boolean equals(Object o) {
        // An object equals itself. Otherwise the other object must have exactly the same runtime
        // class, pass super.equals, and match on every listed field. Arrays go through
        // Arrays.equals, which compares element by element. String and object fields are compared
        // null-safely, so two nulls match.
        boolean result = false;
        if (this == o) result = true;
        else if (o != null && getClass() == o.getClass() && super.equals(o)) {
            Adv adv = (Adv) o;
            return campaign_id == adv.campaign_id
                    && can_skip == adv.can_skip
                    && clicked == adv.clicked
                    && duration == adv.duration
                    && id == adv.id
                    && mraidLoaded == adv.mraidLoaded
                    && order_id == adv.order_id
                    && percent_to_mark == adv.percent_to_mark
                    && save_show == adv.save_show
                    && sec_to_mark == adv.sec_to_mark
                    && show_move_adv_site == adv.show_move_adv_site
                    && skipTime == adv.skipTime
                    && (addClick != null ? addClick.equals(adv.addClick) : adv.addClick == null)
                    && (advStatistics != null ? advStatistics.equals(adv.advStatistics) : adv.advStatistics == null)
                    && Arrays.equals(clickTracking, adv.clickTracking)
                    && (close_px_audit != null ? close_px_audit.equals(adv.close_px_audit) : adv.close_px_audit == null)
                    && (content_type != null ? content_type.equals(adv.content_type) : adv.content_type == null)
                    && (rpcAdvContext != null ? rpcAdvContext.equals(adv.rpcAdvContext) : adv.rpcAdvContext == null)
                    && Arrays.equals(files, adv.files)
                    && (link != null ? link.equals(adv.link) : adv.link == null)
                    && (linkText != null ? linkText.equals(adv.linkText) : adv.linkText == null)
                    && (mraidFile != null ? mraidFile.equals(adv.mraidFile) : adv.mraidFile == null)
                    && (mraidUrl != null ? mraidUrl.equals(adv.mraidUrl) : adv.mraidUrl == null)
                    && (phone != null ? phone.equals(adv.phone) : adv.phone == null)
                    && Arrays.equals(px_audit, adv.px_audit)
                    && Arrays.equals(px_audit_100, adv.px_audit_100)
                    && Arrays.equals(px_audit_25, adv.px_audit_25)
                    && Arrays.equals(px_audit_50, adv.px_audit_50)
                    && Arrays.equals(px_audit_75, adv.px_audit_75)
                    && Arrays.equals(pxVastAudit, adv.pxVastAudit)
                    && (skipAdd != null ? skipAdd.equals(adv.skipAdd) : adv.skipAdd == null)
                    && (third_party_adv_xml_link != null ? third_party_adv_xml_link.equals(adv.third_party_adv_xml_link) : adv.third_party_adv_xml_link == null)
                    && (title != null ? title.equals(adv.title) : adv.title == null)
                    && (type != null ? type.equals(adv.type) : adv.type == null);
        }
        return result;
    }

    @Override
    public int hashCode() {
        // Folds in the same fields that equals compares, as 31 * result + value, with 0 for null
        // and 1 or 0 for booleans; super.hashCode is not mixed in. Example: campaign_id 5 and
        // order_id 2 give 31 * 5 + 2 = 157 after the second step. A field added to equals needs
        // adding here as well, or equal ads could hash differently.
        int result = campaign_id;
        result = 31 * result + order_id;
        result = 31 * result + (link != null ? link.hashCode() : 0);
        result = 31 * result + (title != null ? title.hashCode() : 0);
        result = 31 * result + duration;
        result = 31 * result + (files != null ? Arrays.hashCode(files) : 0);
        result = 31 * result + (can_skip ? 1 : 0);
        result = 31 * result + skipTime;
        result = 31 * result + (show_move_adv_site ? 1 : 0);
        result = 31 * result + (save_show ? 1 : 0);
        result = 31 * result + (type != null ? type.hashCode() : 0);
        result = 31 * result + id;
        result = 31 * result + (phone != null ? phone.hashCode() : 0);
        result = 31 * result + (third_party_adv_xml_link != null ? third_party_adv_xml_link.hashCode() : 0);
        result = 31 * result + (px_audit != null ? Arrays.hashCode(px_audit) : 0);
        result = 31 * result + (pxVastAudit != null ? Arrays.hashCode(pxVastAudit) : 0);
        result = 31 * result + (px_audit_25 != null ? Arrays.hashCode(px_audit_25) : 0);
        result = 31 * result + (px_audit_50 != null ? Arrays.hashCode(px_audit_50) : 0);
        result = 31 * result + (px_audit_75 != null ? Arrays.hashCode(px_audit_75) : 0);
        result = 31 * result + (px_audit_100 != null ? Arrays.hashCode(px_audit_100) : 0);
        result = 31 * result + (close_px_audit != null ? close_px_audit.hashCode() : 0);
        result = 31 * result + (clicked ? 1 : 0);
        result = 31 * result + (linkText != null ? linkText.hashCode() : 0);
        result = 31 * result + sec_to_mark;
        result = 31 * result + percent_to_mark;
        result = 31 * result + (content_type != null ? content_type.hashCode() : 0);
        result = 31 * result + (rpcAdvContext != null ? rpcAdvContext.hashCode() : 0);
        result = 31 * result + (skipAdd != null ? skipAdd.hashCode() : 0);
        result = 31 * result + (addClick != null ? addClick.hashCode() : 0);
        result = 31 * result + (clickTracking != null ? Arrays.hashCode(clickTracking) : 0);
        result = 31 * result + (advStatistics != null ? advStatistics.hashCode() : 0);
        result = 31 * result + (mraidFile != null ? mraidFile.hashCode() : 0);
        result = 31 * result + (mraidUrl != null ? mraidUrl.hashCode() : 0);
        result = 31 * result + (mraidLoaded ? 1 : 0);
        return result;
    }

    @Override
    public void read(JsonableReader in) throws JSONException {
        // The phone and link cleanup runs only when the reader's AllFields is false. read assigns
        // no other field.
        if (!in.AllFields) {
            // A phone that PhoneNumberUtils does not accept as a global number is logged and
            // cleared. This step runs before the link step, so a number moved over from link is
            // not checked twice; it has just passed the same test.
            if (!TextUtils.isEmpty(phone) && !PhoneNumberUtils.isGlobalPhoneNumber(phone)) {
                L.d(String.format("Phone number format unrecognized: %s", phone));
                phone = null;
            }
            // A link that is itself a phone number is never kept as a link. It fills phone only if
            // phone is empty, and link is cleared either way. Example: phone "abc" with link
            // "+123456789" ends as phone "+123456789" and link null.
            if (!TextUtils.isEmpty(link) && PhoneNumberUtils.isGlobalPhoneNumber(link)) {
                if (TextUtils.isEmpty(phone)) phone = link;
                link = null;
            }
        }
    }

    @Override
    public void write(JsonableWriter out) {
        //nothing
    }

    //DB
    public static final String TABLE = "avd";
    public static final String COLUMN_ID = "id";
    public static final String COLUMN_CAMPAIGN_ID = "campaign_id";
    public static final String COLUMN_ORDER_ID = "order_id";
    public static final String COLUMN_WATCHED_ID = "watched_id";
    public static final String COLUMN_LINUX_TIME = "linux_time";
    public static final String COLUMN_SITE = "site";
    public static final String COLUMN_TYPE = "type";

    /**
     * linux_time is declared TIME, which SQLite gives NUMERIC affinity, so the long from
     * getContentValues is kept as an integer. No column is a key, so duplicate rows are allowed.
     */
    public static final String SQL_CREATE = "CREATE TABLE " + TABLE + " (" +
            COLUMN_ID + " INTEGER," +
            COLUMN_CAMPAIGN_ID + " INTEGER," +
            COLUMN_ORDER_ID + " INTEGER," +
            COLUMN_WATCHED_ID + " TEXT," +
            COLUMN_SITE + " TEXT," +
            COLUMN_LINUX_TIME + " TIME," +
            COLUMN_TYPE + " TEXT);";

    /**
     * Builds a full row from this ad's id, campaign_id and order_id plus the caller's values. The
     * stored type is the argument, not the type field.
     */
    public ContentValues getContentValues(String watchid, long linuxtime, String site, String type) {
        ContentValues result = new ContentValues();
        result.put(COLUMN_ID, id);
        result.put(COLUMN_CAMPAIGN_ID, campaign_id);
        result.put(COLUMN_ORDER_ID, order_id);
        result.put(COLUMN_WATCHED_ID, watchid);
        result.put(COLUMN_LINUX_TIME, linuxtime);
        result.put(COLUMN_SITE, site);
        result.put(COLUMN_TYPE, type);
        return result;
    }

    /**
     * Holds only linux_time, so applying it to a row leaves every other column unchanged.
     */
    public ContentValues getContentValues(long linuxtime) {
        ContentValues result = new ContentValues();
        result.put(COLUMN_LINUX_TIME, linuxtime);
        return result;
    }

    public enum AdvType {
        NONE,
        MRAID,
        VIDEO
    }

    public AdvType getType() {
        // Returns MRAID exactly when mraidFile is set. NONE is never returned here.
        return mraidFile != null
                ? AdvType.MRAID
                : AdvType.VIDEO;
    }

    public int getDuration() {
        return duration;
    }

    /**
     * Always resets mraidLoaded to false, then copies url and duration from the media file,
     * replacing the duration read from JSON. A null file clears mraidUrl and sets duration to 0,
     * which getDuration then returns.
     */
    public void setMraidFile(Vast.AdvMediaFile advMediaFile) {
        mraidLoaded = false;
        mraidFile = advMediaFile;
        if (mraidFile != null) {
            mraidUrl = mraidFile.url;
            duration = mraidFile.duration;
        } else {
            mraidUrl = null;
            duration = 0;
        }
    }
}
