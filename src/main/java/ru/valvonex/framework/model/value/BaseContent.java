/*
 * Common base for content entries: the annotated fields carry the JSON data, and the methods
 * derive availability, payment and category facts from them. Paid-type checks delegate to
 * ContentPaidType with the content_paid_types array. Purchase state comes from productOptions, and
 * a purchase counts only if it exists and has not expired. read only derives isVideo from kind and
 * write adds nothing, so subclasses extend both by calling super.
 */
package ru.valvonex.framework.model.value;

import org.json.JSONException;

import ru.valvonex.framework.billing.IviPurchase;
import ru.valvonex.framework.billing.ProductOptions;
import ru.valvonex.framework.model.ContentPaidType;
import ru.valvonex.framework.model.IContent;
import ru.valvonex.framework.utils.ArrayUtils;
import ru.valvonex.framework.utils.JsonableReader;
import ru.valvonex.framework.utils.JsonableWriter;

public abstract class BaseContent extends BaseValue implements IContent, CustomJsonable {
    /**
     * Lazily built label for getRestrictText; once set it is never rebuilt.
     */
    private String mRestrictText;

    @UniqueObjectField
    @Value(jsonKey = ID)
    public int id;

    @UniqueObjectField
    @Value(jsonKey = KIND)
    public int kind = -1;

    @UniqueObjectField
    @Value(jsonKey = TITLE)
    public String title;

    @Value(jsonKey = ORIG_TITLE)
    public String orig_title;

    @Value(jsonKey = DESCRIPTION)
    public String description;

    @Value(jsonKey = YEAR)
    public int year = 0;

    @Value(jsonKey = DURATION_MINUTES)
    public int duration_minutes;

    @Value(jsonKey = WATCH_TIME)
    public int watch_time;

    @Value(jsonKey = IVI_RATING_10)
    public float ivi_rating_10 = 0;


    @Value(jsonKey = KP_RATING)
    public float kp_rating = 0;

    @Value(jsonKey = IMDB_RATING)
    public float imdb_rating = 0;

    @Value(jsonKey = UNAVAILABLE_ON_CURRENT_SUBSITE)
    public boolean unavailable_on_current_subsite = false;

    @Value(jsonKey = FAKE)
    public boolean fake = false;

    @Value(jsonKey = PREORDERABLE)
    public boolean preorderable = false;

    @Value(jsonKey = CONTENT_PAID_TYPES)
    public ContentPaidType[] content_paid_types;

    @Value(jsonKey = COUNTRY)
    public int country = -1;

    @Value(jsonKey = AIRPLAY_AVAILABILITY)
    public boolean airplay_availability;

    @Value(jsonKey = RESTRICT)
    public int restrict = 0;

    @Value(jsonKey = CATEGORIES)
    public int[] categories;

    @Value(jsonKey = GENRES)
    public int[] genres;

    @Value
    public boolean isVideo = true;

    @Value
    public ProductOptions productOptions = null;

    private static final String ID = "id";
    private static final String KIND = "kind";
    private static final String TITLE = "title";
    private static final String ORIG_TITLE = "orig_title";
    private static final String DESCRIPTION = "description";
    private static final String YEAR = "year";
    private static final String DURATION_MINUTES = "duration_minutes";
    private static final String WATCH_TIME = "watch_time";
    private static final String IVI_RATING_10 = "ivi_rating_10";
    private static final String KP_RATING = "kp_rating";
    private static final String IMDB_RATING = "imdb_rating";
    private static final String UNAVAILABLE_ON_CURRENT_SUBSITE = "unavailable_on_current_subsite";
    private static final String FAKE = "fake";
    private static final String PREORDERABLE = "preorderable";
    private static final String CONTENT_PAID_TYPES = "content_paid_types";
    private static final String COUNTRY = "country";
    private static final String AIRPLAY_AVAILABILITY = "airplay_availability";
    private static final String RESTRICT = "restrict";
    private static final String CATEGORIES = "categories";
    private static final String GENRES = "genres";


    public static final int KIND_COMPILATION = 2;

    @Override
    public void read(JsonableReader reader) throws JSONException {
        // Uses kind as it stands when read runs, so it depends on kind already being filled. With
        // the default -1, isVideo becomes true; only kind equal to KIND_COMPILATION makes it
        // false.
        if (!reader.AllFields) {
            isVideo = kind != KIND_COMPILATION;
        }
    }

    @Override
    public void write(JsonableWriter writer) throws JSONException {

    }

    @Override
    public int getId() {
        return id;
    }

    @Override
    public boolean isAvailable() {
        // Any one of the three flags makes the content unavailable; all three must be false for it
        // to count as available.
        return !unavailable_on_current_subsite && !fake && !preorderable;
    }

    @Override
    public boolean hasAvod() {
        return ContentPaidType.hasAvod(content_paid_types);
    }

    @Override
    public boolean hasEst() {
        return ContentPaidType.hasEst(content_paid_types);
    }

    @Override
    public boolean hasTvod() {
        return ContentPaidType.hasTvod(content_paid_types);
    }

    @Override
    public boolean hasSvod() {
        return ContentPaidType.hasSvod(content_paid_types);
    }

    @Override
    public boolean hasFree() {
        return ContentPaidType.hasFree(content_paid_types);
    }

    @Override
    public boolean hasPaid() {
        return ContentPaidType.hasPaid(content_paid_types);
    }

    @Override
    public boolean hasBlockbuster() {
        return ContentPaidType.hasBlockbuster(content_paid_types);
    }

    public boolean isCartoon() {
        return hasCategory(17);
    }

    public boolean isSerial() {
        return hasCategory(15);
    }

    public boolean isMovie() {
        return hasCategory(14);
    }

    /**
     * Linear scan of categories for the exact id; a null or empty array yields false. isCartoon,
     * isSerial and isMovie each pass one fixed id, so content listing several ids can satisfy more
     * than one of them.
     */
    private boolean hasCategory(int category) {
        boolean hasCategory = false;
        if (!ArrayUtils.isEmpty(this.categories)) {
            for (int c : this.categories) {
                if (c == category) {
                    hasCategory = true;
                    break;
                }
            }
        }
        return hasCategory;
    }

    public IviPurchase getPurchase() {
        return productOptions != null
                ? productOptions.getPurchase()
                : null;
    }

    public boolean isPurchased() {
        // True only when productOptions reports a purchase and isExpired is false, which requires
        // getPurchase to return a non-null, unexpired purchase.
        return productOptions != null && productOptions.isPurchased() && !isExpired();
    }

    /**
     * Delegates to productOptions without the expiry check that isPurchased applies; null when
     * productOptions is null.
     */
    public IviPurchase getFirstNotExpiredPurchase() {
        return productOptions != null
                ? productOptions.getFirstNotExpiredPurchase()
                : null;
    }

    public boolean isExpired() {
        IviPurchase purchase = getPurchase();
        // A missing purchase counts as expired, so content with no productOptions is always
        // expired and never purchased here.
        return purchase == null || purchase.isExpired();
    }

    /*
    Content is free or already purchased
     */
    public boolean isFree() {
        // Either a free paid type or a live purchase is enough. isPaid does not look at purchases,
        // so purchased paid content reports true for both isFree and isPaid.
        return hasFree() || isPurchased();
    }

    /*
    Need pay
     */
    public boolean isPaid() {
        return hasPaid();
    }

    public String getRestrictText() {
        // Built once on first call; for example, restrict 16 gives "16+". A later change to
        // restrict does not update the cached text.
        if (mRestrictText == null) {
            mRestrictText = (restrict + "+");
        }
        return mRestrictText;
    }
}
