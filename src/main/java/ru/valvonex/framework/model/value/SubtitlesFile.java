/*
 * Subtitle file entry carrying a description and language fields, resolving its format from
 * content_format through Subtitles.fromName and sorting by description.
 */
package ru.valvonex.framework.model.value;

import android.support.annotation.NonNull;

public class SubtitlesFile extends ContentFile implements Comparable<SubtitlesFile> {
    private static final String DESCRIPTION = "description";
    private static final String LANG = "lang";
    private static final String LANG_SHORT_NAME = "lang_short_name";
    @Value(jsonKey = DESCRIPTION)
    public String description;
    @Value(jsonKey = LANG)
    public String lang;
    @Value(jsonKey = LANG_SHORT_NAME)
    public String lang_short_name;

    @Override
    public Subtitles getContentFormat() {
        return Subtitles.fromName(this.content_format);
    }

    /**
     * Case-sensitive alphabetical order by description, with null descriptions after all non-null
     * ones; two nulls compare equal.
     */
    @Override
    public int compareTo(@NonNull SubtitlesFile another) {
        if (this.description == null) {
            return another.description == null ? 0 : 1;
        }
        if (another.description == null) {
            return -1;
        }
        return this.description.compareTo(another.description);
    }
}
