/*
 * Drives a single video's detail page. onStart fetches the item by content id; its subscriber
 * shows the item, loads the collection under the same id and the recommended live channels, and
 * finally injects a context holder and calls load(true) through onMediaSource. hideLoading shows
 * the paid state once after setVisible(true) and watches a content URI, reloading with load(false)
 * on the first change. onSeekEnd ends that watch and flags the next onPrevClick to re-inject the
 * holder. The serial calls onServiceSelected and playEpisode throw.
 */
package com.talnemex.tele2.presenter;

import android.content.Context;
import android.net.Uri;
import android.support.annotation.CheckResult;
import android.support.annotation.NonNull;

import com.google.common.base.Preconditions;
import com.talnemex.tele2.db.MediaContract;
import com.talnemex.tele2.menu.VodCollectionView;
import com.talnemex.tele2.menu.VodPageView;
import com.talnemex.tele2.models.app.ChannelItem;
import com.talnemex.tele2.models.app.EpgItem;
import com.talnemex.tele2.models.app.Indent;
import com.talnemex.tele2.models.app.SerialEpisode;
import com.talnemex.tele2.models.app.ServiceItem;
import com.talnemex.tele2.models.app.VodItem;
import com.talnemex.tele2.models.app.VodItemInfo;
import com.talnemex.tele2.models.ivi.PaymentParameterIvi;
import com.talnemex.tele2.repository.ContentRepository;
import com.talnemex.tele2.repository.ContentUriObservable;
import com.talnemex.tele2.repository.ServiceRepository;
import com.talnemex.tele2.util.AppPreferences;
import com.talnemex.tele2.util.BradburyLogger;
import com.talnemex.tele2.util.CollectionUtils;
import com.talnemex.tele2.util.ComponentProvider;
import com.talnemex.tele2.util.CrashReportingSubscriber;
import com.talnemex.tele2.util.NetworkUtils2;

import java.util.List;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Observer;
import rx.Subscription;
import rx.functions.Func1;

public class VodItemPresenter extends PaidContentPresenter implements VodPageView {

    private static final String LOG_TAG = BradburyLogger.makeLogTag(VodItemPresenter.class);

    private final ContentRepository repository;
    private final VodCollectionView<VodItem> view;
    /**
     * Current info, swapped by onVodInfoUpdated; queries that read it at run time pick up the new
     * value.
     */
    private VodItemInfo vodItemInfo2;
    private VodItem vodItem;
    /**
     * Raised by setVisible and cleared by the first hideLoading that acts on it.
     */
    private boolean needsLoad;

    private Subscription uriSubscription;

    /**
     * Set in onSeekEnd; the next onPrevClick re-injects the context holder and clears it.
     */
    private boolean wasPaused = false;

    public VodItemPresenter(@NonNull Context context,
                            @NonNull ContentRepository repository,
                            @NonNull VodCollectionView<VodItem> view,
                            @NonNull VodItemInfo itemInfo) {
        super(context, view, itemInfo);
        this.repository = Preconditions.checkNotNull(repository, " repository ");
        this.view = Preconditions.checkNotNull(view, " view ");
        this.vodItemInfo2 = Preconditions.checkNotNull(itemInfo, "VodItemInfo");
    }

    @Override
    public void onStart() {
        view.showProgress();
        view.hideEmptyState();
        subscribe(requestServiceInfo(), new VodItemSubscriber());
    }

    @Override
    public void onPrevClick() {
        super.onPrevClick();
        // Checks the favorite flag on every call, using the content id held at the moment of the
        // call.
        subscribe(checkFavorite(vodItemInfo2.contentId), new FavoriteSubscriber());
        if (wasPaused) {
            // Update context
            injectComponent(ComponentProvider.createContextIdHolder(context, vodItemInfo2.appVersion));
            wasPaused = false;
        }
    }

    @Override
    public void onSeekEnd() {
        super.onSeekEnd();
        if (uriSubscription != null) {
            uriSubscription.unsubscribe();
        }
        wasPaused = true;
    }

    @Override
    public void onMediaSource(@NonNull ServiceRepository repository) {
        // The service repository argument, not the content repository field, is injected before
        // load(true).
        injectComponent(repository);
        load(true);
    }

    @Override
    public VodItem getVodItem() {
        return vodItem;
    }

    @Override
    public void setVisible(boolean visible) {
        needsLoad = visible;
    }

    @Override
    protected void onVodInfoUpdated(VodItemInfo updated) {
        this.vodItemInfo2 = updated;
    }

    @Override
    public void onVodIndent(VodItemInfo vodInfo, Indent indent) {
        storeIndent(vodItemInfo2, indent);
        showPaidState(vodInfo == null? vodItemInfo2 : vodInfo);
    }

    @Override
    protected void hideLoading() {
        if (needsLoad) {
            // Paid state is shown once per setVisible(true); later calls only restart the URI
            // watch, replacing the stored handle.
            showPaidState(vodItemInfo2);
            needsLoad = false;
        }
        uriSubscription = subscribe(requestBillingInfo(), new TrailerUriSubscriber());
    }

    @CheckResult
    @NonNull
    private Observable<Uri> requestBillingInfo() {
        // Emits 400 ms after each change reported for the content URI.
        return ContentUriObservable.observeUri(context, MediaContract.Indent2.contentUri)
                .delay(400, TimeUnit.MILLISECONDS);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onContext(Context context) {
        // With a stored msisdn the paid state for the current info is shown; otherwise the
        // refreshing indicator is switched on.
        if (AppPreferences.hasMsisdn(context)) {
            showPaidState(vodItemInfo2);
        } else {
            view.setRefreshing(true);
        }
    }

    @Override
    public void onServiceSelected(ServiceItem serviceItem) {
        // Always throws; service selection is not handled on this page.
        throw new UnsupportedOperationException(" Unsupported ");
    }

    private Observable<VodItem> requestServiceInfo() {
        return Observable.just(repository)
                .map(new Func1<ContentRepository, VodItem>() {
                    @Override
                    public VodItem call(ContentRepository contentRepository) {
                        // The lookup runs at subscription time and reads the content id then.
                        return loadVodItem(contentRepository);
                    }

                    public VodItem loadVodItem(ContentRepository contentRepository) {
                        return contentRepository.getVodItem((long) vodItemInfo2.contentId);
                    }
                });
    }

    /**
     * Unlike requestServiceInfo, the id here is fixed when the observable is built.
     */
    private Observable<List<VodItem>> loadVodItems(final long id) {
        return Observable.just(repository)
                .map(new Func1<ContentRepository, List<VodItem>>() {
                    @Override
                    public List<VodItem> call(ContentRepository contentRepository) {
                        return fetchVodItems(contentRepository);
                    }

                    public List<VodItem> fetchVodItems(ContentRepository contentRepository) {
                        return contentRepository.getVodItemsOfCollection(id);
                    }
                });
    }


    private Observable<Boolean> checkFavorite(final long id) {
        return Observable.just(repository)
                .map(new Func1<ContentRepository, Boolean>() {
                    @Override
                    public Boolean call(ContentRepository contentRepository) {
                        return isFavorite(contentRepository);
                    }

                    public Boolean isFavorite(ContentRepository contentRepository) {
                        // Any non-null like info means liked.
                        return contentRepository.getLikeInfo(String.valueOf(id)) != null;
                    }
                });
    }

    @Override
    public void onAction() {
        // Shows details for the current info directly, with no episode fields added.
        view.showVodInfoDetails(vodItemInfo2);
    }

    @Override
    public void playEpisode(SerialEpisode episode, int season, Context context) {
        // Always throws; episodes are not played from this page.
        throw new UnsupportedOperationException("Unsupported only serial available");
    }

    private Observer<List<ChannelItem>> showStateByNetwork() {
        // Observer for the channel query; on error the view receives null.
        return new CrashReportingSubscriber<List<ChannelItem>>() {
            @Override
            public void onError(Throwable e) {
                super.onError(e);
                view.showChannelList(null);
                BradburyLogger.logError(LOG_TAG, "Error loading recommended live channels" + e.toString());
            }

            @Override
            public void onNext(List<ChannelItem> liveChannels) {
                view.showChannelList(liveChannels);
            }
        };
    }

    private Observable<List<ChannelItem>> requestPaidTypes() {
        return Observable.just(repository)
                .map(new Func1<ContentRepository, List<ChannelItem>>() {
                    @Override
                    public List<ChannelItem> call(ContentRepository repository) {
                        return loadChannelItems(repository);
                    }

                    public List<ChannelItem> loadChannelItems(ContentRepository repository) {
                        // Prices go onto the EPG items before one item per channel is kept, and
                        // the survivors are then joined with the channel list.
                        List<EpgItem> epgItems = repository.getEpgItems(AppPreferences.getUserCohort(context));
                        CollectionUtils.applyPrices(epgItems, repository.getPriceMap());
                        epgItems = CollectionUtils.distinctByChannel(epgItems);
                        return CollectionUtils.toChannelItems(epgItems, repository.getChannels());
                    }
                });
    }

    @Override
    protected void showPaymentParams(List<PaymentParameterIvi> params) {
        // vodItem stays null until VodItemSubscriber receives a non-null item.
        view.showVodPayment(vodItem, params);
    }

    private class VodItemsSubscriber extends CrashReportingSubscriber<List<VodItem>> {

        @Override
        public void onNext(List<VodItem> list) {
            view.showVodList(list);
        }
    }

    private class VodItemSubscriber extends CrashReportingSubscriber<VodItem> {

        @Override
        public void onNext(VodItem vodItem) {
            view.hideProgress();
            if (vodItem != null) {
                // Stores the item before the follow-up queries. Here the context holder and
                // load(true) come last, after the collection and channel queries are subscribed.
                VodItemPresenter.this.vodItem = vodItem;
                // Show info
                view.showVod(VodItemPresenter.this.vodItem);
                subscribe(loadVodItems(vodItemInfo2.contentId), new VodItemsSubscriber());
                //Subscribe to live channels
                subscribe(requestPaidTypes(), showStateByNetwork());

                // Update context
                onMediaSource(ComponentProvider.createContextIdHolder(context, vodItemInfo2.appVersion));
            } else {
                view.showEmptyState();
                // Retry is offered only when the device is offline; otherwise the empty state
                // simply stays.
                if (!NetworkUtils2.isOnline(context)) {
                    view.onRetry();
                }
            }
        }

        @Override
        public void onError(Throwable e) {
            super.onError(e);
            // A failed lookup hides progress and shows the empty state.
            view.hideProgress();
            view.showEmptyState();
        }
    }

    private class TrailerUriSubscriber extends CrashReportingSubscriber<Uri> {

        @Override
        public void onNext(Uri uri) {
            // Ending the watch first means one change causes exactly one load(false).
            if (uriSubscription != null) {
                uriSubscription.unsubscribe();
            }
            load(false);
        }
    }

    private class FavoriteSubscriber extends CrashReportingSubscriber<Boolean> {

        @Override
        public void onNext(Boolean isLiked) {
            // The liked flag drives setLoadingVisible directly.
            view.setLoadingVisible(isLiked);
        }
    }
}
