/*
 * Full playback description of a video, with fields for media files, ad timing, credits,
 * watermarks, audit pixels, localizations and subtitles. The JSON and serializable hooks here
 * handle only content_formats_require_subscription, the one field without @Value. When reading,
 * its format names become MediaFormat objects; when writing, they turn back into names. Both hook
 * pairs share one helper through the ValueReader and ValueWriter interfaces.
 */
package ru.valvonex.framework.model.value;

import android.text.TextUtils;

import java.util.Collection;
import java.util.HashSet;

import org.json.JSONException;

import ru.valvonex.framework.utils.ArrayUtils;
import ru.valvonex.framework.utils.JsonableReader;
import ru.valvonex.framework.utils.JsonableWriter;
import ru.valvonex.framework.utils.SerializableReader;
import ru.valvonex.framework.utils.SerializableWriter;
import ru.valvonex.framework.utils.ValueReader;
import ru.valvonex.framework.utils.ValueWriter;

public class VideoFull extends BaseValue implements CustomJsonable, CustomSerializable {
    /**
     * 0 stands for "not set" in credits_begin_time and is what isCreditsBeginTimeUndefined tests
     * for.
     */
    public static final int UNDEFINED_CREDITS_BEGIN_TIME = 0;
    private static final String TITLE = "title";
    private static final String COMPILATION_ID = "compilation_id";
    private static final String COMPILATION = "compilation";
    private static final String SHARING_DISABLE = "sharing_disabled";
    private static final String PERCENT_TO_MARK = "percent_to_mark";
    private static final String MIDROLL = "midroll";
    private static final String CREDITS_BEGIN_TIME = "credits_begin_time";
    private static final String GENRY_IDS = "genry_ids";
    private static final String CATEGORY_IDS = "category_ids";
    private static final String TNS_ID = "tns_id";
    private static final String COPYRIGHT_OVERLAY = "copyright_overlay";
    private static final String LOCALIZATIONS = "localizations";
    private static final String SUBTITLES = "subtitles";
    private static final String FILES = "files";
    private static final String WATERMARK = "watermark";
    private static final String MAX_PAUSEROLLS = "max_pauserolls";
    private static final String PIXELAUDIT = "pixelaudit";
    private static final String WATCHID = "watchid";
    private static final String DURATION = "duration";
    private static final String CONTENT_FORMATS_REQUIRE_SUBSCRIPTION = "content_formats_require_subscription";

    @Value(jsonKey = WATCHID)
    public String watchid = null;
    @Value(jsonKey = TITLE)
    public String title = null;
    @Value(jsonKey = COMPILATION)
    public String compilation = null;
    /**
     * id передачи, указывается в том случае, если контент-айтем является эпизодом одной передачи
     */
    @Value(jsonKey = COMPILATION_ID)
    public int compilation_id;
    /**
     * true, если нельзя пошарить фильм
     */
    @Value(jsonKey = SHARING_DISABLE)
    public boolean sharing_disabled = false;
    @Value(jsonKey = GENRY_IDS)
    public int[] genry_ids = null;
    @Value(jsonKey = CATEGORY_IDS)
    public int[] category_ids = null;
    /**
     * Время врезок рекламы (пауз)
     */
    @Value(jsonKey = MIDROLL)
    public int[] midroll = null;
    @Value(jsonKey = TNS_ID)
    public String tns_id = null;
    @Value(jsonKey = COPYRIGHT_OVERLAY)
    public String copyright_overlay = null;
    /**
     * Процент досмотренности, при котором фильм отмечается просмотренным
     */
    @Value(jsonKey = PERCENT_TO_MARK)
    public float percent_to_mark = 0;
    /**
     * Время в секундах, с которого у фильма идут титры.
     * 0 означает, что значение не задано.
     */
    @Value(jsonKey = CREDITS_BEGIN_TIME)
    public int credits_begin_time = UNDEFINED_CREDITS_BEGIN_TIME;
    @Value(jsonKey = MAX_PAUSEROLLS)
    public int max_pauserolls = -1;
    /**
     * продолжительность фильма в секундах
     */
    @Value(jsonKey = DURATION)
    public int duration = 0;
    /**
     * список файлов на отдачу
     */
    @Value(jsonKey = FILES)
    public MediaFile[] files = null;
    /**
     * водяные знаки показываемые сверху фильма
     */
    @Value(jsonKey = WATERMARK)
    public Watermark[] watermark = null;
    /**
     * массив рекламных URL{@link PixelAudit}
     */
    @Value(jsonKey = PIXELAUDIT)
    public PixelAudit[] pixelAudits = null;
    @Value(jsonKey = LOCALIZATIONS)
    public Localization[] localizations;
    @Value(jsonKey = SUBTITLES)
    public SubtitlesFile[] subtitles;

    /**
     * Filled only by the custom read hooks; null when the source holds no recognised media
     * formats.
     */
    public MediaFormat[] content_formats_require_subscription = null;

    @Override
    public void read(JsonableReader jsonable_reader) throws JSONException {
        // This hook reads only the subscription formats and touches no other field.
        readContentFormatsRequireSubscription(jsonable_reader);
    }

    @Override
    public void write(JsonableWriter jsonable_writer) throws JSONException {
        // A JSONException propagates to the caller, while any other failure is printed and
        // dropped, so the output just lacks the key.
        try {
            writeContentFormatsRequireSubscription(jsonable_writer);
        } catch (JSONException jsonex) {
            throw jsonex;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void read(SerializableReader serializable_reader) {
        readContentFormatsRequireSubscription(serializable_reader);
    }

    @Override
    public void write(SerializableWriter serializable_writer) {
        // Unlike the JSON path, every failure here is printed and swallowed.
        try {
            writeContentFormatsRequireSubscription(serializable_writer);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void readContentFormatsRequireSubscription(ValueReader value_reader) {
        // Cleared first, so an old value never survives a read that throws or finds nothing.
        content_formats_require_subscription = null;
        final String[] strings = value_reader.readStringArray(CONTENT_FORMATS_REQUIRE_SUBSCRIPTION);
        MediaFormat[] formats;
        if (!ArrayUtils.isEmpty(strings)) {
            // A HashSet collapses duplicate names and loses their order. Blank names and formats
            // that are not MediaFormat instances are skipped.
            final Collection<MediaFormat> set = new HashSet<>();
            for (String s : strings) {
                if (!TextUtils.isEmpty(s)) {
                    final ContentFormat cf = ContentFormat.fromName(s);
                    if (cf instanceof MediaFormat) {
                        set.add((MediaFormat) cf);
                    }
                }
            }
            // An array with no usable entries becomes null rather than an empty array.
            if (!set.isEmpty()) {
                formats = set.toArray(new MediaFormat[set.size()]);
            } else {
                formats = null;
            }
        } else {
            formats = null;
        }
        content_formats_require_subscription = formats;
    }

    /**
     * Writes each format's Name, which the reader turns back into a format with fromName. A null
     * or empty array writes nothing, and that reads back as null.
     */
    private void writeContentFormatsRequireSubscription(ValueWriter value_writer) throws Exception {
        if (!ArrayUtils.isEmpty(content_formats_require_subscription)) {
            final String[] strings = new String[content_formats_require_subscription.length];
            for (int i = 0; i < content_formats_require_subscription.length; i++) {
                strings[i] = content_formats_require_subscription[i].Name;
            }
            value_writer.writeStringArray(CONTENT_FORMATS_REQUIRE_SUBSCRIPTION, strings);
        }
    }

    /**
     * True when credits_begin_time is 0, the value that means no credits start time was given.
     */
    public boolean isCreditsBeginTimeUndefined() {
        return credits_begin_time == UNDEFINED_CREDITS_BEGIN_TIME;
    }
}
