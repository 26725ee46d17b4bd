/*
 * Loads the service list in two passes, each merging items built from indents with plain service
 * items and sorting them by sort value. onPrevClick starts a cache pass (getIndentList,
 * getServices); its subscriber shows any cached list and then always starts a non-cache pass
 * (getFreeIndents, getActiveServices). After a non-cache pass, a null list or any item with a
 * processing indent schedules another non-cache pass 15 seconds later, repeating while that holds;
 * onSeekEnd cancels the pending one.
 */
package com.talnemex.tele2.presenter;

import android.os.Handler;
import android.support.annotation.NonNull;

import com.google.common.base.Preconditions;
import com.talnemex.tele2.menu.ServiceListView;
import com.talnemex.tele2.models.app.Indent;
import com.talnemex.tele2.models.app.ServiceItem;
import com.talnemex.tele2.repository.ServiceRepository;
import com.talnemex.tele2.util.BradburyLogger;
import com.talnemex.tele2.util.CrashReportingSubscriber;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.functions.Func1;

public class ServiceListPresenter extends BasePresenter {

    private static final String TAG = BradburyLogger.makeLogTag(ServiceListPresenter.class);
    private static final long RETRY_DELAY_MS = TimeUnit.SECONDS.toMillis(15L);

    private final ServiceListView view;
    private final ServiceRepository repository;
    private final Handler handler;
    /**
     * One shared Runnable, so scheduleRefresh always replaces the same retry; it starts a
     * non-cache load with a non-cache subscriber.
     */
    private final Runnable refreshTask = new Runnable() {
        @Override
        public void run() {
            subscribe(loadServices(false), new ServiceListSubscriber(false));
        }
    };

    public ServiceListPresenter(@NonNull ServiceRepository repository, ServiceListView v) {
        this.view = Preconditions.checkNotNull(v, " service list view ");
        this.repository = Preconditions.checkNotNull(repository, " repository ");
        // Binds to the constructing thread's Looper, where refreshTask later runs.
        this.handler = new Handler();
    }

    @Override
    public void onPrevClick() {
        super.onPrevClick();
        view.showProgress();
        subscribe(loadServices(true), new ServiceListSubscriber(true));
    }

    @Override
    public void onSeekEnd() {
        handler.removeCallbacksAndMessages(null);
        super.onSeekEnd();
    }

    private Observable<List<ServiceItem>> loadServices(final boolean fromCache) {
        // concatMap feeds the indent map into the merge, so the service list is read only after
        // the indent list.
        return loadServiceMap(fromCache).concatMap(new Func1<Map<Integer, ServiceItem>, Observable<? extends List<ServiceItem>>>() {
            public Observable<? extends List<ServiceItem>> call(final Map<Integer, ServiceItem> serviceItems) {
                return mergeServices(serviceItems, fromCache);
            }
        });
    }

    /**
     * One item per indent keyed by service id; a later indent with the same service id replaces an
     * earlier one. Returns null, not an empty map, when the repository has no indent list.
     */
    private Observable<Map<Integer, ServiceItem>> loadServiceMap(final boolean fromCache) {
        return Observable
                .just(repository)
                .map(new Func1<ServiceRepository, Map<Integer, ServiceItem>>() {
                    public Map<Integer, ServiceItem> call(final ServiceRepository repository) {
                        final List<Indent> indents;
                        if (fromCache) {
                            indents = repository.getIndentList();
                        } else {
                            indents = repository.getFreeIndents();
                        }

                        Map<Integer, ServiceItem> serviceItems = null;

                        if (indents != null) {
                            serviceItems = new HashMap<>();
                            for (Indent indent : indents) {
                                serviceItems.put(indent.getServiceId(), new ServiceItem(indent));
                            }
                        }
                        return serviceItems;
                    }
                });
    }

    /**
     * Indent items win over service items with the same id: indents for services 3 and 7 plus
     * services 3 and 5 give items from indent 3, indent 7 and service 5. The result is null only
     * when both sources are null.
     */
    private Observable<List<ServiceItem>> mergeServices(final Map<Integer, ServiceItem> serviceItems,
                                                 final boolean fromCache) {
        return Observable.just(serviceItems).map(new Func1<Map<Integer, ServiceItem>, List<ServiceItem>>() {
            public List<ServiceItem> call(final Map<Integer, ServiceItem> serviceItems) {
                List<ServiceItem> result = null;
                if (serviceItems != null) {
                    result = new ArrayList<>();
                    result.addAll(serviceItems.values());
                }
                final List<ServiceItem> items;
                if (fromCache) {
                    items = repository.getServices();
                } else {
                    items = repository.getActiveServices();
                }
                if (items != null) {
                    if (serviceItems != null) {
                        for (ServiceItem item : items) {
                            if (!serviceItems.containsKey(item.getId())) {
                                result.add(item);
                            }
                        }
                    } else {
                        result = new ArrayList<>();
                        result.addAll(items);
                    }
                }
                if (result != null) {
                    // Ascending by getSort(); Collections.sort is stable, so equal values keep
                    // insertion order, which for indent items follows the HashMap's unspecified
                    // iteration order.
                    Collections.sort(result, new Comparator<ServiceItem>() {
                        @Override
                        public int compare(ServiceItem le, ServiceItem ri) {
                            return le.getSort() < ri.getSort() ? -1 : le.getSort() == ri.getSort() ? 0 : 1;
                        }
                    });
                }
                return result;
            }
        });
    }

    private final class ServiceListSubscriber extends CrashReportingSubscriber<List<ServiceItem>> {

        private final boolean fromCache;

        public ServiceListSubscriber(boolean fromCache) {
            this.fromCache = fromCache;
        }

        /**
         * A failed cache load falls through to a non-cache load; a failed non-cache load ends in
         * the empty state.
         */
        @Override public void onError(Throwable throwable) {
            super.onError(throwable);
            if (fromCache) {
                subscribe(loadServices(false), new ServiceListSubscriber(false));
            } else {
                view.hideProgress();
                view.showEmptyState();
            }
        }

        @Override
        public void onNext(List<ServiceItem> serviceItems) {
            BradburyLogger.logDebug(
                    TAG, " mFromCache: " + fromCache + " serviceItems: " +
                         (serviceItems == null ? "null" : " not null"));
            view.hideProgress();
            // The cache pass never schedules a refresh and always hands over to a non-cache load,
            // even when it had nothing to show.
            if (fromCache) {
                if (serviceItems != null) {
                    view.showServices(serviceItems);
                }
                subscribe(loadServices(false), new ServiceListSubscriber(false));
            } else {
                if (serviceItems != null) {
                    view.showServices(serviceItems);
                    scheduleRefreshIfProcessing(serviceItems);
                } else {
                    BradburyLogger.logError(TAG, " null from server show cache data ");
                    // A null non-cache result keeps what is on screen and retries after
                    // RETRY_DELAY_MS.
                    scheduleRefresh();
                }
            }
        }
    }

    /**
     * The first processing indent found schedules a single refresh and ends the scan.
     */
    private void scheduleRefreshIfProcessing(@NonNull List<ServiceItem> serviceItems) {
        for (ServiceItem i : serviceItems) {
            final Indent in = i.getInputIndent();
            if (in != null && in.isStatusProcessing()) {
                scheduleRefresh();
                return;
            }
        }
    }

    private void scheduleRefresh() {
        // Clearing every pending callback first keeps only one refresh queued and restarts the 15
        // s wait.
        handler.removeCallbacksAndMessages(null);
        handler.postDelayed(refreshTask, RETRY_DELAY_MS);
    }
}
