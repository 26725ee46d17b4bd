/*
 * Holds a person's id, names, bio, portrait and video list, and derives an avatar path from the
 * portrait.
 */
package ru.valvonex.framework.model.value;

import android.text.TextUtils;

public class Person extends BaseValue {

    private static final String ID = "id";
    private static final String NAME = "name";
    private static final String ENG_TITLE = "eng_title";
    private static final String BIO = "bio";
    private static final String PORTRAIT = "portrait";

    @Value
    public String[] videos;

    @Value(jsonKey = ID)
    public int id = 0;

    @Value(jsonKey = NAME)
    public String name = null;

    @Value(jsonKey = ENG_TITLE)
    public String eng_title = null;

    @Value(jsonKey = BIO)
    public String bio = null;

    @Value(jsonKey = PORTRAIT)
    public Portrait portrait = null;

    public String getAvatar() {
        // Returns null unless the portrait exists and its path is non-empty; TextUtils.isEmpty
        // covers both null and "" paths.
        return (portrait != null && !TextUtils.isEmpty(portrait.path)) ? portrait.path : null;
    }

    public String getAvatar(final String resizeStr) {
        final String avatarPath = getAvatar();
        // Appends resizeStr directly to the path, so "p.jpg" with "_s" gives "p.jpg_s". When there
        // is no avatar the result is null, not the suffix alone.
        return avatarPath != null ? avatarPath + resizeStr : null;
    }
}
