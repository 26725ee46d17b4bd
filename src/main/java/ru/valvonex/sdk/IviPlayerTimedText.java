/*
 * Describes one subtitle track: a language code, a language label and a description. It also
 * provides the shared NONE entry, which represents "no subtitles".
 */
package ru.valvonex.sdk;

import android.support.annotation.Nullable;

import ru.valvonex.framework.model.Presenter;

public final class IviPlayerTimedText {

    public static final IviPlayerTimedText NONE;

    static {
        // NONE is built in the static initializer, so loading this class requires the Presenter's
        // application context.
        final String noneString = Presenter.getInst().getApplicationContext().getString(R.string.none_value);

        // NONE has a null LangCode, with the localized "none" text as both Lang and Description.
        NONE = new IviPlayerTimedText(null, noneString, noneString);
    }

    @Nullable
    public final String LangCode;

    @Nullable
    public final String Lang;

    @Nullable
    public final String Description;

    IviPlayerTimedText(@Nullable String langCode, @Nullable String lang,
                       @Nullable String description) {
        this.LangCode = langCode;
        this.Lang = lang;
        this.Description = description;
    }

    @Override
    public String toString() {
        // The label shown for the track. It can be null for tracks created with a null lang.
        return Lang;
    }

}
