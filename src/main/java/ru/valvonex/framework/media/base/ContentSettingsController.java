/*
 * Keeps the viewer's chosen localization language, subtitles language and content quality, stores
 * them in preferences, and uses them to pick one media file and subtitles file from what a content
 * version offers. Setters change the in-memory value, optionally save it, and notify registered
 * listeners with the actual quality, which is the recommended quality when one is set and the
 * current quality otherwise. Quality lists and file selection run the offered files through a
 * media filter cached per VersionInfo, which groups the files that pass by ContentQuality. select
 * resolves the language first, then subtitles, then the nearest available quality, and returns the
 * first file for that quality.
 */
package ru.valvonex.framework.media.base;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.SparseIntArray;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import junit.framework.Assert;

import ru.valvonex.framework.R;
import ru.valvonex.framework.model.PreferencesManager;
import ru.valvonex.framework.model.Presenter;
import ru.valvonex.framework.model.value.ContentQuality;
import ru.valvonex.framework.model.value.Localization;
import ru.valvonex.framework.model.value.MediaFile;
import ru.valvonex.framework.model.value.MediaFormat;
import ru.valvonex.framework.model.value.SubtitlesFile;
import ru.valvonex.framework.model.value.VersionInfo;
import ru.valvonex.framework.utils.ArrayUtils;
import ru.valvonex.framework.utils.L;
import ru.valvonex.framework.utils.NetworkUtils;

public class ContentSettingsController {
    /**
     * Together with the next two fields, replaces normal selection in select: when the flag is
     * true and both strings are non-empty, select returns a file built from this URL and type,
     * with no subtitles.
     */
    public static String sCustomContentUrl;
    public static String sCustomContentType;
    public static boolean sIsUseCustomContentUrl = false;

    /**
     * Notified after a language or actual-quality change, with the in-memory languages and the
     * quality that now applies.
     */
    public interface OnSettingsChangeListener {
        void onSettingsChange(ContentSettingsController sender, String localizationLang, String subtitlesLang, ContentQuality quality);
    }

    /**
     * Callbacks for each kind of setting, each given a content id and its VersionInfo; the quality
     * callback also takes an automatic-resolution flag.
     */
    public interface SettingsHandler {
        void onLocalization(int contentId, @NonNull VersionInfo versionInfo, Localization input);
        void onSubtitles(int contentId, @NonNull VersionInfo versionInfo, SubtitlesFile input);
        void onQuality(int contentId, @NonNull VersionInfo versionInfo, ContentQuality input, boolean autoResolution);
    }

    /**
     * Wideband defaults to a higher quality and any other connection to LOW; getDefaultQuality
     * picks between the two.
     */
    public static final ContentQuality DEFAULT_WIDEBAND_QUALITY = ContentQuality.SUPER_HIGH;
    public static final ContentQuality DEFAULT_MOBILE_QUALITY = ContentQuality.LOW;

    /**
     * Keyed by enum ordinal; a quality that is not listed here maps to -1 in getQualityNameResId.
     */
    private static final SparseIntArray QUALITY_NAME_RES_IDS = new SparseIntArray() {{
        put(ContentQuality.ULTRA_HD_4K_DD.ordinal(), R.string.quality_ultra_hd_4k_dd);
        put(ContentQuality.ULTRA_HD_4K.ordinal(), R.string.quality_ultra_hd_4k);
        put(ContentQuality.HD_1080.ordinal(), R.string.quality_hd_1080);
        put(ContentQuality.HD_720.ordinal(), R.string.quality_hd_720);
        put(ContentQuality.SUPER_HIGH.ordinal(), R.string.quality_super_high);
        put(ContentQuality.HIGH.ordinal(), R.string.quality_high);
        put(ContentQuality.LOW.ordinal(), R.string.quality_low);
    }};

    private static final String PREF_CURRENT_LOCALIZATION = "pref_current_localization";
    /**
     * Holds a ContentQuality ordinal, not a name, so reordering the enum changes which quality a
     * saved value means.
     */
    public static final String PREF_CURRENT_QUALITY = "pref_current_quality";
    private static final String PREF_CURRENT_SUBTITLES = "pref_current_subtitles";

    /**
     * Filters are cached per VersionInfo, so VersionInfo acts as a HashMap key through its equals
     * and hashCode; both maps are read and filled only while holding the provider's lock.
     */
    private final Map<VersionInfo, MediaFilter<MediaFormat>> mMediaFormatFilters = new HashMap<>();
    private final Map<VersionInfo, MediaFilter<MediaFile>> mMediaFileFilters = new HashMap<>();
    /**
     * A set, so adding the same listener twice registers it once; the order in which listeners are
     * notified is not defined.
     */
    private final Set<OnSettingsChangeListener> mOnSettingsChangeListeners = new HashSet<>();

    /**
     * Null means not loaded yet or no language chosen; the getters refill null fields from
     * preferences.
     */
    private String mCurrentLocalizationLang = null;
    private String mCurrentSubtitlesLang = null;
    private ContentQuality mCurrentQuality = null;

    /**
     * Set only by select when setAsActual is true, to the quality of the file it actually picked.
     */
    private ContentQuality mLastSelectedFileQuality = null;

    /**
     * When non-null, overrides the current quality in getActualQuality and therefore in listener
     * notifications.
     */
    private ContentQuality mRecommendedQuality = null;
    private boolean mIsQualityRecommended = true;

    private final MediaAdapterProvider mMediaAdapterProvider;

    /**
     * Writes the preference only; mCurrentQuality of existing instances is left unchanged and is
     * read only while it is still null.
     */
    public static void setCurrentQuality(ContentQuality quality) {
        PreferencesManager.getInst().put(PREF_CURRENT_QUALITY, quality.ordinal());
    }

    public static int getQualityNameResId(ContentQuality quality) {
        return quality != null ? getQualityNameResId(quality.ordinal()) : -1;
    }

    /**
     * indexOfKey returns a negative index for an absent key, which becomes -1 here; for example,
     * an ordinal not put into the table gives -1.
     */
    public static int getQualityNameResId(int qualityOrdinal) {
        final int index = QUALITY_NAME_RES_IDS.indexOfKey(qualityOrdinal);
        return index >= 0 ? QUALITY_NAME_RES_IDS.valueAt(index) : -1;
    }

    /**
     * A missing provider fails the assertion at once, because the filter lookups depend on it.
     */
    public ContentSettingsController(MediaAdapterProvider mediaAdapterProvider) {
        Assert.assertNotNull("mediaAdapterProvider == null : 4028818A54528A4B0154528CDF0C0008", mediaAdapterProvider);

        mMediaAdapterProvider = mediaAdapterProvider;
        // The fields are still null at this point, so both getters load their values from
        // preferences.
        mCurrentLocalizationLang = getCurrentLocalizationLang();
        mCurrentSubtitlesLang = getCurrentSubtitlesLang();
        // On wideband the saved quality is used, or the wideband default is saved and used if
        // nothing valid is stored; otherwise LOW is used for this instance without being saved.
        if (NetworkUtils.isWidebandConnected(Presenter.getInst().getApplicationContext())) {
            mCurrentQuality = getCurrentQuality();
            L.d("Current quality (WiFi): ", mCurrentQuality);
        } else {
            mCurrentQuality = DEFAULT_MOBILE_QUALITY;
            L.d("Current quality (non-WiFi): ", mCurrentQuality);
        }
    }

    public void addOnSettingsChangeListener(OnSettingsChangeListener listener) {
        if (listener != null) {
            mOnSettingsChangeListeners.add(listener);
        }
    }

    public void removeOnSettingsChangeListener(OnSettingsChangeListener listener) {
        mOnSettingsChangeListeners.remove(listener);
    }

    /**
     * Listeners receive the quality passed in, which can differ from the stored current quality,
     * for example when select reports the quality of the file it chose.
     */
    private void fireOnSettingsChange(ContentQuality actualQuality) {
        for (OnSettingsChangeListener listener : mOnSettingsChangeListeners) {
            listener.onSettingsChange(this, mCurrentLocalizationLang, mCurrentSubtitlesLang, actualQuality);
        }
    }

    public String getCurrentLocalizationLang() {
        L.d("Current localization: ", mCurrentLocalizationLang != null ? mCurrentLocalizationLang : "(default)");
        // The value is loaded lazily: while the field is null, every call reads the preference
        // again, and the result can still be null, which means the default localization.
        if (mCurrentLocalizationLang == null) {
            mCurrentLocalizationLang = PreferencesManager.getInst().get(PREF_CURRENT_LOCALIZATION, null);
            L.d("Current localization: ", mCurrentLocalizationLang != null ? mCurrentLocalizationLang : "(default)");
        }
        return mCurrentLocalizationLang;
    }

    public void setCurrentLocalizationLang(String lang, boolean needSave) {
        // TextUtils.equals treats two nulls as equal, so clearing an already cleared language
        // neither saves nor notifies.
        if (!TextUtils.equals(mCurrentLocalizationLang, lang)) {
            mCurrentLocalizationLang = lang;
            L.d("Current localization: ", mCurrentLocalizationLang != null ? mCurrentLocalizationLang : "(default)");
            if (needSave) {
                // Saving null removes the key instead of storing null, so a later read yields
                // null, the default.
                if (mCurrentLocalizationLang != null) {
                    PreferencesManager.getInst().put(PREF_CURRENT_LOCALIZATION, mCurrentLocalizationLang);
                } else {
                    PreferencesManager.getInst().remove(PREF_CURRENT_LOCALIZATION);
                }
            }
            fireOnSettingsChange(getActualQuality());
        }
    }

    public void setCurrentLocalization(Localization localization, boolean needSave) {
        // A null localization clears the language, exactly as passing a null language does.
        setCurrentLocalizationLang(localization != null ? localization.lang_short_name : null, needSave);
    }

    public String getCurrentSubtitlesLang() {
        L.d("Current subtitles: ", mCurrentSubtitlesLang != null ? mCurrentSubtitlesLang : "(none)");
        // Same lazy loading as the localization getter; null means no subtitles.
        if (mCurrentSubtitlesLang == null) {
            mCurrentSubtitlesLang = PreferencesManager.getInst().get(PREF_CURRENT_SUBTITLES, null);
            L.d("Current subtitles: ", mCurrentSubtitlesLang != null ? mCurrentSubtitlesLang : "(none)");
        }
        return mCurrentSubtitlesLang;
    }

    public void setCurrentSubtitlesLang(String lang, boolean needSave) {
        if (!TextUtils.equals(mCurrentSubtitlesLang, lang)) {
            mCurrentSubtitlesLang = lang;
            L.d("Current subtitles: ", mCurrentSubtitlesLang != null ? mCurrentSubtitlesLang : "(none)");
            if (needSave) {
                if (mCurrentSubtitlesLang != null) {
                    PreferencesManager.getInst().put(PREF_CURRENT_SUBTITLES, mCurrentSubtitlesLang);
                } else {
                    PreferencesManager.getInst().remove(PREF_CURRENT_SUBTITLES);
                }
            }
            fireOnSettingsChange(getActualQuality());
        }
    }

    /**
     * A null file clears the subtitles language.
     */
    public void setCurrentSubtitlesFile(SubtitlesFile subtitlesFile, boolean needSave) {
        setCurrentSubtitlesLang(subtitlesFile != null ? subtitlesFile.lang_short_name : null, needSave);
    }

    public static ContentQuality getDefaultQuality() {
        return NetworkUtils.isWidebandConnected(Presenter.getInst().getApplicationContext())
                ? DEFAULT_WIDEBAND_QUALITY
                : DEFAULT_MOBILE_QUALITY;
    }

    public ContentQuality getCurrentQuality() {
        return getCurrentQuality(getDefaultQuality());
    }

    public ContentQuality getLastSelectedFileQuality() {
        return mLastSelectedFileQuality;
    }

    /**
     * Returns the in-memory value once it is set; only the first call with a null field reads
     * preferences, so later calls ignore defaultQuality.
     */
    public ContentQuality getCurrentQuality(ContentQuality defaultQuality) {
        Assert.assertNotNull("defaultQuality == null : 4028818A54528A4B0154528D00340009", defaultQuality);
        L.d("Current quality: ", mCurrentQuality);
        if (mCurrentQuality == null) {
            mCurrentQuality = readOrInitCurrentQuality(defaultQuality);
            L.d("Current quality: ", mCurrentQuality);
        }
        return mCurrentQuality;
    }

    public static ContentQuality readOrInitCurrentQuality() {
        return readOrInitCurrentQuality(getDefaultQuality());
    }

    public static ContentQuality readOrInitCurrentQuality(ContentQuality defaultQuality) {
        // -1 marks a missing value; an ordinal outside the enum, for example 9 when there are 7
        // qualities, is treated like a missing one and replaced.
        final int qualityIndex = PreferencesManager.getInst().get(PREF_CURRENT_QUALITY, -1);
        if (qualityIndex >= 0 && qualityIndex < ContentQuality.values().length) {
            defaultQuality = ContentQuality.values()[qualityIndex];
        } else {
            // Stores the default, so the next read returns the same quality even if the network
            // type has changed since.
            PreferencesManager.getInst().put(PREF_CURRENT_QUALITY, defaultQuality.ordinal());
        }
        return defaultQuality;
    }

    public void setCurrentQuality(ContentQuality quality, boolean needSave) {
        Assert.assertNotNull("quality == null : 4028818A54528A4B0154528D1CE5000A", quality);
        // Comparing the actual quality before and after the change means that while a recommended
        // quality is set, changing the current quality still saves it but notifies nobody.
        final ContentQuality prevQuality = getActualQuality();
        if (mCurrentQuality != quality) {
            mCurrentQuality = quality;
            L.d("Current quality: ", mCurrentQuality);
            if (needSave) {
                PreferencesManager.getInst().put(PREF_CURRENT_QUALITY, mCurrentQuality.ordinal());
            }
        }
        final ContentQuality actualQuality = getActualQuality();
        if (actualQuality != prevQuality) {
            fireOnSettingsChange(actualQuality);
        }
    }

    /**
     * Chooses a neighbour of a missing quality in a sorted array: seekingHigher takes the element
     * just before the insertion point, otherwise the element at it; returns null if that index is
     * outside the array.
     */
    @Nullable
    private static ContentQuality findQuality(ContentQuality[] sortedQualities, int prevHigherIndex, int nextLowerIndex,
            boolean seekingHigher) {
        ContentQuality quality = null;
        Assert.assertFalse(ArrayUtils.isEmpty(sortedQualities));
        if (seekingHigher) {
            if (prevHigherIndex >= 0) {
                quality = sortedQualities[prevHigherIndex];
            }
        } else {
            if (nextLowerIndex < sortedQualities.length) {
                quality = sortedQualities[nextLowerIndex];
            }
        }
        return quality;
    }

    /**
     * Returns baseQuality unchanged if it is present or the array is empty or null, and otherwise
     * returns a neighbour. Sorts the caller's array in place by enum ordinal.
     */
    public static ContentQuality findAppropriateQuality(ContentQuality baseQuality, ContentQuality[] qualities) {
        Assert.assertNotNull("baseQuality == null : 4028818A54528A4B0154528D3D81000B", baseQuality);
        if (!ArrayUtils.isEmpty(qualities)) {
            Arrays.sort(qualities);
            // binarySearch gives -(insertionPoint) - 1 when the value is missing; for example,
            // searching ordinal 4 in ordinals [1, 3, 5] returns -3, giving nextLowerIndex 2 and
            // prevHigherIndex 1.
            final int index = Arrays.binarySearch(qualities, baseQuality);
            if (index < 0) {
                final int nextLowerIndex = -index - 1;
                final int prevHigherIndex = nextLowerIndex - 1;
                // On wideband the earlier neighbour is tried first (ordinal 3 in the example
                // above), otherwise the later one (ordinal 5).
                final boolean wideband = NetworkUtils.isWidebandConnected(Presenter.getInst().getApplicationContext());
                baseQuality = findQuality(qualities, prevHigherIndex, nextLowerIndex, wideband);
                if (baseQuality == null) {
                    // If the preferred side is out of range, the other side is used; for example,
                    // ordinal 6 in [1, 3, 5] has insertion point 3, so the non-wideband search
                    // fails and index 2 is taken. A non-empty array always has at least one side
                    // in range.
                    baseQuality = findQuality(qualities, prevHigherIndex, nextLowerIndex, !wideband);
                    Assert.assertNotNull("quality == null : 4028818A54528A4B0154528D6465000C", baseQuality);
                }
            }
        }
        return baseQuality;
    }

    /**
     * Only stores the values: neither a save nor a listener notification happens here, even though
     * getActualQuality changes at once.
     */
    public void setRecommendedQuality(boolean qualityRecommended, ContentQuality recommendedQuality) {
        mIsQualityRecommended = qualityRecommended;
        mRecommendedQuality = recommendedQuality;
    }

    public boolean isQualityRecommended() {
        return mIsQualityRecommended;
    }

    public ContentQuality getRecommendedQuality() {
        return mRecommendedQuality;
    }

    /**
     * Both select and the setters compare against this value to decide whether to notify
     * listeners.
     */
    public ContentQuality getActualQuality() {
        return mRecommendedQuality != null ? mRecommendedQuality : getCurrentQuality();
    }

    /**
     * Метод возвращает медиафильтр для выбора MediaFormat. Медиафильтр используется в методах,
     * определяющих возможные значения качества и подходящие медиафайлы.
     */
    private MediaFilter<MediaFormat> getMediaFormatFilter(@NonNull VersionInfo versionInfo) {
        Assert.assertNotNull("versionInfo == null : 4028818A542F5FA301543358A0E40006", versionInfo);
        MediaFilter<MediaFormat> mediaFilter;
        // Lookup and creation run as one step under the provider's lock, so at most one filter is
        // created per VersionInfo for this controller.
        synchronized (mMediaAdapterProvider) {
            mediaFilter = mMediaFormatFilters.get(versionInfo);
            if (mediaFilter == null) {
                final MediaAdapterFactory mediaAdapterFactory = mMediaAdapterProvider.getFactory(versionInfo);
                mediaFilter = mMediaAdapterProvider.getMediaFilter(versionInfo, mediaAdapterFactory, MediaFormat.class);
                mMediaFormatFilters.put(versionInfo, mediaFilter);
            }
        }
        return mediaFilter;
    }

    /**
     * Метод возвращает медиафильтр для выбора MediaFile. Медиафильтр используется в методах,
     * определяющих возможные значения качества и подходящие медиафайлы.
     */
    private MediaFilter<MediaFile> getMediaFileFilter(@NonNull VersionInfo versionInfo) {
        Assert.assertNotNull("versionInfo == null : 4028818A542F5FA301543358FC4D0007", versionInfo);
        MediaFilter<MediaFile> mediaFilter;
        synchronized (mMediaAdapterProvider) {
            mediaFilter = mMediaFileFilters.get(versionInfo);
            if (mediaFilter == null) {
                final MediaAdapterFactory mediaAdapterFactory = mMediaAdapterProvider.getFactory(versionInfo);
                mediaFilter = mMediaAdapterProvider.getMediaFilter(versionInfo, mediaAdapterFactory, MediaFile.class);
                mMediaFileFilters.put(versionInfo, mediaFilter);
            }
        }
        return mediaFilter;
    }

    /**
     * Keeps only the localizations whose files leave a non-empty result after filtering by the
     * allowed formats; returns null when the input is null or empty.
     */
    @SafeVarargs
    public final Localization[] getLocalizations(@NonNull VersionInfo versionInfo, Localization[] inputLocalizations, Class<? extends MediaFormat>... mediaFormats) {
        Localization[] outputLocalizations = null;
        if (!ArrayUtils.isEmpty(inputLocalizations)) {
            List<Localization> filteredLocalizations = new ArrayList<>(inputLocalizations.length);
            for (Localization inputLocalization : inputLocalizations) {
                final Map<ContentQuality, List<MediaFile>> filteredFormats =
                        filterFormats(versionInfo, getMediaFileFilter(versionInfo), inputLocalization.files, mediaFormats);
                if (filteredFormats != null && !filteredFormats.isEmpty()) {
                    filteredLocalizations.add(inputLocalization);
                }
            }
            outputLocalizations = ArrayUtils.toArray(filteredLocalizations, Localization.class);
        }
        return outputLocalizations;
    }

    @SafeVarargs
    public final ContentQuality[] getQualities(@NonNull VersionInfo versionInfo, MediaFormat[] mediaFormats, Class<? extends MediaFormat>... allowedMediaFormats) {
        final Map<ContentQuality, List<MediaFormat>> filteredFormats =
                filterFormats(versionInfo, getMediaFormatFilter(versionInfo), mediaFormats, allowedMediaFormats);
        return filteredFormats != null && !filteredFormats.isEmpty()
                ? ArrayUtils.toArrayAndSort(filteredFormats.keySet(), ContentQuality.class)
                : null;
    }

    @SafeVarargs
    public final ContentQuality[] getQualities(@NonNull VersionInfo versionInfo, MediaFile[] mediaFiles, Localization[] localizations, Class<? extends MediaFormat>... mediaFormats) {
        ContentQuality[] qualities = null;
        Map<ContentQuality, List<MediaFile>> filteredFormats = null;
        // Prefers the files of the localization matching the current language, ignoring case; only
        // the first match is used.
        final String currentLocalizationLang = getCurrentLocalizationLang();
        if (currentLocalizationLang != null && !ArrayUtils.isEmpty(localizations)) {
            for (Localization localization : localizations) {
                if (currentLocalizationLang.equalsIgnoreCase(localization.lang_short_name)) {
                    filteredFormats = filterFormats(versionInfo, getMediaFileFilter(versionInfo), localization.files, mediaFormats);
                    break;
                }
            }
        }
        // Falls back to the general files only when no localization matched or its file list was
        // empty; a matched localization whose files are all filtered out yields an empty map and
        // therefore null.
        if (filteredFormats == null) {
            filteredFormats = filterFormats(versionInfo, getMediaFileFilter(versionInfo), mediaFiles, mediaFormats);
        }
        if (filteredFormats != null && !filteredFormats.isEmpty()) {
            qualities = ArrayUtils.toArrayAndSort(filteredFormats.keySet(), ContentQuality.class);
        }
        return qualities;
    }

    @SafeVarargs
    @Nullable
    private final <T extends ContentFormatBased> Map<ContentQuality, List<T>> filterFormats(VersionInfo versionInfo, MediaFilter<T> mediaFilter, T[] mediaFiles, Class<? extends MediaFormat>... mediaFormats) {
        // Empty or null input returns null without calling the filter; callers treat null and an
        // empty map alike.
        return !ArrayUtils.isEmpty(mediaFiles) ? mediaFilter.filter(versionInfo, mediaFiles, mediaFormats) : null;
    }

    @SafeVarargs
    public final ContentSource select(@NonNull VersionInfo versionInfo, MediaFile[] mediaFiles, Localization[] localizations,
            SubtitlesFile[] subtitlesFiles, boolean setAsActual, Class<? extends MediaFormat>... mediaFormats) {
        // These getters may read preferences while the fields are still null, so the long
        // overload's fallbacks see values that are already loaded.
        final String localizationLang = getCurrentLocalizationLang();
        final String subtitlesLang = getCurrentSubtitlesLang();
        final ContentQuality quality = getCurrentQuality();
        return select(versionInfo, mediaFiles, localizations, subtitlesFiles, localizationLang, subtitlesLang, quality, setAsActual, mediaFormats);
    }

    @SafeVarargs
    public final ContentSource select(@NonNull VersionInfo versionInfo, MediaFile[] mediaFiles, Localization[] localizations,
            SubtitlesFile[] subtitlesFiles, String localizationLang, String subtitlesLang,
            ContentQuality quality, boolean setAsActual, Class<? extends MediaFormat>... mediaFormats) {
        final ContentSource result;
        if (sIsUseCustomContentUrl && !TextUtils.isEmpty(sCustomContentUrl) && !TextUtils.isEmpty(sCustomContentType)) {
            // The custom file is returned without subtitles, and setAsActual has no effect on this
            // path.
            result = new ContentSource(new MediaFile(sCustomContentUrl, sCustomContentType), null);
        } else {
            L.d("Current localization: ", mCurrentLocalizationLang != null ? mCurrentLocalizationLang : "(default)",
                    ", localization from parameters: ", localizationLang != null ? localizationLang : "(default)");
            L.d("Current subtitles: ", mCurrentSubtitlesLang != null ? mCurrentSubtitlesLang : "(none)",
                    ", subtitles from parameters: ", subtitlesLang != null ? subtitlesLang : "(none)");
            L.d("Current quality: ", mCurrentQuality, ", quality from parameters: ", quality);

            if (localizationLang == null) {
                localizationLang = mCurrentLocalizationLang;
            }
            if (subtitlesLang == null) {
                subtitlesLang = mCurrentSubtitlesLang;
            }
            if (quality == null) {
                quality = mCurrentQuality;
            }

            // 0 means the localization names no forced subtitles.
            int forcedSubsId = 0;
            Map<ContentQuality, List<MediaFile>> filteredFormats = null;

            if (localizationLang != null && !ArrayUtils.isEmpty(localizations)) {
                for (Localization localization : localizations) {
                    if (localizationLang.equalsIgnoreCase(localization.lang_short_name)) {
                        filteredFormats = filterFormats(versionInfo, getMediaFileFilter(versionInfo), localization.files, mediaFormats);
                        forcedSubsId = localization.forced_subs_id;
                        break;
                    }
                }
            }
            SubtitlesFile currentSubtitlesFile = null;
            if (!ArrayUtils.isEmpty(subtitlesFiles)) {
                // Forced subtitles take priority: if the localization names an id, the subtitles
                // language is ignored, and an id with no matching file leaves no subtitles.
                if (forcedSubsId != 0) {
                    for (SubtitlesFile f : subtitlesFiles) {
                        if (forcedSubsId == f.id) {
                            currentSubtitlesFile = f;
                            break;
                        }
                    }
                } else if (!TextUtils.isEmpty(subtitlesLang)) {
                    for (SubtitlesFile f : subtitlesFiles) {
                        if (subtitlesLang.equalsIgnoreCase(f.lang_short_name)) {
                            currentSubtitlesFile = f;
                            break;
                        }
                    }
                }
            }
            // Only runs when no localization matched or its files were empty, as in getQualities.
            if (filteredFormats == null) {
                filteredFormats = filterFormats(versionInfo, getMediaFileFilter(versionInfo), mediaFiles, mediaFormats);
            }
            if (filteredFormats != null && !filteredFormats.isEmpty()) {
                L.dTag("Content format", new Object[]{"Files of current content type:"});
                for (Map.Entry<ContentQuality, List<MediaFile>> entry : filteredFormats.entrySet()) {
                    final List<MediaFile> files = entry.getValue();
                    Assert.assertTrue(files != null && !files.isEmpty());
                    for (MediaFile file : files) {
                        L.dTag("Content format", new Object[]{file.content_format, " - ", file.url});
                    }
                }

                final ContentQuality[] qualities = new ContentQuality[filteredFormats.keySet().size()];
                filteredFormats.keySet().toArray(qualities);
                // The map keys are not sorted here; findAppropriateQuality sorts the array before
                // searching.
                final ContentQuality chosenQuality = findAppropriateQuality(quality, qualities);

                final List<MediaFile> files = filteredFormats.get(chosenQuality);
                // Each key in the filtered map is expected to have a non-empty file list, so the
                // chosen quality, which always comes from the keys, has a file.
                Assert.assertTrue(files != null && !files.isEmpty());

                // Takes the first file for the chosen quality; the order inside the list comes
                // from the filter.
                final MediaFile file = files.get(0);
                Assert.assertNotNull("file == null : 4028818A54528A4B0154528D9C77000D", file);

                // Records the chosen quality and tells listeners when it differs from the actual
                // quality; for example, asking for a quality that is not offered reports the
                // neighbour that was picked instead.
                if (setAsActual) {
                    mLastSelectedFileQuality = chosenQuality;
                    if (mLastSelectedFileQuality != getActualQuality()) {
                        fireOnSettingsChange(mLastSelectedFileQuality);
                    }
                }

                result = new ContentSource(file, currentSubtitlesFile);
            } else {
                result = null;
            }
        }
        return result;
    }

    /**
     * Result of select: a required media file and optional subtitles, which are null when none
     * matched.
     */
    public static final class ContentSource {
        public final MediaFile MediaFile;
        public final SubtitlesFile SubtitlesFile;

        private ContentSource(MediaFile mediaFile, SubtitlesFile subtitlesFile) {
            Assert.assertNotNull("mediaFile == null : 4028818A54528A4B0154528CBF3D0007", mediaFile);
            this.MediaFile = mediaFile;
            this.SubtitlesFile = subtitlesFile;
        }
    }

}
