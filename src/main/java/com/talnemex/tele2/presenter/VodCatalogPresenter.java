/*
 * Pages a video catalog block into a list view, with optional filters. onStart loads the first
 * page. onPositionChanged asks the PageLoader for the page at a list position and fetches it,
 * filtered when filters are stored. applyFilters clears the list, resets the pager and loads the
 * first filtered page. fetchVods uses a category-specific repository query when the category flag
 * is set. VodListSubscriber hides progress and then shows items, refreshes an empty list, or shows
 * the empty state.
 */
package com.talnemex.tele2.presenter;

import android.content.Context;
import android.support.annotation.NonNull;

import com.talnemex.tele2.R;
import com.talnemex.tele2.menu.ListItemView;
import com.talnemex.tele2.menu.ListScreenView;
import com.talnemex.tele2.models.app.BlockKey;
import com.talnemex.tele2.models.app.VodItem;
import com.talnemex.tele2.models.app.filter.FilterItemImpl;
import com.talnemex.tele2.repository.ContentRepository;
import com.talnemex.tele2.util.CollectionUtils;
import com.talnemex.tele2.util.CrashReportingSubscriber;
import com.talnemex.tele2.util.PageLoader;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;

/**
 * Presenter for Vod catalog.
 *
 */
public class VodCatalogPresenter extends BasePresenter implements ListItemView<VodItem> {

    //region ------------------------------Fields------------------------------

    private final ContentRepository repository;
    private final ListScreenView<VodItem> view;
    /**
     * The page size comes from an integer resource; the loader turns positions into from/to
     * ranges.
     */
    private final PageLoader paginator;
    private final boolean reloadOnResume;
    private final BlockKey blockKey;
    private final int categoryId;
    private final boolean isCategoryFilter;
    /**
     * Null until the first non-empty applyFilters; after that the same list object is reused and
     * refilled.
     */
    private List<FilterItemImpl> filters;

    //endregion

    //region ------------------------------Lifecycle------------------------------

    public VodCatalogPresenter(@NonNull ContentRepository contentRepository, @NonNull ListScreenView<VodItem> view, BlockKey blockKey, Context context, boolean isCategoryFilterArgument, final int categoryId, boolean reloadOnResumeArgument) {
        // Only repository and view are null-checked here; context is dereferenced for the page
        // size, so it must not be null either.
        com.google.common.base.Preconditions.checkNotNull(contentRepository, "repository");
        com.google.common.base.Preconditions.checkNotNull(view, "view");
        int pageNumber = context.getResources().getInteger(R.integer.catalog_number_items_one_page);
        paginator = new PageLoader(pageNumber);
        this.repository = contentRepository;
        this.view = view;
        this.blockKey = blockKey;
        this.isCategoryFilter = isCategoryFilterArgument;
        this.categoryId = categoryId;
        this.reloadOnResume = reloadOnResumeArgument;
    }

    @Override
    public void onStart() {
        view.showProgress();
        view.hideEmptyState();
        // onStart fetches without filters even when filters have been applied.
        PageLoader.LazyLoadInfo initialLoad = paginator.firstPage();
        subscribe(fetchVods(blockKey, initialLoad.from, initialLoad.to), new VodListSubscriber());
    }

    @Override
    public void onPrevClick() {
        super.onPrevClick();
        // Only an empty list triggers more work. With reloadOnResume the view only shows progress;
        // without it, the first page is loaded again through onStart.
        if (view.isListEmpty()) loadOrRefresh(reloadOnResume);
    }

    private void loadOrRefresh(boolean reloadOnResume) {
        if (reloadOnResume) {
            view.showProgress();
            view.hideEmptyState();
        } else {
            onStart();
        }
    }

    //endregion

    //region ------------------------------Actions------------------------------

    @Override
    public void onPositionChanged(int position) {
        PageLoader.LazyLoadInfo info = paginator.getPage(position);
        // Later pages use the stored filters when there are any, so paging keeps the current
        // filter.
        if (CollectionUtils.isEmpty(filters)) {
            subscribe(fetchVods(blockKey, info.from, info.to), new VodListSubscriber());
        } else {
            subscribe(fetchFilteredVods(blockKey, info.from, info.to, filters), new VodListSubscriber());
        }
    }

    @Override
    public void onItemSelected(VodItem vod) {
        view.showItem(vod);
    }

    //endregion

    public void applyFilters(List<FilterItemImpl> filters) {
        // A null or empty filter list is ignored, and the current list and filters stay as they
        // are.
        if (!CollectionUtils.isEmpty(filters)) {
            view.clearList();
            view.showProgress();
            if (this.filters == null) {
                this.filters = new ArrayList<>(filters.size());
            }
            // The caller's items are copied into the presenter's own list, so adding to or
            // removing from the argument later does not change paging.
            if (!this.filters.isEmpty()) this.filters.clear();
            this.filters.addAll(filters);
            // The pager is reset before taking the first page, so the new filter starts from the
            // first range.
            paginator.reset();
            PageLoader.LazyLoadInfo info = paginator.firstPage();
            subscribe(fetchFilteredVods(blockKey, info.from, info.to, this.filters), new VodListSubscriber());
        }
    }

    //region ------------------------------Data loading------------------------------

    private Observable<List<VodItem>> fetchFilteredVods(final BlockKey blockKey, final int from, final int to, final List<FilterItemImpl> filters) {
        return Observable.just(blockKey)
                .map(new rx.functions.Func1<BlockKey, List<VodItem>>() {
                    @Override
                    public List<VodItem> call(BlockKey blockKey) {
                        return repository.getFilteredBlockVodItems(blockKey, from, to, filters);
                    }
                });
    }

    private Observable<List<VodItem>> fetchVods(final BlockKey blockKey, final int from, final int to) {
        return Observable.just(blockKey)
                .map(new rx.functions.Func1<BlockKey, List<VodItem>>() {
                    @Override
                    public List<VodItem> call(BlockKey blockKey) {
                        // The category query also passes categoryId; the other query uses only the
                        // block and the range.
                        return isCategoryFilter ? repository.getBlockVodItemsPage(blockKey, categoryId, from, to) : repository.getBlockVodItems(blockKey, from, to);
                    }
                });
    }

    //endregion

    //region ------------------------------Subscribers------------------------------

    private final class VodListSubscriber extends CrashReportingSubscriber<List<VodItem>> {
        @Override
        public void onError(Throwable e) {
            super.onError(e);
            view.hideProgress();
            // Errors show the empty state only when nothing is listed yet, so pages already loaded
            // stay visible.
            if (view.isListEmpty()) {
                view.showEmptyState();
            }
        }

        @Override
        public void onNext(List<VodItem> vods) {
            view.hideProgress();
            if (vods != null) {
                // An empty page on an empty list triggers refreshList, while an empty page on a
                // non-empty list still goes to showItemList. A null result shows the empty state
                // only if the list is empty.
                if (view.isListEmpty() && vods.isEmpty()) {
                    view.refreshList();
                } else {
                    view.showItemList(vods);
                }
            } else if (view.isListEmpty()) {
                view.showEmptyState();
            }
        }
    }

    //endregion
}
