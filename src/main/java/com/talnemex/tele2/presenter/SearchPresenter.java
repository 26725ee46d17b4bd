/*
 * Runs a debounced content search. onBlockSelected cancels the pending query and, for input of
 * three or more characters, schedules it one second later. QuerySubscriber cancels any running
 * search and starts a new one that combines film, serial and live-channel results.
 * SearchResultSubscriber then shows those results. Film and serial lookups each query adult and
 * kids catalogues, recording per item which version value it came from. Helper functions reach
 * back into context, retryCount, mergeVodItems, createVodBlock and getAppVersion.
 */
package com.talnemex.tele2.presenter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.google.common.base.Preconditions;
import com.talnemex.tele2.R;
import com.talnemex.tele2.menu.BlocksScreen;
import com.talnemex.tele2.models.app.BlockAbstract;
import com.talnemex.tele2.models.app.VodCollectionBlock;
import com.talnemex.tele2.models.app.VodItem;
import com.talnemex.tele2.repository.ContentRepository;
import com.talnemex.tele2.util.BradburyLogger;
import com.talnemex.tele2.util.CollectionUtils;
import com.talnemex.tele2.util.CrashReportingSubscriber;
import com.talnemex.tele2.util.MetricsTracker;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import rx.Observable;

public class SearchPresenter extends BasePresenter implements BlocksScreen.BlockClickListener {
    private final ContentRepository dataSource;

    /**
     * Maps a VOD item id to the version value from getAppVersion that first returned it. Entries
     * persist across searches, and the first recorded value wins.
     */
    private Map<Long, Integer> versionById = new HashMap<>();

    private BlocksScreen.BlocksView view;

    private rx.Subscription debounceSubscription;

    private rx.Subscription searchSubscription;

    /**
     * ChannelSearchFunction reads and increments this count. Once it reaches 2, the channel search
     * returns no block.
     */
    int retryCount = 0;

    Context context;


    public SearchPresenter(Context context, ContentRepository mediaDataSource, BlocksScreen.BlocksView searchView) {
        Preconditions.checkNotNull(mediaDataSource, " mediaDataSource ");
        Preconditions.checkNotNull(searchView, " searchView ");
        Preconditions.checkNotNull(context, " context ");
        this.context = context;
        this.view = searchView;
        this.dataSource = mediaDataSource;
    }

    @Override
    public void onStart() {
        // This presenter starts work through onBlockSelected instead.
        throw new IllegalStateException("This method not supported");
    }

    @Override
    public void onBlockSelected(String query) {
        // Input of two characters or fewer counts as cleared: both the pending query and any
        // running search are cancelled.
        if (TextUtils.isEmpty(query) || query.length() <= 2) {
            view.showBlocksLoading();
            cancelQuery();
            cancelSearch();
        } else {
            view.hideBlocks();
            cancelQuery();
            // Cancelling first means only the latest keystroke's query can fire. Typing "abcd"
            // within a second of "abc" drops the "abc" query.
            debounceSubscription = subscribe(createDebouncedQuery(query), new QuerySubscriber());
        }
    }

    private void cancelQuery() {
        if (debounceSubscription != null && !debounceSubscription.isUnsubscribed()) {
            debounceSubscription.unsubscribe();
            debounceSubscription = null;
        }
    }

    @Override
    public int findBlockIndex(long id) {
        Integer index = versionById.get(id);
        return index == null ? -1 : index;
    }

    private Observable<String> createDebouncedQuery(String query) {
        return Observable.just(query)
                .delay(1_000L, TimeUnit.MILLISECONDS)
                .filter(new rx.functions.Func1() {
                    @Override
                    public Object call(final Object query) {
                        return isValidQuery((String) query);
                    }

                    public Boolean isValidQuery(final String query) {
                        return !TextUtils.isEmpty(query) && query.length() > 2;
                    }
                });
    }

    private Observable<List<BlockAbstract>> createSearchObservable(final String query) {
        // Each source emits once, so combineLatest emits a single combined list after all three
        // finish. If any source fails, the whole search fails.
        return Observable.combineLatest(
                createFilmSearch(query),
                createSerialSearch(query),
                createChannelSearch(query),
                SearchBlocksCombiner.getInstance()
        );
    }

    private Observable<BlockAbstract> createChannelSearch(String query) {
        return Observable.just(dataSource).map(ChannelSearchFunction.create(this, query));
    }


    private Observable<VodCollectionBlock> createFilmSearch(String query) {
        // zip pairs the single adult result with the single kids result before building the film
        // block.
        return Observable.zip(searchFilms(query, false), searchFilms(query, true), VodBlockCombiner.create(this));
    }

    private Observable<VodCollectionBlock> createSerialSearch(String query) {
        return Observable.zip(searchSerials(query, false), searchSerials(query, true), new rx.functions.Func2<List<VodItem>, List<VodItem>, VodCollectionBlock>() {
            @Override
            public VodCollectionBlock call(List<VodItem> adult, List<VodItem> kids) {
                List<VodItem> all = mergeVodItems(adult, kids);
                return createVodBlock(all, R.string.search_serial_title);
            }
        });
    }

    @NonNull
    List<VodItem> mergeVodItems(List<VodItem> adult, List<VodItem> kids) {
        List<VodItem> all = new ArrayList<>();
        for (VodItem item : adult) {
            if (versionById.get(item.getId()) == null) {
                versionById.put(item.getId(), getAppVersion(false));
            }
            all.add(item);
        }
        for (VodItem item : kids) {
            if (versionById.get(item.getId()) == null) {
                versionById.put(item.getId(), getAppVersion(true));
            }
            all.add(item);
        }
        return all;
    }

    private Observable<List<VodItem>> searchFilms(String query, boolean kids) {
        return Observable.just(dataSource).map(new rx.functions.Func1() {
            @Override
            public Object call(final Object obj) {
                return loadFilms((ContentRepository) obj);
            }

            public List<VodItem> loadFilms(ContentRepository dataSource) {
                // This event is sent on every call. One search therefore sends four events: adult
                // and kids for films, and again for serials.
                MetricsTracker.sendSearchQueryEvent(context, query);
                return dataSource.getVodItemsByType(query, getAppVersion(kids));
            }
        });
    }

    private Observable<List<VodItem>> searchSerials(String query, boolean kids) {
        return Observable.just(dataSource).map(VodSearchFunction.create(this, query, kids));
    }

    VodCollectionBlock createVodBlock(List<VodItem> items, int title) {
        // A null or empty list yields no block, and SearchBlocksCombiner then leaves it out.
        VodCollectionBlock block = null;
        if (!CollectionUtils.isEmpty(items)) {
            block = new VodCollectionBlock();
            block.setTitle(context.getString(title));
            block.setLayout("tape");
            block.setItems(items);
        }
        return block;
    }

    private void cancelSearch() {
        if (searchSubscription != null && !searchSubscription.isUnsubscribed()) {
            searchSubscription.unsubscribe();
            searchSubscription = null;
        }
    }

    private class QuerySubscriber extends CrashReportingSubscriber<String> {
        @Override
        public void onNext(String query) {
            BradburyLogger.logInfo("SearchPresenter", "query: " + query + " " + System.currentTimeMillis());
            // A result from an earlier query that arrives late is dropped, because its
            // subscription is cancelled before the new search starts.
            cancelSearch();
            searchSubscription = subscribe(createSearchObservable(query), new SearchResultSubscriber());
        }
    }

    private class SearchResultSubscriber extends CrashReportingSubscriber<List<BlockAbstract>> {
        @Override
        public void onNext(List<BlockAbstract> data) {
            if (data.isEmpty()) {
                view.showBlocksEmpty();
            } else {
                view.showBlockList(data);
            }
            // The block container is shown in both the empty and the filled case. onError also
            // shows it, in the empty state.
            view.showBlocks();
        }

        @Override
        public void onError(Throwable e) {
            super.onError(e);
            view.showBlocks();
            view.showBlocksEmpty();
        }
    }

    int getAppVersion(boolean kids) {
        // Picks one of four integer resources from two choices: device class from the isPhone
        // resource, and the kids flag.
        boolean isPhone = context.getResources().getBoolean(R.bool.isPhone);
        return kids
                ? (isPhone
                ? context.getResources().getInteger(R.integer.app_version_phone_kids)
                : context.getResources().getInteger(R.integer.app_version_tablet_kids))
                : (isPhone
                ? context.getResources().getInteger(R.integer.app_version_phone_adult)
                : context.getResources().getInteger(R.integer.app_version_tablet_adult));
    }
}
