/*
 * Builds the catalog filter list for a content block and recomputes it when the user picks a
 * filter, passing results to a FilterListView. onStart reads the block's saved parameters from the
 * repository and turns them into five filters in fixed slots: category, genre, country, year and
 * sort. Each slot falls back to a default when its parameter is missing or unrecognised.
 * applyFilter takes the current filters and the picked one and adjusts category and genre against
 * each other, producing the list to show and, only when a genre had to be reset, a second list.
 * Both paths are observables passed to subscribe, and their results reach the two inner
 * subscribers.
 */
package com.talnemex.tele2.presenter;

import android.content.res.Resources;
import android.text.TextUtils;
import android.util.Pair;

import com.google.common.base.Preconditions;
import com.google.common.base.Strings;
import com.google.common.collect.Sets;
import com.talnemex.tele2.R;
import com.talnemex.tele2.menu.FilterListView;
import com.talnemex.tele2.models.app.BlockKey;
import com.talnemex.tele2.models.app.GenreIviHolder;
import com.talnemex.tele2.models.app.HttpParam;
import com.talnemex.tele2.models.app.filter.FilterItemImpl;
import com.talnemex.tele2.models.ivi.CountryIvi;
import com.talnemex.tele2.models.ivi.GenreIvi;
import com.talnemex.tele2.repository.ContentRepository;
import com.talnemex.tele2.util.BradburyLogger;
import com.talnemex.tele2.util.CatalogFilters;
import com.talnemex.tele2.util.CollectionUtils;
import com.talnemex.tele2.util.CrashReportingSubscriber;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import rx.functions.Func1;
import rx.Observable;

public class CatalogFilterPresenter extends BasePresenter {
    private final static String LOG_TAG = BradburyLogger.makeLogTag(CatalogFilterPresenter.class);

    /**
     * Category ids for movies and serials. categoryFilter maps them to the only-films and
     * only-serials titles, and buildFilterUpdate switches between them when it looks for a genre's
     * counterpart.
     */
    private static final int IVI_MOVIE_ID = 14;
    private static final int IVI_SERIAL_ID = 15;

    private final ContentRepository dataSource;
    private final FilterListView view;
    private final BlockKey blockKey;
    private final Resources resources;

    public CatalogFilterPresenter(ContentRepository dataSource, FilterListView view, BlockKey blockKey, Resources resources) {
        this.dataSource = Preconditions.checkNotNull(dataSource, "dataSource");
        this.view = Preconditions.checkNotNull(view, "view");
        // Unlike the other arguments, blockKey is stored without a null check and is later passed
        // to getBlockParams as is.
        this.blockKey = blockKey;
        this.resources = Preconditions.checkNotNull(resources, "resources");
    }

    @Override
    public void onStart() {
        // The repository reads happen inside the map step, so they run only when the observable is
        // subscribed, not when onStart is called.
        subscribe(loadFilterItems(dataSource, blockKey),
                new FilterListSubscriber());
    }

    /**
     * currentFilters is copied and never modified, and filterItem is the filter just chosen. A
     * null currentFilters makes the ArrayList copy throw inside map, so the observable ends with
     * an error.
     */
    public void applyFilter(List<FilterItemImpl> currentFilters, FilterItemImpl filterItem) {
        subscribe(buildFilterUpdate(currentFilters, filterItem),
                new FilterPairSubscriber());
    }

    private Observable<List<FilterItemImpl>> loadFilterItems(final ContentRepository dataSource, final BlockKey key) {
        return Observable.just(key).map(new Func1<BlockKey, List<FilterItemImpl>>() {
            @Override
            public List<FilterItemImpl> call(BlockKey key) {
                List<HttpParam> params = dataSource.getBlockParams(key);
                // The slot order is fixed: 0 category, 1 genre, 2 country, 3 year, 4 sort. The
                // loop below replaces slots by index, so the order of the adds must match those
                // indices.
                List<FilterItemImpl> filters = new ArrayList<FilterItemImpl>(5);
                // Passing empty params makes each builder return its default, so every slot is
                // filled even when the block has no saved parameters.
                filters.add(categoryFilter(new HttpParam()));
                filters.add(genreFilter(new HttpParam()));
                filters.add(countryFilter(new HttpParam()));
                // The year slot is always the all-years filter, because no saved parameter is
                // matched to index 3.
                filters.add(CatalogFilters.allYearFilter(resources));
                filters.add(sortFilter(new HttpParam("sort", "pop")));
                if (params != null) {
                    // The set starts from CatalogFilters.FILTER_KEYS_NO_YEAR, and each matched
                    // name is removed from it. Once the set is empty the loop stops early. Until
                    // then a repeated name still overwrites its slot, so the later duplicate wins.
                    Set<String> keys = Sets.newHashSet(CatalogFilters.FILTER_KEYS_NO_YEAR);
                    for (HttpParam httpParams : params) {
                        if (keys.isEmpty()) {
                            break;
                        }
                        // A null name becomes empty and matches no branch, so that param is
                        // skipped. Unrecognised names are skipped as well.
                        String name = Strings.nullToEmpty(httpParams.getName());
                        if (name.equals("category")) {
                            keys.remove("category");
                            filters.set(0, categoryFilter(httpParams));
                        } else if (name.equals("genre")) {
                            keys.remove("genre");
                            filters.set(1, genreFilter(httpParams));
                        } else if (name.equals("country")) {
                            keys.remove("country");
                            filters.set(2, countryFilter(httpParams));
                        } else if (name.equals("sort")) {
                            keys.remove("sort");
                            filters.set(4, sortFilter(httpParams));
                        }
                    }
                }
                return filters;
            }
        });
    }

    private FilterItemImpl categoryFilter(HttpParam categoryParam) {
        FilterItemImpl categoryFilter;
        String value = Strings.nullToEmpty(categoryParam.getValue());
        // Missing or non-numeric values fall back to the films-and-serials filter, so parseInt
        // only sees digits. A digit string longer than an int can hold still makes parseInt throw.
        if (TextUtils.isEmpty(value) || !TextUtils.isDigitsOnly(value)) {
            categoryFilter = CatalogFilters.filmsAndSerialsFilter(resources);
        } else {
            int categoryId = Integer.parseInt(value);
            // Example: value "14" gives the only-films filter carrying the original param, "15"
            // gives only-serials, and any other number such as "3" gives the films-and-serials
            // default.
            switch (categoryId) {
                case IVI_MOVIE_ID:
                    categoryFilter = new FilterItemImpl("category",
                            resources.getString(R.string.filter_catalog_only_films),
                            new HttpParam[]{categoryParam});
                    break;
                case IVI_SERIAL_ID:
                    categoryFilter = new FilterItemImpl("category",
                            resources.getString(R.string.filter_catalog_only_serials),
                            new HttpParam[]{categoryParam});
                    break;
                default:
                    categoryFilter = CatalogFilters.filmsAndSerialsFilter(resources);
                    break;
            }
        }
        return categoryFilter;
    }

    private FilterItemImpl genreFilter(HttpParam genreParam) {
        FilterItemImpl genreFilter;
        String value = Strings.nullToEmpty(genreParam.getValue());
        if (TextUtils.isEmpty(value) || !TextUtils.isDigitsOnly(value)) {
            genreFilter = CatalogFilters.allGenreFilter(resources);
        } else {
            int genreId = Integer.parseInt(value);
            // The title comes from the repository's genre record. An id the repository does not
            // know falls back to the all-genres filter, the same as a missing value.
            GenreIvi iviGenre = dataSource.getIviGenre(genreId);
            if (iviGenre != null) {
                genreFilter = new FilterItemImpl("genre",
                        iviGenre.getTitle(),
                        new HttpParam[]{genreParam});
            } else {
                genreFilter = CatalogFilters.allGenreFilter(resources);
            }
        }
        return genreFilter;
    }

    private FilterItemImpl countryFilter(HttpParam countryParam) {
        FilterItemImpl countryFilter;
        String value = Strings.nullToEmpty(countryParam.getValue());
        if (TextUtils.isEmpty(value) || !TextUtils.isDigitsOnly(value)) {
            countryFilter = CatalogFilters.allCountryFilter(resources);
        } else {
            int countryId = Integer.parseInt(value);
            // Countries resolve the same way as genres and default to the all-countries filter.
            CountryIvi countryIvi = dataSource.getIviCountry(countryId);
            if (countryIvi != null) {
                countryFilter = new FilterItemImpl("country",
                        countryIvi.getTitle(),
                        new HttpParam[]{countryParam});
            } else {
                countryFilter = CatalogFilters.allCountryFilter(resources);
            }
        }
        return countryFilter;
    }

    private FilterItemImpl sortFilter(HttpParam sortParam) {
        String title;
        HttpParam param;

        String value = Strings.nullToEmpty(sortParam.getValue());
        // Four sort values are recognised, and for them the caller's param is kept. Any other
        // value, null included, shows the popularity title with a fresh sort=pop param, so an
        // unknown saved value is replaced rather than passed on.
        if (value.equals("new")) {
            title = resources.getString(R.string.filter_catalog_by_new);
            param = sortParam;
        } else if (value.equals("pop")) {
            title = resources.getString(R.string.filter_catalog_population);
            param = sortParam;
        } else if (value.equals("kp")) {
            title = resources.getString(R.string.filter_catalog_by_kinopoisk);
            param = sortParam;
        } else if (value.equals("boxoffice")) {
            title = resources.getString(R.string.filter_catalog_by_levies);
            param = sortParam;
        } else {
            title = resources.getString(R.string.filter_catalog_population);
            param = new HttpParam("sort", "pop");
        }
        return new FilterItemImpl("sort", title, new HttpParam[]{param});
    }

    private Observable<Pair<List<FilterItemImpl>, List<FilterItemImpl>>> buildFilterUpdate(final List<FilterItemImpl> currentFilters, final FilterItemImpl updateFilter) {
        return Observable.just(currentFilters)
                .map(new Func1<List<FilterItemImpl>, Pair<List<FilterItemImpl>, List<FilterItemImpl>>>() {
                    @Override
                    public Pair<List<FilterItemImpl>, List<FilterItemImpl>> call(List<FilterItemImpl> currentFilters) {
                        // filters becomes the list to show. cacheFilter is a second copy that
                        // changes only when a genre is reset to all-genres, and it is returned
                        // only in that case.
                        final List<FilterItemImpl> filters = new ArrayList<FilterItemImpl>(currentFilters);
                        final List<FilterItemImpl> cacheFilter = new ArrayList<FilterItemImpl>(currentFilters);
                        boolean isFilterResetRequired = false;
                        // Three cases follow: the user picked a category, picked a non-default
                        // genre, or picked anything else.
                        if (CatalogFilters.isCategoryFilter(updateFilter)) {
                            final FilterItemImpl prevGenreFilter = CatalogFilters.findGenreFilter(currentFilters);
                            FilterItemImpl newGenreFilter = null;
                            // The default check is applied to the genre filter here. If there is
                            // no genre filter, or the check returns true, a category pick leaves
                            // the copied list unchanged.
                            if (prevGenreFilter != null && !CatalogFilters.isDefaultSortFilter(resources, prevGenreFilter)) {
                                // Switching to films and serials rebuilds the genre from its genre
                                // holder, looked up by id. The loop does not break, so the last
                                // genre param with a known holder wins. An unknown id leaves
                                // newGenreFilter null.
                                if (CatalogFilters.isFilmsAndSerialsFilter(resources, updateFilter)) {
                                    for (HttpParam param : prevGenreFilter.getHttpParams()) {
                                        if (param.isGenre()) {
                                            // Genre param values are parsed without a digit check,
                                            // so a non-numeric value throws inside map and ends
                                            // the observable with an error.
                                            int genreId = Integer.parseInt(param.getValue());
                                            final GenreIviHolder genreHolder = dataSource.getGenreHolder(genreId);
                                            if (genreHolder != null) {
                                                newGenreFilter = CatalogFilters.genreFilterFromHolder(genreHolder);
                                            }
                                        }
                                    }
                                } else {
                                    // For a specific category, each genre param is compared by its
                                    // own category id. On a match the same genre is kept.
                                    // Otherwise a genre with the same hru is searched for in the
                                    // other category.
                                    int newCategoryId = CatalogFilters.getCategoryId(updateFilter);
                                    for (HttpParam param : prevGenreFilter.getHttpParams()) {
                                        if (param.isGenre()) {
                                            int genreId = Integer.parseInt(param.getValue());
                                            final GenreIvi prevGenre = dataSource.getIviGenre(genreId);
                                            int prevCategoryId = prevGenre.getCategoryId();
                                            if (prevCategoryId == newCategoryId) {
                                                newGenreFilter = CatalogFilters.genreFilter(prevGenre);
                                                break;
                                            } else {
                                                // look for the same genre in the opposite category
                                                int checkCategory = (prevCategoryId == IVI_MOVIE_ID) ? IVI_SERIAL_ID : IVI_MOVIE_ID;
                                                final List<GenreIviHolder> holders = dataSource.getGenresByIds(new int[]{checkCategory});
                                                for (GenreIviHolder holder : holders) {
                                                    GenreIvi pairGenre = checkCategory == IVI_MOVIE_ID ? holder.genreMovie : holder.genreSerial;
                                                    if (pairGenre != null && pairGenre.getHru().equals(prevGenre.getHru())) {
                                                        newGenreFilter = CatalogFilters.genreFilter(pairGenre);
                                                        break;
                                                    }
                                                }
                                                // When no counterpart exists, the second list swaps
                                                // the old genre for all-genres, and the reset flag
                                                // makes the result carry it. The add runs before the
                                                // remove, so the all-genres filter ends up last.
                                                if (newGenreFilter == null) {
                                                    cacheFilter.add(CatalogFilters.allGenreFilter(resources));
                                                    cacheFilter.remove(prevGenreFilter);
                                                    isFilterResetRequired = true;
                                                }
                                            }
                                        }
                                    }
                                }
                                // The old genre always leaves the shown list here. When a
                                // replacement was found, the picked category is also removed if
                                // present, and the new genre is appended at the end.
                                filters.remove(prevGenreFilter);
                                if (newGenreFilter != null) {
                                    filters.remove(updateFilter);
                                    BradburyLogger.logDebug(LOG_TAG, " newGenreFilter: " + newGenreFilter);
                                    filters.add(newGenreFilter);
                                }
                            }
                        } else if (CatalogFilters.isGenreFilter(updateFilter)
                                && !CatalogFilters.isDefaultSortFilter(resources, updateFilter)) {
                            final FilterItemImpl prevCategoryFilter = CatalogFilters.findCategoryFilter(currentFilters);
                            FilterItemImpl newGenreFilter = null;
                            if (prevCategoryFilter != null && !CatalogFilters.isFilmsAndSerialsFilter(resources, prevCategoryFilter)) {
                                int newCategoryId = CatalogFilters.getCategoryId(prevCategoryFilter);
                                for (HttpParam param : updateFilter.getHttpParams()) {
                                    if (param.isGenre()) {
                                        int genreId = Integer.parseInt(param.getValue());
                                        final GenreIvi newGenre = dataSource.getIviGenre(genreId);
                                        if (newGenre.getCategoryId() == newCategoryId) {
                                            newGenreFilter = CatalogFilters.genreFilter(newGenre);
                                            break;
                                        }
                                    }
                                }
                                // The old category and the picked genre both leave the list. A
                                // matching genre is appended as a filter rebuilt from the
                                // repository record. Otherwise neither is added back.
                                filters.remove(prevCategoryFilter);
                                filters.remove(updateFilter);
                                if (newGenreFilter != null) {
                                    filters.add(newGenreFilter);
                                }
                            }
                        } else {
                            // Any other pick removes a specific category when a non-default genre
                            // is also set, and the genre stays.
                            final FilterItemImpl prevCategoryFilter = CatalogFilters.findCategoryFilter(currentFilters);
                            final FilterItemImpl prevGenreFilter = CatalogFilters.findGenreFilter(currentFilters);
                            if (prevCategoryFilter != null
                                    && !CatalogFilters.isFilmsAndSerialsFilter(resources, prevCategoryFilter)
                                    && CatalogFilters.isGenreFilter(prevGenreFilter)
                                    && !CatalogFilters.isDefaultSortFilter(resources, prevGenreFilter)) {
                                filters.remove(prevCategoryFilter);
                            }
                        }
                        // The second element is null unless a genre reset happened. In that case
                        // CollectionUtils.toList turns the working copy into the list the view
                        // receives.
                        return isFilterResetRequired ? new Pair<List<FilterItemImpl>, List<FilterItemImpl>>(filters, CollectionUtils.toList(cacheFilter)) :
                                new Pair<List<FilterItemImpl>, List<FilterItemImpl>>(filters, null);
                    }
                });
    }

    /**
     * Shows the freshly loaded filters with the state flag true. FilterPairSubscriber uses false
     * for the reset list.
     */
    private final class FilterListSubscriber extends CrashReportingSubscriber<List<FilterItemImpl>> {
        @Override
        public void onNext(List<FilterItemImpl> filterItems) {
            view.showFiltersWithState(filterItems, true);
        }
    }

    private final class FilterPairSubscriber extends CrashReportingSubscriber<Pair<List<FilterItemImpl>, List<FilterItemImpl>>> {
        @Override
        public void onNext(Pair<List<FilterItemImpl>, List<FilterItemImpl>> pair) {
            // The first list is always shown. The reset list, when present, is shown afterwards
            // with the state flag false.
            view.showFilters(pair.first);
            List<FilterItemImpl> filters = pair.second;
            if (filters != null) {
                view.showFiltersWithState(filters, false);
            }
        }
    }

}
