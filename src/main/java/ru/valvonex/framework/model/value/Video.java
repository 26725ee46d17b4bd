/*
 * Video content item that extends BaseContent with compilation, season, episode and poster and
 * thumb images. It is built either from a ShortContentInfo summary, whose image paths lose their
 * size segment, or through JsonableReader. The path getters append a suffix on demand: either the
 * fixed TV size or a grid suffix loaded from resources. read and write handle these extra fields
 * only when the reader or writer is not in AllFields mode; BaseContent handles the rest. UNDEFINED
 * (-1) marks numeric fields with no value.
 */
package ru.valvonex.framework.model.value;

import android.text.TextUtils;

import java.util.Arrays;

import org.json.JSONException;

import ru.valvonex.framework.R;
import ru.valvonex.framework.model.Presenter;
import ru.valvonex.framework.utils.ArrayUtils;
import ru.valvonex.framework.utils.JsonableReader;
import ru.valvonex.framework.utils.JsonableWriter;

/**
 * Класс, описывающий видео.
 */
public class Video extends BaseContent {
    /**
     * Неопределённое значение числовых полей.
     */
    public static final int UNDEFINED = -1;
    /**
     * размеры thumb для тв
     */
    private static final String TV_THUMB_SIZES = "/640x360/";
    private static final String COMPILATION = "compilation";
    private static final String COMPILATION_ID = "compilation_id";
    private static final String SEASON = "season";
    private static final String EPISODE = "episode";
    private static final String TITLE_STRING = "title_string";
    private static final String POSTER_ORIGINALS = "poster_originals";
    private static final String THUMB_ORIGINALS = "thumb_originals";

    /**
     * номер сезона
     */
    @Value(jsonKey = "season")
    public int season;
    /**
     * номер эпизода
     */
    @Value(jsonKey = "episode")
    public int episode;
    /**
     * Заглавие сериала(заголовок)
     */
    @Value(jsonKey = "title_string")
    public String title_string;
    /**
     * {@link Image} постера
     */
    @Value(fieldKey = "poster_originals")
    public Image poster;
    /**
     * {@link Image} превью
     */
    @Value(fieldKey = "thumb_originals")
    public Image thumb;


    public Video() {
        compilation = UNDEFINED;
        season = UNDEFINED;
        episode = UNDEFINED;
        title_string = null;
        poster = null;
        thumb = null;
    }

    /**
     * @param short_cont короткая информация о контенте
     */
    public Video(ShortContentInfo short_cont) {
        id = short_cont.id;
        title = short_cont.title;
        title_string = short_cont.titleString;
        description = short_cont.description;
        isVideo = short_cont.isVideo;

        ivi_rating_10 = short_cont.ivi_rating_10;
        kp_rating = short_cont.kp_rating;
        imdb_rating = short_cont.imdb_rating;

        year = short_cont.year;
        kind = short_cont.kind;
        country = short_cont.country;
        // The genres and categories arrays are copied, so later changes to the summary's arrays
        // don't reach this object.
        genres = (short_cont.genres != null) ? Arrays.copyOf(short_cont.genres, short_cont.genres.length) : null;
        categories = (short_cont.categories != null) ? Arrays.copyOf(short_cont.categories, short_cont.categories.length) : null;

        if (!TextUtils.isEmpty(short_cont.poster)) {
            poster = new Image();
            // Strips the first /WxH/ segment, e.g. img.jpg/300x200/ becomes img.jpg, so a size
            // suffix can be appended later by the path getters.
            poster.path = short_cont.poster.replaceFirst("/\\d+x\\d+/", "");
        }

        final String shortThumb = short_cont.getThumb();
        if (!TextUtils.isEmpty(shortThumb)) {
            thumb = new Image();
            thumb.path = shortThumb.replaceFirst("/\\d+x\\d+/", "");
        }

        compilation = short_cont.compilation;
        season = short_cont.season;
        episode = short_cont.episode;
        duration_minutes = short_cont.duration_minutes;
        content_paid_types = short_cont.content_paid_types;
        productOptions = short_cont.productOptions;
        unavailable_on_current_subsite = short_cont.unavailable_on_current_subsite;
        fake = short_cont.fake;
        preorderable = short_cont.preorderable;
        watch_time = short_cont.watch_time;
        airplay_availability = short_cont.airplay_availability;
    }

    private Image readFirstImageFromJsonArray(JsonableReader jsonable_reader, String name) throws JSONException {
        Image[] images = jsonable_reader.readObjectArray(name, Image.class);
        return !ArrayUtils.isEmpty(images) ? images[0] : null;
    }

    @Override
    public void read(JsonableReader jsonable_reader) throws JSONException {
        super.read(jsonable_reader);
        if (!jsonable_reader.AllFields) {
            try {
                // If reading compilation throws, compilation_id is read instead; either key falls
                // back to UNDEFINED when absent.
                compilation = jsonable_reader.readInt("compilation", UNDEFINED);
            } catch (Exception ex) {
                compilation = jsonable_reader.readInt("compilation_id", UNDEFINED);
            }
            season = jsonable_reader.readInt("season", UNDEFINED);
            episode = jsonable_reader.readInt("episode", UNDEFINED);

            // Only the first image of each originals array is kept; an empty or missing array
            // gives null.
            poster = readFirstImageFromJsonArray(jsonable_reader, "poster_originals");
            thumb = readFirstImageFromJsonArray(jsonable_reader, "thumb_originals");
            // isVideo is derived from kind rather than read, so it is false exactly when kind
            // equals 2.
            isVideo = kind != 2;
        }
    }

    @Override
    public void write(JsonableWriter jsonable_writer) throws JSONException {
        super.write(jsonable_writer);
        if (!jsonable_writer.AllFields) {
            // compilation is written under its primary key only. Images are written as one-element
            // arrays, the shape read expects, and null images are omitted.
            jsonable_writer.writeInt("compilation", compilation);
            jsonable_writer.writeInt("season", season);
            jsonable_writer.writeInt("episode", episode);
            if (this.poster != null) {
                jsonable_writer.writeObjectArray("poster_originals", new Image[]{this.poster});
            }
            if (this.thumb != null) {
                jsonable_writer.writeObjectArray("thumb_originals", new Image[]{this.thumb});
            }
        }
    }

    /**
     * Truncates to one decimal and joins with a comma: 7.25 becomes 72, written as "7,2", and 7.0
     * gives "7,0".
     */
    public static String normalizeFloat(float value) {
        int intValue = (int) (value * 10);
        return (intValue / 10) + "," + (intValue % 10);
    }

    public String getPosterPath() {
        return poster != null ? poster.path : null;
    }

    public String getPosterPath(String suffix) {
        final String path = getPosterPath();
        return path != null ? path + suffix : null;
    }

    public String getThumbPath() {
        return thumb != null ? thumb.path : null;
    }

    /**
     * Appends the fixed TV size segment to the stored thumb path, or returns null when there is no
     * thumb.
     */
    public String getThumbTv() {
        return getThumbPath(TV_THUMB_SIZES);
    }

    /**
     * Grid suffix loaded from resources on the first getThumb call and then reused by every
     * instance.
     */
    private static String sThumbSuffix;

    public String getThumb() {
        if (sThumbSuffix == null) {
            sThumbSuffix = Presenter.getInst().getApplicationContext().getString(R.string.collection_suffix_grid);
        }
        return getThumbPath(sThumbSuffix);
    }

    public String getThumbPath(String suffix) {
        final String path = getThumbPath();
        return path != null ? path + suffix : null;
    }

    /**
     * Посмотрен ли фильм
     *
     * @return true, если до конца фильма осталось не больше 1 минуты
     */
    public boolean isWatched() {
        //1 > duration_minutes - watched_minutes
        return (watch_time / 60) >= (duration_minutes - 1);
    }

    /**
     * id передачи, указывается в том случае, если контент-айтем является эпизодом одной передачи
     *
     */
    @Value(fieldKey = "compilation")
    public int compilation;
}
