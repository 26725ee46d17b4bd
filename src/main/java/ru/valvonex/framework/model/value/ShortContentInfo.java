/*
 * Short description of a single video or of a compilation, with its fields marked @Value and most
 * given explicit JSON keys, read through BaseContentInfo. When not reading all fields, read then
 * takes the compilation, season and episode ids. It parses the same JSON a second time, either as
 * a Video or as a CompilationInfo, and derives the poster from that nested object. Last, it
 * post-processes the money strings, the watch date, the branding and the first season. Poster and
 * thumbnail URLs are built by appending a size suffix, which is loaded once from app resources
 * into a static cache. Purchase helpers search productOptions, and equality and ordering use id
 * alone.
 */
package ru.valvonex.framework.model.value;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;

import junit.framework.Assert;

import org.json.JSONException;
import org.json.JSONObject;

import ru.valvonex.framework.R;
import ru.valvonex.framework.billing.PurchaseOption;
import ru.valvonex.framework.model.ContentPaidType;
import ru.valvonex.framework.model.IPurchaseItem;
import ru.valvonex.framework.model.Presenter;
import ru.valvonex.framework.utils.ArrayUtils;
import ru.valvonex.framework.utils.Copier;
import ru.valvonex.framework.utils.DateUtils;
import ru.valvonex.framework.utils.JsonableReader;
import ru.valvonex.framework.utils.JsonableWriter;
import ru.valvonex.framework.utils.Jsoner;

public class ShortContentInfo extends BaseContentInfo implements Comparable<ShortContentInfo>, CustomCopieable<ShortContentInfo>, UniqueObject {
    /**
     * Lazily filled cache for getDefaultPosterSuffix, shared by all instances; null until the
     * first poster or thumbnail request.
     */
    private static String POSTER_SUFFIX = null;
    public static final String POSTER_SUFFIX_MOBILE = "/210x323/";
    private static final String POSTER_SUFFIX_TV = "/308x474/";
    private static final String SEASONS_CONTENT_TOTAL = "seasons_content_total";
    @Value
    public String actorsNames;
    private static final String ADDITIONAL_DATA = "additional_data";
    @Value(jsonKey = ADDITIONAL_DATA)
    public AdditionalDataInfo[] additional_data;
    private static final String HRU = "hru";
    @Value(jsonKey = HRU)
    public String hru;
    private static final String LOCALIZATIONS = "localizations";
    @Value(jsonKey = LOCALIZATIONS)
    public String[] localizations;
    @Value
    public MovieRecommendationInfo recommendationInfo;
    private static final String SEASONS = "seasons";
    @Value(jsonKey = SEASONS)
    public int[] seasons;
    @Value(jsonKey = SEASONS_CONTENT_TOTAL)
    public SeasonsContentTotal seasonsContentTotal;
    private static final String SUBTITLES = "subtitles";
    @Value(jsonKey = SUBTITLES)
    public String[] subtitles;
    private static final String SYNOPSIS = "synopsis";
    @Value(jsonKey = SYNOPSIS)
    public String synopsis;
    private static final String YEARS = "years";
    @Value(jsonKey = YEARS)
    public int[] years;
    private static final String BUDGET_MILLION = "budget_million";
    @Value(jsonKey = BUDGET_MILLION)
    public String budget_million = null;
    private static final String GROSS_WORLD_MILLION = "gross_world_million";
    @Value(jsonKey = GROSS_WORLD_MILLION)
    public String gross_world_million = null;
    private static final String HAS_CREATORS = "has_creators";
    @Value(jsonKey = HAS_CREATORS)
    public boolean has_creators;
    private static final String HAS_AWARDS = "has_awards";
    @Value(jsonKey = HAS_AWARDS)
    public boolean has_awards;
    private static final String HAS_REVIEWS = "has_reviews";
    @Value(jsonKey = HAS_REVIEWS)
    public boolean has_reviews;
    private static final String COMPILATION_TITLE = "compilation_title";
    @Value(jsonKey = COMPILATION_TITLE)
    public String compilation_title = null;
    private static final String WATCH_DATE = "watch_date";
    @Value(jsonKey = WATCH_DATE)
    public String watch_date = null;
    private static final String HD_AVAILABLE = "hd_available";
    @Value(jsonKey = HD_AVAILABLE)
    public boolean hd_available = false;
    private static final String TOTAL_CONTENTS = "total_contents";
    @Value(jsonKey = TOTAL_CONTENTS)
    public int total_contents = 0;
    private static final String SEASONS_COUNT = "seasons_count";
    @Value(jsonKey = SEASONS_COUNT)
    public int seasons_count = 0;
    private static final String BACKGROUND = "background";
    @Value(jsonKey = BACKGROUND)
    public Background background;
    private static final String BRANDING = "branding";
    @Value(jsonKey = BRANDING)
    public Branding[] branding = null;
    private static final String SUBSITES_AVAILABILITY = "subsites_availability";
    @Value(jsonKey = SUBSITES_AVAILABILITY)
    public String[] subsites_availability = null;
    private static final String AVAILABLE_IN_COUNTRIES = "available_in_countries";
    @Value(jsonKey = AVAILABLE_IN_COUNTRIES)
    public String[] available_in_countries = null;
    /**
     * compilation, season and episode use -1 for "absent"; isCompilation depends on that sentinel.
     */
    @Value(fieldKey = "compilation")
    public int compilation = -1;
    @Value(fieldKey = "season")
    public int season = -1;
    @Value(fieldKey = "episode")
    public int episode = -1;
    @Value(containsValues = true)
    public CompilationInfo compilationInfo;
    @Value
    public String titleString = "";
    @Value
    public int countSerialsLoad = 40;
    @Value
    public int currentStartSerial = -1;
    /**
     * Set to the first entry of seasons by both read and copy(ShortContentInfo).
     */
    @Value
    public int currentLoadSeason = 0;
    @Value
    public boolean inQueue = false;
    /**
     * Epoch milliseconds of watch_date, left at 0 when it is missing or does not parse; set
     * together with watchDateFormatted.
     */
    @Value
    public long watchDateTimestamp = 0;
    @Value
    public String watchDateFormatted = null;
    /**
     * First entry of branding, picked during read.
     */
    @Value
    public Branding brandingForUse = null;
    /**
     * URL taken from the video's poster for videos, or from the compilation's first thumbnail
     * otherwise.
     */
    @Value
    public String poster;

    /**
     * Groups ContentPaidType values into filter classes: PAID is every type except AVOD, and ALL
     * is every type.
     */
    public enum PaidClass {
        NONPAID(ContentPaidType.AVOD),
        SUBSCRIPTION(ContentPaidType.SVOD),
        BLOCKBUSTERS(ContentPaidType.TVOD, ContentPaidType.EST),
        PAID(ContentPaidType.SVOD, ContentPaidType.TVOD, ContentPaidType.EST),
        ALL(ContentPaidType.AVOD, ContentPaidType.SVOD, ContentPaidType.TVOD, ContentPaidType.EST);
        
        public final ContentPaidType[] ContentPaidTypes;

        /**
         * Called with no arguments, varargs gives an empty array, which passes the assert but
         * makes hasPaidType return false for everything.
         */
        PaidClass(ContentPaidType... paid) {
            Assert.assertNotNull(paid);
            this.ContentPaidTypes = paid;
        }

        public boolean hasPaidType(ContentPaidType paid) {
            for (ContentPaidType pc : this.ContentPaidTypes) {
                if (paid == pc) {
                    return true;
                }
            }
            return false;
        }
    }

    public ShortContentInfo() {
    }

    /**
     * Copies the shared fields from a Video and keeps a reference to it. needReload is set so that
     * skipOnRead returns false and a later JSON read is not skipped. poster is computed last
     * because getPoster reads this.video, which is assigned just above it.
     */
    public ShortContentInfo(Video video) {
        this.id = video.id;
        this.title = video.title;
        this.orig_title = video.orig_title;
        this.description = video.description;
        this.ivi_rating_10 = video.ivi_rating_10;
        this.kp_rating = video.kp_rating;
        this.imdb_rating = video.imdb_rating;
        this.titleString = video.title_string;
        this.episode = video.episode;
        this.duration_minutes = video.duration_minutes;
        this.compilation = video.compilation;
        this.content_paid_types = video.content_paid_types;
        this.unavailable_on_current_subsite = video.unavailable_on_current_subsite;
        this.fake = video.fake;
        this.preorderable = video.preorderable;
        this.kind = video.kind;
        this.isVideo = video.isVideo;
        this.airplay_availability = video.airplay_availability;
        this.restrict = video.restrict;
        this.video = video;
        this.productOptions = video.productOptions;
        this.needReload = true;
        this.poster = getPoster();
    }

    /**
     * Field copying is delegated to Copier into a new empty instance.
     */
    public ShortContentInfo copy() {
        ShortContentInfo res = new ShortContentInfo();
        Copier.copy(res, this);
        return res;
    }

    /**
     * Tells the reader to skip this object unless needReload has been set, as the Video
     * constructor does.
     */
    @Override
    public boolean skipOnRead() {
        return !this.needReload;
    }

    /**
     * TextUtils.isEmpty treats both null and "" as not yet loaded, so the resource is fetched
     * again until it gives a non-empty value; this needs Presenter's application context to be
     * available.
     */
    private static String getDefaultPosterSuffix() {
        if (TextUtils.isEmpty(POSTER_SUFFIX)) {
            Context context = Presenter.getInst().getApplicationContext();
            POSTER_SUFFIX = context.getString(R.string.poster_suffix);
        }
        return POSTER_SUFFIX;
    }

    @Override
    public void read(JsonableReader reader) throws JSONException {
        super.read(reader);
        // The steps below run only when the reader is not in AllFields mode; the base read has
        // already filled the annotated fields they use.
        if (!reader.AllFields) {
            try {
                // If reading "compilation" throws, the id is taken from "compilation_id" instead,
                // still defaulting to -1.
                this.compilation = reader.readInt("compilation", -1);
            } catch (Exception e) {
                this.compilation = reader.readInt("compilation_id", -1);
            }
            this.season = reader.readInt("season", -1);
            this.episode = reader.readInt("episode", -1);
            JSONObject jo = reader.getData();
            // isVideo picks whether the same JSON object is parsed again as a Video or as a
            // CompilationInfo.
            if (this.isVideo) {
                this.video = Jsoner.read(jo, Video.class);
                // The paid types from this level are pushed into the nested video. The poster is
                // derived only after video is set, and episode is overwritten with the video's
                // value.
                this.video.content_paid_types = this.content_paid_types;
                this.poster = getPoster();
                this.episode = this.video.episode;
            } else {
                this.compilationInfo = Jsoner.read(jo, CompilationInfo.class);
                // This also sets poster from the compilation's first thumbnail.
                fillFromCompilation(this.compilationInfo);
            }
            // Drops the last two characters of strings longer than two, so "12345" becomes "123";
            // strings of length 2 or less are kept as they are.
            if (this.budget_million != null && this.budget_million.length() > 2) {
                this.budget_million = this.budget_million.substring(0, this.budget_million.length() - 2);
            }
            if (this.gross_world_million != null && this.gross_world_million.length() > 2) {
                this.gross_world_million = this.gross_world_million.substring(0, this.gross_world_million.length() - 2);
            }
            // Reset first, so that a missing or unparseable watch_date leaves 0 and null rather
            // than values from an earlier read.
            this.watchDateTimestamp = 0L;
            this.watchDateFormatted = null;
            if (this.watch_date != null) {
                Date date = DateUtils.parseIso8601Date(this.watch_date);
                if (date != null) {
                    this.watchDateTimestamp = date.getTime();
                    this.watchDateFormatted = DateUtils.formatLongDate(date);
                }
            }
            // brandingForUse and currentLoadSeason keep their earlier values when the arrays are
            // null or empty.
            if (!ArrayUtils.isEmpty(this.branding)) {
                this.brandingForUse = this.branding[0];
            }
            if (!ArrayUtils.isEmpty(this.seasons)) {
                this.currentLoadSeason = this.seasons[0];
            }
        }
    }

    @Override
    public void write(JsonableWriter writer) throws JSONException {
        super.write(writer);
        // Merges the compilation's JSON fields into this object's JSON at the top level, matching
        // read, where that same top-level object is parsed as CompilationInfo.
        if (!writer.AllFields && this.compilationInfo != null) {
            Jsoner.appendObject(writer.getData(), Jsoner.write(this.compilationInfo, false));
        }
    }

    @Override
    public void copy(ShortContentInfo src) {
        if (!ArrayUtils.isEmpty(this.seasons)) {
            this.currentLoadSeason = this.seasons[0];
        }
    }

    /**
     * Returns the first additional_data entry whose data_type is "trailer", or null when there is
     * none or the array is null.
     */
    public AdditionalDataInfo getTrailer() {
        if (this.additional_data != null) {
            AdditionalDataInfo[] additionalDataInfoArr = this.additional_data;
            for (AdditionalDataInfo adi : additionalDataInfoArr) {
                if ("trailer".equals(adi.data_type)) {
                    return adi;
                }
            }
            return null;
        }
        return null;
    }

    /**
     * Like getTrailer(), but the entry must also have additional_data_id equal to id.
     */
    public AdditionalDataInfo getTrailer(int id) {
        if (this.additional_data != null) {
            AdditionalDataInfo[] additionalDataInfoArr = this.additional_data;
            for (AdditionalDataInfo adi : additionalDataInfoArr) {
                if ("trailer".equals(adi.data_type) && adi.additional_data_id == id) {
                    return adi;
                }
            }
            return null;
        }
        return null;
    }

    /**
     * Collects every trailer in array order; returns an empty array, never null, when there are
     * none.
     */
    public AdditionalDataInfo[] getTrailers() {
        Collection<AdditionalDataInfo> res = new ArrayList<>();
        if (this.additional_data != null) {
            AdditionalDataInfo[] additionalDataInfoArr = this.additional_data;
            for (AdditionalDataInfo adi : additionalDataInfoArr) {
                if ("trailer".equals(adi.data_type)) {
                    res.add(adi);
                }
            }
        }
        return (AdditionalDataInfo[]) res.toArray(new AdditionalDataInfo[res.size()]);
    }

    /**
     * null when there is no video, no poster, or an empty path, so that callers can simply check
     * for null.
     */
    public String getPosterOriginal() {
        if (this.video == null || this.video.poster == null || TextUtils.isEmpty(this.video.poster.path)) {
            return null;
        }
        return this.video.poster.path;
    }

    public String getPoster() {
        return getPoster(getDefaultPosterSuffix());
    }

    /**
     * Plain concatenation: path "a/b" with postfix "/s/" gives "a/b/s/"; a missing original yields
     * null.
     */
    public String getPoster(String postfix) {
        String path = getPosterOriginal();
        if (path == null) {
            return null;
        }
        return path + postfix;
    }

    /**
     * Uses only the first compilation thumbnail, and only if it is non-null with a non-empty path.
     */
    public String getThumbOriginal() {
        Image thumb;
        if (this.compilationInfo != null && !ArrayUtils.isEmpty(this.compilationInfo.thumbnails) && (thumb = this.compilationInfo.thumbnails[0]) != null && !TextUtils.isEmpty(thumb.path)) {
            return thumb.path;
        }
        return null;
    }

    public String getThumb() {
        return getThumb(getDefaultPosterSuffix());
    }

    public String getThumb(String postfix) {
        String path = getThumbOriginal();
        if (path == null) {
            return null;
        }
        return path + postfix;
    }

    /**
     * compilationInfo must be assigned before getThumb runs, because getThumb reads it.
     */
    public void fillFromCompilation(CompilationInfo compilation) {
        this.compilationInfo = compilation;
        this.poster = getThumb();
    }

    public String getNormalizedRatingIvi10() {
        return Video.normalizeFloat(this.ivi_rating_10);
    }

    public String getNormalizedRatingKp() {
        return Video.normalizeFloat(this.kp_rating);
    }

    public String getNormalizedRatingImdb() {
        return Video.normalizeFloat(this.imdb_rating);
    }

    /**
     * getGrossWorld and getBudget wrap the value read in with a "$" prefix and a fixed unit
     * suffix; null when the field is null.
     */
    public String getGrossWorld() {
        if (this.gross_world_million != null) {
            return "$" + this.gross_world_million + " млн";
        }
        return null;
    }

    public String getBudget() {
        if (this.budget_million != null) {
            return "$" + this.budget_million + " млн";
        }
        return null;
    }

    /**
     * The first purchase option, whatever its price or paid type.
     */
    public IPurchaseItem getProduct() {
        PurchaseOption[] purchaseOptions;
        if (this.productOptions != null && !ArrayUtils.isEmpty(purchaseOptions = this.productOptions.purchase_options)) {
            return purchaseOptions[0];
        }
        return null;
    }

    /**
     * Returns the first option whose paid type is identical to paidType; null when there are no
     * options or no match.
     */
    public IPurchaseItem getProduct(ContentPaidType paidType) {
        if (this.productOptions != null) {
            PurchaseOption[] purchaseOptions = this.productOptions.purchase_options;
            if (!ArrayUtils.isEmpty(purchaseOptions)) {
                for (IPurchaseItem product : purchaseOptions) {
                    if (paidType == product.getPaidType()) {
                        return product;
                    }
                }
                return null;
            }
        }
        return null;
    }

    /**
     * Linear scan that keeps the earliest lowest price: prices 5, 3, 3 select the second option.
     */
    public IPurchaseItem getCheapestProduct() {
        PurchaseOption[] purchaseOptions;
        if (this.productOptions != null && !ArrayUtils.isEmpty(purchaseOptions = this.productOptions.purchase_options)) {
            IPurchaseItem res = purchaseOptions[0];
            for (int i = 1; i < purchaseOptions.length; i++) {
                if (purchaseOptions[i].getPrice() < res.getPrice()) {
                    res = purchaseOptions[i];
                }
            }
            return res;
        }
        return null;
    }

    /**
     * Gives 0 both when there are no options and when the cheapest option costs 0.
     */
    public int getMinPrice() {
        IPurchaseItem product = getCheapestProduct();
        return product != null ? product.getPrice() : 0;
    }

    public boolean isCompilation() {
        return this.compilation != -1;
    }

    /**
     * For a compilation this is the compilation id, otherwise the item's own id.
     */
    public int getContentId() {
        return isCompilation() ? this.compilation : this.id;
    }

    /**
     * Takes the last element of seasons as given, or -1 when it is null or empty.
     */
    public int getLastSeason() {
        return ArrayUtils.isEmpty(this.seasons) ? -1 : this.seasons[this.seasons.length - 1];
    }

    /**
     * Always false for a single video or an unknown season; with seasons {1,2,3} and current
     * season 3 it returns true.
     */
    public boolean isLastSeason() {
        int season = getCurrentSeason();
        return (this.isVideo || season == -1 || season != getLastSeason()) ? false : true;
    }

    /**
     * Takes the last element of the compilation's episodes array; -1 when there is no
     * compilationInfo or the array is empty.
     */
    public int getLastEpisode() {
        return (this.compilationInfo == null || ArrayUtils.isEmpty(this.compilationInfo.episodes)) ? -1 : this.compilationInfo.episodes[this.compilationInfo.episodes.length - 1];
    }

    public boolean isLastEpisode() {
        int episode = getCurrentVideoEpisode();
        return (this.isVideo || episode == -1 || episode != getLastEpisode()) ? false : true;
    }

    /**
     * videoForPlayer takes precedence over video, and the result is -1 when both are null;
     * getCurrentVideoEpisode follows the same order.
     */
    public int getCurrentSeason() {
        return this.videoForPlayer != null ? this.videoForPlayer.season : this.video != null ? this.video.season : -1;
    }

    public int getCurrentVideoEpisode() {
        return this.videoForPlayer != null ? this.videoForPlayer.episode : this.video != null ? this.video.episode : -1;
    }

    /**
     * Two instances are equal whenever their ids match, whatever their other fields.
     */
    @Override
    public boolean equals(Object o) {
        return o != null && (o instanceof ShortContentInfo) && ((ShortContentInfo) o).id == this.id;
    }

    /**
     * Ascending by id using comparisons rather than subtraction, so extreme ids cannot overflow.
     */
    @Override
    public int compareTo(@NonNull ShortContentInfo another) {
        if (another.id > this.id) {
            return -1;
        }
        return another.id == this.id ? 0 : 1;
    }

    /**
     * Needs both a positive seasons_count and a non-empty seasons array.
     */
    public boolean hasSeasons() {
        return this.seasons_count > 0 && !ArrayUtils.isEmpty(this.seasons);
    }

    /**
     * Uses the same literal as POSTER_SUFFIX_TV instead of the default suffix from resources.
     */
    public String getPosterTv() {
        return getPoster("/308x474/");
    }
}
