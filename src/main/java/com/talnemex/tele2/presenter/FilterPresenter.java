/*
 * Builds the list of choices for one catalog filter and hands it to the item list view.
 * selectFilter dispatches on the selected item's filter id. Category options are built from
 * resources straight away. Genre, country, year and sort options come from single-value
 * observables whose subscriber only forwards the list to the view. Genre and country lists always
 * start with an "all" entry before the repository entries, so a null repository result still gives
 * a one-item list.
 */
package com.talnemex.tele2.presenter;

import android.content.res.Resources;

import com.talnemex.tele2.menu.ItemListView;
import com.talnemex.tele2.models.app.GenreIviHolder;
import com.talnemex.tele2.models.app.filter.FilterItemImpl;
import com.talnemex.tele2.models.ivi.CountryIvi;
import com.talnemex.tele2.repository.ContentRepository;
import com.talnemex.tele2.util.BradburyLogger;
import com.talnemex.tele2.util.CatalogFilters;
import com.talnemex.tele2.util.CrashReportingSubscriber;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.functions.Func1;

public class FilterPresenter extends BasePresenter {
    private static final String logTag = BradburyLogger.makeLogTag(FilterPresenter.class);
    private final ContentRepository repository;
    private final ItemListView<FilterItemImpl> view;
    private final Resources resources;

    public FilterPresenter(ContentRepository repository, ItemListView<FilterItemImpl> view, Resources resources) {
        this.repository = repository;
        this.view = view;
        this.resources = resources;
    }

    /**
     * <p>Not supported</p>
     */
    @Override
    public void onStart() {
        // onStart always throws; lists are requested only through selectFilter.
        throw new UnsupportedOperationException(" Use initialize(String dataUrl) ");
    }

    /**
     * A null item does nothing. nullToEmpty makes a missing filter id fall to the default branch,
     * which throws UnsupportedOperationException instead of the NullPointerException that a switch
     * on a null String would raise. Only the genre branch uses ids.
     */
    public void selectFilter(FilterItemImpl item, final int[] ids) {
        if (item != null) {
            final String filterId = com.google.common.base.Strings.nullToEmpty(item.getFilterId());
            switch (filterId) {
                case "category":{
                    // Category choices need no repository call, so they are shown directly on the
                    // calling thread without subscribing.
                    view.showItems(CatalogFilters.categoryFilters(resources));
                    break;
                }
                case "genre":{
                    // Each selection subscribes a new request. onError is not overridden, so
                    // failures get only CrashReportingSubscriber's handling and the view gets no
                    // list.
                    subscribe(loadGenres(ids), new CrashReportingSubscriber<List<FilterItemImpl>>() {
                        @Override public void onNext(List<FilterItemImpl> items) {
                            view.showItems(items);
                        }
                    });
                    break;
                }
                case "country":{
                    subscribe(loadCountries(), new CrashReportingSubscriber<List<FilterItemImpl>>() {
                        @Override public void onNext(List<FilterItemImpl> items) {
                            view.showItems(items);
                        }
                    });
                    break;
                }
                case "year":{
                    subscribe(loadYears(), new CrashReportingSubscriber<List<FilterItemImpl>>() {
                        @Override public void onNext(List<FilterItemImpl> items) {
                            view.showItems(items);
                        }
                    });
                    break;
                }
                case "sort":{
                    subscribe(loadSortOptions(), new CrashReportingSubscriber<List<FilterItemImpl>>() {
                        @Override public void onNext(List<FilterItemImpl> items) {
                            view.showItems(items);
                        }
                    });
                    break;
                }
                default:
                    throw new UnsupportedOperationException(" Unknown filterId: " + filterId);
            }
        }
    }

    /**
     * Wrapping the repository in a one-element observable delays the genre lookup until
     * subscription, when map runs. For example, two genres from the repository give a three-item
     * list: the all-genres entry, then the two genres in repository order.
     */
    private Observable<List<FilterItemImpl>> loadGenres(final int[] ids) {
        return Observable.just(repository).map(new Func1() {
            @Override
            public Object call(Object o) {
                return fetchGenres((ContentRepository) o);
            }

            public List<FilterItemImpl> fetchGenres(ContentRepository sendRepository) {
                List<GenreIviHolder> allGenres = sendRepository.getGenresByIds(ids);
                List<FilterItemImpl> filters;
                if (allGenres != null) {
                    // The capacity is only a sizing hint; the extra "all" entry makes the list one
                    // longer, and ArrayList grows as needed.
                    filters = new ArrayList<FilterItemImpl>(allGenres.size());
                } else {
                    filters = new ArrayList<FilterItemImpl>(1);
                }
                FilterItemImpl item = CatalogFilters.allGenreFilter(resources);
                filters.add(item);
                if (allGenres != null) {
                    for (GenreIviHolder genre : allGenres) {
                        FilterItemImpl filterItem = CatalogFilters.genreFilterFromHolder(genre);
                        filters.add(filterItem);
                    }
                }
                BradburyLogger.logDebug(logTag, " filters size: " + filters.size());
                return filters;
            }
        });
    }

    /**
     * Same shape as the genre list. A null country list gives only the all-countries entry;
     * otherwise that entry is followed by one entry per country in repository order.
     */
    private Observable<List<FilterItemImpl>> loadCountries() {
        return Observable.just(repository).map(new Func1() {
            @Override public Object call(Object o) {
                return fetchCountries((ContentRepository) o);
            }
            public List<FilterItemImpl> fetchCountries(ContentRepository sendRepository) {
                List<CountryIvi> countryIviList = sendRepository.getIviCountries();
                List<FilterItemImpl> filters;
                if (countryIviList != null) {
                    filters = new ArrayList<FilterItemImpl>(countryIviList.size());
                } else {
                    filters = new ArrayList<FilterItemImpl>();
                }
                FilterItemImpl item = CatalogFilters.allCountryFilter(resources);
                filters.add(item);
                if (countryIviList != null) {
                    for (CountryIvi ivi : countryIviList) {
                        FilterItemImpl filterItem = CatalogFilters.countryFilter(ivi);
                        filters.add(filterItem);
                    }
                }

                return filters;
            }
        });
    }

    /**
     * Year and sort options come from resources alone. Wrapping them in an observable gives them
     * the same subscribe-and-show path as the repository-backed branches.
     */
    private Observable<List<FilterItemImpl>> loadYears() {
        return Observable.just(resources).map(new Func1() {
            @Override public Object call(Object o) {
                return fetchYears((Resources) o);
            }
            public List<FilterItemImpl> fetchYears(Resources res) {
                return CatalogFilters.yearFilters(res);
            }
        });
    }

    private Observable<List<FilterItemImpl>> loadSortOptions() {
        return Observable.just(resources).map(new Func1() {
            @Override public Object call(Object o) {
                return fetchSortOptions((Resources) o);
            }
            public List<FilterItemImpl> fetchSortOptions(Resources res) {
                return CatalogFilters.sortFilters(res);
            }
        });
    }
}
