/*
 * Keeps process-wide lookup tables of categories, genres, countries and their hru strings keyed by
 * id, and turns the numeric ids on content records into display text. The tables are filled from
 * server arrays by fillCategoriesGenresMap and fillCountriesMap, and genre or country names appear
 * in built strings only if those calls ran first. The title and description builders share
 * appendYears, appendCountry and appendGenres, which write into one StringBuilder and choose ", "
 * separators from what is already there. Several methods cache their result on the content object,
 * while the remaining helpers join names, compute watch progress and collapse compilation entries
 * in lists.
 */
package ru.valvonex.framework.model;

import android.content.res.Resources;
import android.support.annotation.NonNull;
import android.support.v4.util.LongSparseArray;
import android.text.TextUtils;
import android.util.Pair;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.ProgressBar;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import junit.framework.Assert;

import ru.valvonex.framework.R;
import ru.valvonex.framework.model.value.BaseContent;
import ru.valvonex.framework.model.value.BaseContentInfo;
import ru.valvonex.framework.model.value.Category;
import ru.valvonex.framework.model.value.Country;
import ru.valvonex.framework.model.value.Genre;
import ru.valvonex.framework.model.value.Person;
import ru.valvonex.framework.model.value.ShortContentInfo;
import ru.valvonex.framework.model.value.Video;
import ru.valvonex.framework.utils.ArrayUtils;
import ru.valvonex.framework.utils.BaseUtils;
import ru.valvonex.framework.utils.StringUtils;

public class ContentUtils {
	public static final int MINUTE_IN_SECONDS = 60;

	/**
	 * Genre id that appendGenres skips outright, without counting it towards MAX_GENRES_COUNT.
	 */
	private static final int GENRE_EMPTY = 202;

	private static final int MAX_GENRES_COUNT = 2;

	/**
	 * getGenresInfo offers a genre only when it meets both of these thresholds.
	 */
	private static final int MIN_GENRE_CATALOGUE_COUNT = 50;
	private static final int MIN_GENRE_PRIORITY = 100;

	/**
	 * Each table is guarded by its own monitor, except HRUS, which is read and written only while
	 * the CATEGORIES monitor is held.
	 */
	private static final LongSparseArray<Category> CATEGORIES = new LongSparseArray<>();
	private static final LongSparseArray<Genre> GENRES = new LongSparseArray<>();
	private static final LongSparseArray<Country> COUNTRIES = new LongSparseArray<>();
	private static final LongSparseArray<String> HRUS = new LongSparseArray<>();

	public static Category getCategory(final long categoryId) {
		synchronized (CATEGORIES) {
			return CATEGORIES.get(categoryId);
		}
	}

	public static Genre getGenre(final long genreId) {
		synchronized (GENRES) {
			return GENRES.get(genreId);
		}
	}

	/**
	 * Locks CATEGORIES rather than HRUS because fillCategoriesGenresMap writes HRUS while holding
	 * the CATEGORIES monitor.
	 */
	public static String getHru(final long id) {
		synchronized (CATEGORIES) {
			return HRUS.get(id);
		}
	}

	public static Country getCountry(final long countryId) {
		synchronized (COUNTRIES) {
			return COUNTRIES.get(countryId);
		}
	}

	/**
	 * A null or empty array leaves all three tables unchanged; otherwise they are cleared and
	 * rebuilt together, locking CATEGORIES before GENRES. Genres and categories share the HRUS key
	 * space, and a category's hru is written after its genres, so a category whose id equals a
	 * genre id replaces that genre's hru. A genre listed under two categories keeps the entry from
	 * the later category.
	 */
	public static void fillCategoriesGenresMap(final Category[] categories) {
		if (!ArrayUtils.isEmpty(categories)) {
			synchronized (CATEGORIES) {
				CATEGORIES.clear();
				HRUS.clear();
				synchronized (GENRES) {
					GENRES.clear();
					for (Category category : categories) {
						if (!ArrayUtils.isEmpty(category.genres)) {
							for (Genre genre : category.genres) {
								GENRES.put(genre.id, genre);
								HRUS.put(genre.id, genre.hru);
							}
						}
						CATEGORIES.put(category.id, category);
						HRUS.put(category.id, category.hru);
					}
				}
			}
		}
	}

	/**
	 * Like the category fill, a null or empty array keeps the previous table instead of clearing
	 * it.
	 */
	public static void fillCountriesMap(final Country[] countries) {
		if (!ArrayUtils.isEmpty(countries)) {
			synchronized (COUNTRIES) {
				COUNTRIES.clear();
				for (Country country : countries) {
					COUNTRIES.put(country.id, country);
				}
			}
		}
	}

	/**
	 * Returns a fresh copy taken under the lock; LongSparseArray keeps keys sorted, so the list is
	 * in ascending category id order.
	 */
	@NonNull
	public static List<Category> getCategories() {
		synchronized (CATEGORIES) {
			final List<Category> list = new ArrayList<>(CATEGORIES.size());
			for (int i = 0; i < CATEGORIES.size(); i++) {
				list.add(CATEGORIES.valueAt(i));
			}
			return list;
		}
	}

	/**
	 * Builds parallel arrays for a selector: index 0 is always the placeholder string paired with
	 * id 0, followed by the genres of the matching category that pass both thresholds. For
	 * example, a genre with priority 120 and catalogue_count 40 is left out. An unknown category
	 * id yields only the placeholder.
	 */
	public static Pair<String[], Integer[]> getGenresInfo(final Resources resources, final int category) {
		Assert.assertNotNull("resources == null : 4028818A5516BD21015516D2FB970015", resources);

		final ArrayList<String> titles = new ArrayList<>();
		final ArrayList<Integer> genres = new ArrayList<>();
		titles.add(resources.getString(R.string.select_genres_item));
		genres.add(0);
		final List<Category> categories = getCategories();
		for (Category categoryItem : categories) {
			// Stops at the first category with the requested id; an empty genre list ends the
			// search at once.
			if (categoryItem.id != category) continue;
			if (ArrayUtils.isEmpty(categoryItem.genres)) break;

			for (Genre genre : categoryItem.genres) {
				if (genre.priority >= MIN_GENRE_PRIORITY && genre.catalogue_count >= MIN_GENRE_CATALOGUE_COUNT) {
					titles.add(genre.title);
					genres.add(genre.id);
				}
			}
			break;
		}

		return new Pair<>(titles.toArray(new String[titles.size()]), genres.toArray(new Integer[genres.size()]));
	}

	@NonNull
	public static List<Country> getCountries() {
		final List<Country> list = new ArrayList<>();
		synchronized (COUNTRIES) {
			for (int i = 0; i < COUNTRIES.size(); i++) {
				list.add(COUNTRIES.valueAt(i));
			}
			return list;
		}
	}

	/**
	 * Picks a builder by content shape: a video with its Video object uses that object's single
	 * year, genres and country, while other videos and compilations use the years range. The
	 * result is stored on titleString and returned, and null input gives null.
	 */
	public static String createTitleString(final Resources resources, final ShortContentInfo contentInfo) {
		if (contentInfo != null) {
			if (contentInfo.isVideo && contentInfo.video != null) {
				contentInfo.titleString = createTitleString(contentInfo.year, contentInfo.video.genres, contentInfo.video.country);
			} else if (contentInfo.isVideo) {
				contentInfo.titleString = createContentTitleString(resources, contentInfo.years, contentInfo.genres, contentInfo.country);
			} else {
				contentInfo.titleString = createCompilationTitleString(resources, contentInfo.years, contentInfo.genres, contentInfo.country);
			}
			return contentInfo.titleString;
		}
		return null;
	}

	/**
	 * Stores the description in titleString as well, replacing whatever title string was there.
	 */
	public static String createDescriptionString(final Resources resources, final ShortContentInfo contentInfo) {
		if (contentInfo != null) {
			final String restrict = contentInfo.getRestrictText();
			if (contentInfo.isVideo && contentInfo.video != null) {
				contentInfo.titleString = createDescriptionString(contentInfo.year, contentInfo.video.genres, contentInfo.video.country, restrict);
			} else {
				contentInfo.titleString = createContentDescriptionString(resources, contentInfo.years, contentInfo.genres, contentInfo.country, restrict);
			}
			return contentInfo.titleString;
		}
		return null;
	}

	/**
	 * Example: year 2010, a country named France, and genres whose titles are Drama, Comedy and
	 * Crime give "2010, France, Drama, Comedy", because only two genres are shown. A year of zero
	 * or less is omitted.
	 */
	public static String createTitleString(final int year, final int[] genres, final long country) {
		final StringBuilder titleString = new StringBuilder();
		if (year > 0) {
			titleString.append(year);
		}
		appendCountry(titleString, country);
		appendGenres(titleString, genres, null, true);
		return titleString.toString();
	}

	/**
	 * Layout is year and country, then ", " with the restriction text and a line break, then the
	 * genres with no leading comma. For example, 2010, France, restriction "R" and one genre Drama
	 * give "2010, France, R\nDrama".
	 */
	public static String createDescriptionString(final int year, final int[] genres, final long country, final String restrict) {
		final StringBuilder descriptionString = new StringBuilder();
		if (year > 0) {
			descriptionString.append(year);
		}
		appendCountry(descriptionString, country);
		descriptionString.append(", ")
				.append(restrict).append("\n");
		appendGenres(descriptionString, genres, null, false);
		return descriptionString.toString();
	}

	/**
	 * Same as the single-year title, plus the duration text from BaseUtils after a comma when any
	 * text precedes it; empty duration text is dropped.
	 */
	public static String createContentTitleString(final Resources resources,
	                                              final int year,
	                                              final int[] genres,
	                                              final long country,
	                                              final int durationMinutes) {
		Assert.assertNotNull("resources == null : 4028818A5516BD21015516C416BE0006", resources);

		final StringBuilder titleString = new StringBuilder();
		if (year > 0) {
			titleString.append(year);
		}
		appendCountry(titleString, country);
		appendGenres(titleString, genres, null, true);

		final String durationString = BaseUtils.getMinutesText(resources, durationMinutes);
		if (!TextUtils.isEmpty(durationString)) {
			if (titleString.length() > 0) {
				titleString.append(", ");
			}
			titleString.append(durationString);
		}
		return titleString.toString();
	}

	public static String createCompilationTitleString(final Resources resources,
	                                                  final int[] years,
	                                                  final int[] genres,
	                                                  final long country) {
		Assert.assertNotNull("context == null : 4028818A54AAC8050154AACF40770008", resources);
		return createContentTitleString(resources, years, genres, country);
	}

	/**
	 * kindTitle is passed to appendGenres so that a genre whose title equals it, ignoring case, is
	 * not repeated in the text.
	 */
	public static String createContentTitleString(final Resources resources,
	                                              final int[] years,
	                                              final int[] genres,
	                                              final long country) {
		Assert.assertNotNull("resources == null : 4028818A5516BD21015516C236B60005", resources);

		final StringBuilder contentTitleString = new StringBuilder();
		appendYears(contentTitleString, years);
		final String kindTitle = resources.getString(R.string.kind_compilation_genre);
		appendCountry(contentTitleString, country);
		appendGenres(contentTitleString, genres, kindTitle, true);
		return contentTitleString.toString();
	}

	public static String createContentDescriptionString(final Resources resources,
	                                                    final int[] years,
	                                                    final int[] genres,
	                                                    final long country,
	                                                    final String restrict) {
		Assert.assertNotNull("resources == null : 4028818A5516BD21015516C236B60005", resources);

		final StringBuilder contentDescriptionString = new StringBuilder();
		appendYears(contentDescriptionString, years);
		final String kindTitle = resources.getString(R.string.kind_compilation_genre);
		appendCountry(contentDescriptionString, country);
		contentDescriptionString.append(", ")
				.append(restrict).append("\n");
		appendGenres(contentDescriptionString, genres, kindTitle, false);
		return contentDescriptionString.toString();
	}

	/**
	 * Uses the first and last elements, not the minimum and maximum: [2001, 2003, 2005] gives
	 * "2001-2005". Nothing is written when the first year is zero or less. No separator is added,
	 * so the callers invoke it first, on an empty builder.
	 */
	public static void appendYears(final StringBuilder contentTitleString, final int[] years) {
		if (!ArrayUtils.isEmpty(years)) {
			if (years[0] > 0) {
				if (years.length == 1) {
					contentTitleString.append(years[0]);
				} else {
					contentTitleString
							.append(years[0]).append('-')
							.append(years[years.length - 1]);
				}
			}
		}
	}

	/**
	 * Unlike createTitleString, the video branch here includes the duration, and every non-video
	 * goes through the compilation builder; the result is only stored, not returned.
	 */
	public static void updateContentTitleString(final Resources resources, ShortContentInfo contentInfo) {
		Assert.assertNotNull("resources == null : 4028818A5516BD21015516BE960F0002", resources);
		if (contentInfo != null) {
			if (contentInfo.isVideo && contentInfo.video != null) {
				contentInfo.titleString = createContentTitleString(resources, contentInfo.year, contentInfo.video.genres, contentInfo.video.country, contentInfo.video.duration_minutes);
			} else {
				contentInfo.titleString = createCompilationTitleString(resources, contentInfo.years, contentInfo.genres, contentInfo.country);
			}
		}
	}

	/**
	 * A null element fails the assertion instead of being skipped.
	 */
	public static void updateContentTitleStrings(final Resources resources, ShortContentInfo[] contentInfos) {
		Assert.assertNotNull("resources == null : 4028818A5516BD21015516BD21AF0000", resources);
		if (!ArrayUtils.isEmpty(contentInfos)) {
			for (ShortContentInfo contentInfo : contentInfos) {
				Assert.assertNotNull("contentInfo == null : 4028818A54AAC8050154AAD05DF9000B", contentInfo);
				updateContentTitleString(resources, contentInfo);
			}
		}
	}

	/**
	 * title_string being null means not yet built; once it is set, even to an empty string, it is
	 * returned without rebuilding.
	 */
	public static String getVideoTitleString(final Resources resources, Video video) {
		Assert.assertNotNull("resources == null : 4028818A5516BD21015516CCD875000D", resources);
		Assert.assertNotNull("video == null : 4028818A5516BD21015516CD0EC9000E", video);
		if (video.title_string != null) {
			return video.title_string;
		} else {
			video.title_string = createContentTitleString(resources, video.year, video.genres, video.country, video.duration_minutes);
			return video.title_string;
		}
	}

	/**
	 * An empty cached titleString is treated as missing and rebuilt, unlike the null-only check in
	 * getVideoTitleString.
	 */
	public static String getContentTitleString(final Resources resources, ShortContentInfo contentInfo) {
		Assert.assertNotNull("resources == null : 4028818A5516BD21015516CF10C30011", resources);
		Assert.assertNotNull("contentInfo == null : 4028818A5516BD21015516CF4C190012", contentInfo);
		if (!TextUtils.isEmpty(contentInfo.titleString)) {
			return contentInfo.titleString;
		} else {
			if (contentInfo.isVideo && contentInfo.video != null) {
				contentInfo.titleString = getVideoTitleString(resources, contentInfo.video);
			} else {
				contentInfo.titleString = createContentTitleString(resources, contentInfo.years, contentInfo.genres, contentInfo.country);
			}
			return contentInfo.titleString;
		}
	}

	/**
	 * Videos show their duration, and any other content shows the fixed compilation label; null
	 * input gives null.
	 */
	public static String getDurationOrCompilationText(final Resources resources, BaseContentInfo contentInfo) {
		Assert.assertNotNull("resources == null : 4028818A5516BD21015516D181380014", resources);
		if (contentInfo != null) {
			if (contentInfo.isVideo) {
				return BaseUtils.getMinutesText(resources, contentInfo.duration_minutes);
			} else {
				return resources.getString(R.string.kind_compilation_title);
			}
		} else {
			return null;
		}
	}

	/**
	 * Walks the ids until genresCount titles are added or the array ends. Skipped entries
	 * (GENRE_EMPTY, an id not in the table, an empty title, or a title equal to customGenreTitle)
	 * do not use up a slot. For example, with [202, 5, 7, 9] and id 5 unknown, the titles of 7 and
	 * 9 are added.
	 */
	public static void appendGenres(final StringBuilder target, final int[] genres, final String customGenreTitle,
			final boolean needCommaFirst) {
		Assert.assertNotNull("builder == null : 4028818A54AAC8050154AAD11117000D", target);

		if (!ArrayUtils.isEmpty(genres)) {
			final int genresCount = Math.min(MAX_GENRES_COUNT, genres.length);
			int addedGenresCounter = 0;
			for (int i = 0; addedGenresCounter < genresCount && i < genres.length; i++) {
				final int genreId = genres[i];
				if (genreId == GENRE_EMPTY) continue;

				final Genre genre = getGenre(genreId);
				if (genre != null) {
					if (!TextUtils.isEmpty(genre.title) &&
							(customGenreTitle == null || !customGenreTitle.equalsIgnoreCase(genre.title))) {
						// The first genre gets a leading ", " only when needCommaFirst is set and
						// the builder already has text; later genres always get one.
						if ((target.length() > 0 && needCommaFirst) || addedGenresCounter > 0) {
							target.append(", ");
						}
						target.append(genre.title);
						addedGenresCounter++;
					}
				}
			}
		}
	}

	/**
	 * An id missing from the table or a country with an empty name adds nothing, including no
	 * separator.
	 */
	public static void appendCountry(final StringBuilder target, final long country) {
		Assert.assertNotNull("builder == null : 4028818A54AAC8050154AAD15BB7000E", target);
		Country countryItem = ContentUtils.getCountry(country);
		if (countryItem != null) {
			if (!TextUtils.isEmpty(countryItem.name)) {
				if (target.length() > 0) {
					target.append(", ");
				}
				target.append(countryItem.name);
			}
		}
	}

	/**
	 * Video entries pass through their video field as is, and other entries are wrapped in a new
	 * Video built from the info; the array and its elements must be non-null.
	 */
	public static Video[] videosFromContentInfos(ShortContentInfo[] contentInfos) {
		final Video[] result = new Video[contentInfos.length];
		for (int i = 0; i < result.length; i++) {
			result[i] = contentInfos[i].isVideo ? contentInfos[i].video : new Video(contentInfos[i]);
		}
		return result;
	}

	/**
	 * Drops every video with that id, keeping the others in their original order.
	 */
	public static Video[] excludeVideo(Video[] videos, final int videoId) {
		final List<Video> list = new ArrayList<>(videos.length);
		for (Video video : videos) {
			if (videoId != video.id) {
				list.add(video);
			}
		}
		return list.toArray(new Video[list.size()]);
	}

	/**
	 * Returns an empty string for null or empty input; names are joined with ", " and no trailing
	 * separator.
	 */
	@NonNull
	public static String getPersonsNames(Person[] persons) {
		StringBuilder sb = new StringBuilder();
		if (!ArrayUtils.isEmpty(persons)) {
			for (int i = 0; i < persons.length; i++) {
				sb.append(persons[i].name);
				if (i < persons.length - 1) {
					sb.append(", ");
				}
			}
		}
		return sb.toString();
	}

	@NonNull
	public static String getVideosTitle(String[] videoTitles) {
		StringBuilder sb = new StringBuilder();
		if (!ArrayUtils.isEmpty(videoTitles)) {
			for (int i = 0; i < videoTitles.length; i++) {
				sb.append(videoTitles[i]);
				if (i < videoTitles.length - 1) {
					sb.append(", ");
				}
			}
		}
		return sb.toString();
	}

	@NonNull
	public static String getSubtitles(ShortContentInfo contentInfo) {
		return StringUtils.concat(contentInfo.subtitles, ", ");
	}

	public static String getLocalizations(ShortContentInfo contentInfo) {
		return StringUtils.concat(contentInfo.localizations, ", ");
	}

	/**
	 * watch_time is in seconds, so the percentage is watch_time*100 over duration_minutes*60,
	 * rounded down. For example, 1800 seconds of a 90-minute item gives 180000 / 5400 = 33.3,
	 * which becomes 33. With no watch time the progress value is left unchanged, and the bar is
	 * hidden only when hideIfZero is set.
	 */
	public static void applyContinuePlayProgress(final BaseContent content, final ProgressBar progressBar,
			boolean hideIfZero) {
		if (content.watch_time > 0) {
			progressBar.setProgress(
					(int) Math.floor((double) (content.watch_time * 100) / (content.duration_minutes * MINUTE_IN_SECONDS)));
		}
		progressBar.setVisibility(hideIfZero && content.watch_time <= 0 ? View.GONE : View.VISIBLE);
	}

	/**
	 * Whole minutes rounded down, except that any positive time under a minute counts as 1: 59
	 * seconds gives 1, 125 gives 2 and 0 gives 0.
	 */
	public static int getPlayTimeMinutes(final BaseContent content) {
		return content.watch_time >= MINUTE_IN_SECONDS ? (content.watch_time / MINUTE_IN_SECONDS)
				: (content.watch_time > 0 ? 1 : 0);
	}

	/**
	 * For example, duration text "90 min" and restrict 16 give "90 min, 16+"; an empty duration
	 * text gives just "16+".
	 */
	@NonNull
	public static String getDurationAndRestrictText(final Resources resources, ShortContentInfo info) {
		final String minutesText = BaseUtils.getMinutesText(resources, info.duration_minutes);
		return minutesText + (TextUtils.isEmpty(minutesText) ? "" : ", ") + info.restrict + "+";
	}

	/**
	 * Keeps only the first item seen for each compilation id and rewrites that item in place
	 * (compilation title, isVideo false, kind 2), so the caller's objects change as well. Later
	 * items of the same compilation are dropped, and non-compilation items stay in order. Null or
	 * empty input returns null, not an empty array.
	 */
	public static ShortContentInfo[] reduceCompilations(final ShortContentInfo[] array) {
		ShortContentInfo[] result = null;
		if (!ArrayUtils.isEmpty(array)) {

			final Collection<ShortContentInfo> collection = new ArrayList<>(array.length);

			// compilation ids already added to the result
			final SparseBooleanArray compilationIds = new SparseBooleanArray();

			for (final ShortContentInfo contentItem : array) {
				if (contentItem.isCompilation()) {
					if (compilationIds.indexOfKey(contentItem.compilation) < 0) {
						contentItem.title = contentItem.compilation_title;
						contentItem.isVideo = false;
						contentItem.kind = 2;
						collection.add(contentItem);
						compilationIds.put(contentItem.compilation, true);
					}
				} else {
					collection.add(contentItem);
				}
			}
			result = collection.toArray(new ShortContentInfo[collection.size()]);
		}

		return result;
	}
}
