/*
 * Builds the catalog's selectable filter items and turns a selection into request parameters. Each
 * FilterItemImpl pairs a filter id (category, genre, country, year or sort) with a display title,
 * taken from resources or a model, and the HttpParam array it contributes. The "all" items and the
 * films-and-serials item carry null params, so they add nothing. Lookup helpers find a selected
 * item by id, mergeParams replaces incoming filter-related params with those of the selected
 * items, and the category helpers read the category id back out of an item.
 */
package com.talnemex.tele2.util;

import android.content.res.Resources;
import android.os.Looper;
import android.text.TextUtils;

import com.talnemex.tele2.R;
import com.talnemex.tele2.models.app.GenreIviHolder;
import com.talnemex.tele2.models.app.HttpParam;
import com.talnemex.tele2.models.app.filter.FilterItemImpl;
import com.talnemex.tele2.models.ivi.CountryIvi;
import com.talnemex.tele2.models.ivi.GenreIvi;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class CatalogFilters {

    /**
     * The five filter ids used by the items built here; toFilterKey maps request param names onto
     * these same strings.
     */
    public static final String[] FILTER_KEYS = new String[]{
            "category",
            "genre",
            "country",
            "year",
            "sort"
    };

    public static final String[] FILTER_KEYS_NO_YEAR = new String[]{
            "category",
            "genre",
            "country",
            "sort"
    };

    /**
     * Returns the three category choices in a fixed order: the unrestricted item with null params
     * first, then category 14, then category 15.
     */
    public static List<FilterItemImpl> categoryFilters(Resources res) {
        final List<FilterItemImpl> filters = new ArrayList<>(3);

        filters.add(filmsAndSerialsFilter(res));
        filters.add(onlyFilmsFilter(res));
        filters.add(onlySerialsFilter(res));

        return filters;
    }

    /**
     * Builds year-range items from the integer array resource: an all-years item, an up-to item
     * for the first year, a between item for each adjacent pair and a from item for the last year.
     * Example with {1990, 2000, 2010}: all; year_to=1990; 1990..2000; 2000..2010; year_from=2010.
     * Adjacent ranges share their boundary year.
     */
    public static List<FilterItemImpl> yearFilters(Resources res) {
        // Precondition: this must run off the main thread; called on the main looper it throws
        // IllegalArgumentException.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            throw new IllegalArgumentException(" Thread must call not main ");
        }

        final int[] years = res.getIntArray(R.array.filter_catalog_year);
        // Capacity is only a hint: a non-empty array yields length + 2 items, and an empty array
        // yields only the all-years item.
        final List<FilterItemImpl> filters = new ArrayList<>(years.length);

        filters.add(allYearFilter(res));

        final int length = years.length;
        final int last = length - 1;
        for (int i = 0; i < length; i++) {
            final int year = years[i];
            final boolean isLast = i == last;
            final boolean isFirst = i == 0;

            // With a single year both this branch and the last-year branch fire, giving an up-to
            // item and a from item for the same year.
            if (isFirst) {
                final String title = String.format(res.getString(R.string.filter_catalog_year_first), year);
                final HttpParam[] httpParams = new HttpParam[]{
                        new HttpParam("year_to", Integer.toString(year))
                };
                filters.add(new FilterItemImpl("year", title, httpParams));
            } else {
                final int prevYear = years[i - 1];
                final String title = String.format(res.getString(R.string.filter_catalog_year_between), prevYear, year);
                final HttpParam[] httpParams = new HttpParam[]{
                        new HttpParam("year_from", Integer.toString(prevYear)),
                        new HttpParam("year_to", Integer.toString(year)),
                };
                filters.add(new FilterItemImpl("year", title, httpParams));
            }

            if (isLast) {
                final String title = String.format(res.getString(R.string.filter_catalog_year_last), year);
                final HttpParam[] httpParams = new HttpParam[]{
                        new HttpParam("year_from", Integer.toString(year))
                };
                filters.add(new FilterItemImpl("year", title, httpParams));
            }
        }

        return filters;
    }

    /**
     * Keeps the order of the resource array, producing one titled item per sort code.
     */
    public static List<FilterItemImpl> sortFilters(Resources res) {
        final String[] sortParams = res.getStringArray(R.array.filter_catalog_population_sort_params);

        final List<FilterItemImpl> filters = new ArrayList<>(sortParams.length);

        for (String sortParam : sortParams) {
            if (sortParam.equals("pop")) {
                final HttpParam[] httpParams = new HttpParam[]{new HttpParam("sort", "pop")};
                final String title = res.getString(R.string.filter_catalog_population);
                filters.add(new FilterItemImpl("sort", title, httpParams));
            } else if (sortParam.equals("new")) {
                final HttpParam[] httpParams = new HttpParam[]{new HttpParam("sort", "new")};
                final String title = res.getString(R.string.filter_catalog_by_new);
                filters.add(new FilterItemImpl("sort", title, httpParams));
            } else if (sortParam.equals("kp")) {
                final HttpParam[] httpParams = new HttpParam[]{new HttpParam("sort", "kp")};
                final String title = res.getString(R.string.filter_catalog_by_kinopoisk);
                filters.add(new FilterItemImpl("sort", title, httpParams));
            } else if (sortParam.equals("boxoffice")) {
                final HttpParam[] httpParams = new HttpParam[]{new HttpParam("sort", "boxoffice")};
                final String title = res.getString(R.string.filter_catalog_by_levies);
                filters.add(new FilterItemImpl("sort", title, httpParams));
            } else {
                // Every code in the resource must be pop, new, kp or boxoffice; any other value
                // aborts the whole build with this exception.
                throw new UnsupportedOperationException(" Unknown sort: " + sortParam);
            }
        }

        return filters;
    }

    public static FilterItemImpl onlyFilmsFilter(Resources res) {
        final String title = res.getString(R.string.filter_catalog_only_films);
        // Integer.toString keeps the value digits-only, which getCategoryId and getCategoryIds
        // rely on to parse it back.
        final HttpParam[] httpParams = new HttpParam[]{new HttpParam("category", Integer.toString(14))};
        return new FilterItemImpl("category", title, httpParams);
    }

    public static FilterItemImpl onlySerialsFilter(Resources res) {
        final String title = res.getString(R.string.filter_catalog_only_serials);
        final HttpParam[] httpParams = new HttpParam[]{new HttpParam("category", Integer.toString(15))};
        return new FilterItemImpl("category", title, httpParams);
    }

    public static FilterItemImpl genreFilter(GenreIvi genre) {
        final HttpParam[] httpParams = new HttpParam[]{new HttpParam("genre", Integer.toString(genre.getId()))};
        return new FilterItemImpl("genre", genre.getTitle(), httpParams);
    }

    /**
     * Merges a holder's movie and serial genre ids into one item, skipping any id equal to -1 and
     * sending both present ids under the same genre name. Example: 5 and 9 give genre=5 and
     * genre=9, while both -1 give an empty (not null) params array.
     */
    public static FilterItemImpl genreFilterFromHolder(GenreIviHolder genreHolder) {
        final List<HttpParam> httpParams = new ArrayList<>();
        int findingGenreId = genreHolder.movieGenreId;
        int findingSerialGenreId = genreHolder.serialGenreId;
        if (findingGenreId != -1)
            httpParams.add(new HttpParam("genre", Integer.toString(findingGenreId)));
        if (findingSerialGenreId != -1)
            httpParams.add(new HttpParam("genre", Integer.toString(findingSerialGenreId)));
        return new FilterItemImpl("genre", genreHolder.getTitleFromGenre(), httpParams.toArray(new HttpParam[httpParams.size()]));
    }

    public static FilterItemImpl countryFilter(CountryIvi country) {
        final HttpParam[] httpParam = new HttpParam[]{new HttpParam("country", Integer.toString(country.getId()))};
        return new FilterItemImpl("country", country.getTitle(), httpParam);
    }

    /**
     * Null params mean that selecting this item adds no category param, and the category helpers
     * fall back to their defaults for it.
     */
    public static FilterItemImpl filmsAndSerialsFilter(Resources res) {
        return new FilterItemImpl("category", res.getString(R.string.filter_catalog_films_and_serials), null);
    }

    /**
     * Like the other all-items, this has null params, so in mergeParams it only clears that
     * group's incoming params.
     */
    public static FilterItemImpl allGenreFilter(Resources res) {
        return new FilterItemImpl("genre", res.getString(R.string.filter_catalog_all_genre), null);
    }

    public static FilterItemImpl allCountryFilter(Resources res) {
        return new FilterItemImpl("country", res.getString(R.string.filter_catalog_all_country), null);
    }

    public static FilterItemImpl allYearFilter(Resources res) {
        return new FilterItemImpl("year", res.getString(R.string.filter_catalog_year_all), null);
    }

    public static FilterItemImpl findGenreFilter(List<FilterItemImpl> filters) {
        return findFilterById(filters, "genre");
    }

    public static FilterItemImpl findCategoryFilter(List<FilterItemImpl> filters) {
        return findFilterById(filters, "category");
    }

    /**
     * Linear scan that returns the first item whose filter id matches, or null when none matches
     * or the list is null or empty.
     */
    private static FilterItemImpl findFilterById(List<FilterItemImpl> filters, String filterValue) {
        if (!CollectionUtils.isEmpty(filters)) {
            for (FilterItemImpl filter : filters) {
                if (filter.getFilterId().equals(filterValue)) {
                    return filter;
                }
            }
        }

        return null;
    }

    /**
     * Mix coming http params with selected filters, all params which support by filters will be
     * overridden by selected filter params
     *
     * @param filters    selected filters
     * @param httpParams coming http params
     * @return New instance of merged http params
     */
    public static List<HttpParam> mergeParams(List<FilterItemImpl> filters, List<HttpParam> httpParams) {
        // With no selected filters the incoming list is returned as passed, not copied, and may be
        // null.
        if (!CollectionUtils.isEmpty(filters)) {
            List<HttpParam> result = new ArrayList<>();

            if (!CollectionUtils.isEmpty(httpParams)) {
                // Entries are removed from a copy while the original is iterated, which avoids a
                // ConcurrentModificationException; remove drops the first equal entry.
                final List<HttpParam> filteredHttpParams = new ArrayList<>(httpParams);
                for (HttpParam httpParam : httpParams) {
                    // Any param whose name maps to a filter key is dropped, whether or not its
                    // group is selected; nullToEmpty turns a null name into one that maps to
                    // nothing.
                    final String filterKey = toFilterKey(com.google.common.base.Strings.nullToEmpty(httpParam.getName()));
                    if (!TextUtils.isEmpty(filterKey)) {
                        filteredHttpParams.remove(httpParam);
                    }
                }
                result.addAll(filteredHttpParams);
            }

            // Params of the selected items are appended after the surviving incoming ones.
            // Example: incoming [genre=5, page=2] with [onlyFilmsFilter] gives [page=2,
            // category=14].
            for (FilterItemImpl filter : filters) {
                if (filter.getHttpParams() != null) {
                    result.addAll(Arrays.asList(filter.getHttpParams()));
                }
            }

            httpParams = result;
        }

        return httpParams;
    }

    /**
     * A null item or a null id yields false, and the other is...Filter checks follow the same
     * pattern.
     */
    public static boolean isCategoryFilter(FilterItemImpl filter) {
        return filter != null && filter.getFilterId() != null && filter.getFilterId().equals("category");
    }

    /**
     * Returns a category item's id as a one-element array. If the params are null, hold no
     * category param, or the value is not digits-only, it returns the default pair {15, 14}.
     * Passing a non-category item throws IllegalArgumentException.
     */
    public static int[] getCategoryIds(FilterItemImpl filter) {
        if (!isCategoryFilter(filter)) {
            throw new IllegalArgumentException(" Support only category filter ");
        }

        final HttpParam[] httpParams = filter.getHttpParams();
        if (httpParams != null) {
            for (HttpParam httpParam : httpParams) {
                // Only the first category param is read; later ones are ignored.
                if (httpParam.getName().equals("category")) {
                    final String categoryValue = com.google.common.base.Strings.nullToEmpty(httpParam.getValue());
                    return TextUtils.isDigitsOnly(categoryValue)
                            ? new int[]{Integer.parseInt(categoryValue)}
                            : defaultCategoryIds();
                }
            }

            return defaultCategoryIds();
        } else {
            return defaultCategoryIds();
        }
    }

    /**
     * Does the same lookup as getCategoryIds but returns a single id, with -1 in place of the
     * default pair, so filmsAndSerialsFilter yields -1.
     */
    public static int getCategoryId(FilterItemImpl filter) {
        if (!isCategoryFilter(filter)) {
            throw new IllegalArgumentException(" Support only category filter ");
        }

        final HttpParam[] httpParams = filter.getHttpParams();
        if (httpParams != null) {
            for (HttpParam httpParam : httpParams) {
                if (httpParam.getName().equals("category")) {
                    final String categoryValue = com.google.common.base.Strings.nullToEmpty(httpParam.getValue());
                    return TextUtils.isDigitsOnly(categoryValue)
                            ? Integer.parseInt(categoryValue)
                            : -1;
                }
            }

            return -1;
        } else {
            return -1;
        }
    }

    /**
     * These are the same two ids sent by onlySerialsFilter and onlyFilmsFilter. Each call builds a
     * fresh array, so callers may modify it.
     */
    public static int[] defaultCategoryIds() {
        return new int[]{
                15,
                14
        };
    }

    /**
     * Compares against a freshly built films-and-serials item, so the result depends on
     * FilterItemImpl.equals.
     */
    public static boolean isFilmsAndSerialsFilter(Resources resources, FilterItemImpl yearFrom) {
        if (yearFrom == null) return false;
        return filmsAndSerialsFilter(resources).equals(yearFrom);
    }

    public static boolean isGenreFilter(FilterItemImpl filter) {
        return filter != null && filter.getFilterId() != null && filter.getFilterId().equals("genre");
    }

    public static boolean isCountryFilter(FilterItemImpl filter) {
        return filter != null && filter.getFilterId() != null && filter.getFilterId().equals("country");
    }

    public static boolean isYearFilter(FilterItemImpl filter) {
        return filter != null && filter.getFilterId() != null && filter.getFilterId().equals("year");
    }

    public static boolean isSortFilter(FilterItemImpl filter) {
        return filter != null && filter.getFilterId() != null && filter.getFilterId().equals("sort");
    }

    public static boolean isDefaultSortFilter(Resources resources, FilterItemImpl filter) {
        if (filter == null) return false;
        return allGenreFilter(resources).equals(filter);
    }

    /**
     * Maps a request param name to the filter group that owns it: year_from and year_to both map
     * to year. Unknown or empty names map to the empty string, which mergeParams treats as not
     * filter-related.
     */
    private static String toFilterKey(String filterKey) {
        if (TextUtils.isEmpty(filterKey)) {
            return "";
        } else if (filterKey.equals("category")) {
            return "category";
        } else if (filterKey.equals("genre")) {
            return "genre";
        } else if (filterKey.equals("country")) {
            return "country";
        } else if (filterKey.equals("year_from")) {
            return "year";
        } else if (filterKey.equals("year_to")) {
            return "year";
        } else if (filterKey.equals("sort")) {
            return "sort";
        } else {
            return "";
        }
    }
}
