/*
 * Describes one language localization of a media item, with its files and subtitle data, and
 * orders localizations by language code.
 */
package ru.valvonex.framework.model.value;

import android.support.annotation.NonNull;

public class Localization extends BaseValue implements Comparable<Localization> {

    private static final String LANG = "lang";
    private static final String FILES = "files";
    private static final String FORCED_SUBS_ID = "forced_subs_id";
    private static final String LOCALIZATION_TITLE = "localization_title";
    private static final String LANG_SHORT_NAME = "lang_short_name";

    @Value(jsonKey = LANG)
    public String lang;

    @Value(jsonKey = FILES)
    public MediaFile[] files;

    @Value(jsonKey = FORCED_SUBS_ID)
    public int forced_subs_id;

    @Value(jsonKey = LOCALIZATION_TITLE)
    public String localization_title;

    @Value(jsonKey = LANG_SHORT_NAME)
    public String lang_short_name;

    @Override
    public int compareTo(@NonNull Localization another) {
        // Sorts by lang and puts null langs last: "de" against "en" gives a negative result, "en"
        // against null gives -1, and null against null gives 0. Non-null codes compare
        // case-sensitively through String.compareTo.
        return lang == null ?
                (another.lang == null ? 0 : 1) :
                (another.lang == null ? -1 : lang.compareTo(another.lang));
    }
}
