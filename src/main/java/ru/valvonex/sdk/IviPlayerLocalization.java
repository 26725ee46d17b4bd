/*
 * Immutable value describing one content localization: its language code, display language and
 * name, the qualities it can play in, and an optional forced timed-text track.
 */
package ru.valvonex.sdk;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import junit.framework.Assert;

import ru.valvonex.framework.utils.ArrayUtils;

/**
 * Локализация контента и доступные для неё качества.
 */
public final class IviPlayerLocalization {
    @Nullable
    public final String LangCode;
    @Nullable
    public final String Lang;
    @Nullable
    public final String Name;
    @NonNull
    public final IviPlayerQuality[] Qualities;
    @Nullable
    public final IviPlayerTimedText ForcedTimedText;

    /**
     * An empty qualities array fails the junit assertion with an AssertionFailedError before any
     * field is assigned.
     */
    IviPlayerLocalization(@Nullable final String langCode,
                          @Nullable final String lang,
                          @Nullable final String name,
                          @NonNull final IviPlayerQuality[] qualities,
                          @Nullable final IviPlayerTimedText forcedTimedText) {
        Assert.assertFalse("ArrayUtils.isEmpty(qualities) : 4028818A545C3CC801545D3E6C6F0001", ArrayUtils.isEmpty(qualities));

        LangCode = langCode;
        Lang = lang;
        Name = name;
        Qualities = qualities;
        ForcedTimedText = forcedTimedText;
    }

    /**
     * Yields the display language, which is null when the localization was built without one.
     */
    @Override
    public String toString() {
        return Lang;
    }
}
