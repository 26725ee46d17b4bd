/*
 * Pages a block's collections into a list screen, and the presenter also acts as the list's item
 * listener. onPrevClick requests the first page, but only while the list is empty.
 * onPositionChanged asks the PageLoader for the range that covers a scrolled-to position. Both
 * send their from/to range through loadCollection, which queries the repository off the main
 * thread. The result reaches a CollectionSubscriber that hides progress and shows the items, or
 * shows the empty state when the result is an error or null and the list has nothing in it yet.
 */
package com.talnemex.tele2.presenter;

import android.content.Context;
import android.support.annotation.NonNull;

import com.google.common.base.Preconditions;
import com.talnemex.tele2.R;
import com.talnemex.tele2.menu.ListItemView;
import com.talnemex.tele2.menu.ListScreenView;
import com.talnemex.tele2.models.app.BlockKey;
import com.talnemex.tele2.models.ivi.CollectionIvi;
import com.talnemex.tele2.repository.ContentRepository;
import com.talnemex.tele2.util.CrashReportingSubscriber;
import com.talnemex.tele2.util.PageLoader;

import java.util.List;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * Block ListScreenPresenter
 */
public class BlockCollectionPresenter extends BasePresenter implements ListItemView<CollectionIvi> {

    private final ContentRepository repository;
    private final ListScreenView<CollectionIvi> view;
    private final PageLoader paginator;
    private final BlockKey blockKey;

    public BlockCollectionPresenter(@NonNull ContentRepository repository,
                                    @NonNull ListScreenView<CollectionIvi> view,
                                    BlockKey blockKey,
                                    Context context) {
        this.repository = Preconditions.checkNotNull(repository, "repository");
        this.view = Preconditions.checkNotNull(view, "view");
        this.blockKey = blockKey;
        // Page size comes from an integer resource; the context is read only here and is not kept.
        int pageSize = context.getResources().getInteger(R.integer.catalog_number_items_one_page);
        paginator = new PageLoader(pageSize);
    }

    @Override
    public void onStart() {
        // Calling onStart always throws, so nothing is loaded here; the first page is requested by
        // onPrevClick.
        throw new UnsupportedOperationException(" resume method start load catalog ");
    }

    @Override
    public void onPrevClick() {
        super.onPrevClick();
        // Guarding on an empty list keeps a repeated call from reloading the first page over items
        // already shown.
        if (view.isListEmpty()) {
            view.showProgress();
            view.hideEmptyState();
            PageLoader.LazyLoadInfo lazyLoadInfo = paginator.firstPage();
            subscribe(loadCollection(blockKey, lazyLoadInfo.from, lazyLoadInfo.to), new CollectionSubscriber());
        }
    }

    @Override
    public void onItemSelected(CollectionIvi item) {
        view.showItem(item);
    }

    @Override
    public void onPositionChanged(int pos) {
        PageLoader.LazyLoadInfo lazyLoadInfo = paginator.getPage(pos);
        // This adds the subscription straight to the shared subscriptions, unlike onPrevClick, and
        // shows no progress indicator.
        getSubscriptions()
                .add(loadCollection(blockKey, lazyLoadInfo.from, lazyLoadInfo.to)
                        .subscribe(new CollectionSubscriber())
                );
    }

    private Observable<List<CollectionIvi>> loadCollection(BlockKey key, final int from, final int to) {
        // The repository call sits inside map, so it runs only once subscribed. subscribeOn puts
        // it on an io thread, and observeOn delivers the list on the main thread, where the view
        // is touched.
        return Observable.just(key)
                .map(new Func1<BlockKey, List<CollectionIvi>>() {
                    @Override
                    public List<CollectionIvi> call(BlockKey blockKey) {
                        return repository.getBlockCollections(blockKey, from, to);
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    private final class CollectionSubscriber extends CrashReportingSubscriber<List<CollectionIvi>> {

        @Override
        public void onError(Throwable e) {
            super.onError(e);
            view.hideProgress();
            // A failed page leaves items already shown in place; the empty state appears only when
            // nothing has been loaded.
            if (view.isListEmpty()) {
                view.showEmptyState();
            }
        }

        @Override
        public void onNext(List<CollectionIvi> collectionTypes) {
            view.hideProgress();
            if (collectionTypes != null) {
                view.showItemList(collectionTypes);
            } else {
                // A null page is treated like a failure: existing items stay, and an empty list
                // gets the empty state.
                if (view.isListEmpty()) {
                    view.showEmptyState();
                }
            }
        }
    }

}
