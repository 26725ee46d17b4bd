/*
 * Drives a serial's detail page. onStart fetches the serial; on success its subscriber shows it,
 * injects a context holder, starts load(true) through onMediaSource, and then fetches the serial
 * details, the related collection and the recommended live channels. The details feed loadSeasons,
 * which fetches each season's episodes and appends the season to the shared seasons list. The
 * first entry of that list is what onContext, onServiceSelected and onAction act on. hideLoading
 * watches a content URI and reloads on change, while onSeekEnd stops that watch and flags
 * onPrevClick to re-inject the context holder.
 */
package com.talnemex.tele2.presenter;

import android.content.Context;
import android.net.Uri;
import android.support.annotation.CheckResult;
import android.support.annotation.NonNull;

import com.google.common.base.Preconditions;
import com.talnemex.tele2.db.MediaContract;
import com.talnemex.tele2.menu.VodListView;
import com.talnemex.tele2.menu.VodPageView;
import com.talnemex.tele2.models.app.ChannelItem;
import com.talnemex.tele2.models.app.EpgItem;
import com.talnemex.tele2.models.app.Indent;
import com.talnemex.tele2.models.app.SerialEpisode;
import com.talnemex.tele2.models.app.SerialItem;
import com.talnemex.tele2.models.app.SerialSeason;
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

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Observer;
import rx.Subscription;
import rx.functions.Func1;

/**
 * Serials presenter
 */
public class SerialPresenter extends PaidContentPresenter implements VodPageView {

    private static final String LOG_TAG = BradburyLogger.makeLogTag(SerialPresenter.class);

    final ContentRepository repository;
    private final VodListView view;
    /**
     * Current info for the serial, replaced by onVodInfoUpdated. Every repository query here reads
     * it when the query runs, not when it is built.
     */
    VodItemInfo vodItemInfo3;
    private VodItem vodItem;
    /**
     * Set by setVisible and consumed once by hideLoading, which then shows the paid state for the
     * current info.
     */
    private boolean needsLoad;
    /**
     * Handle to the content URI watch started in hideLoading; onSeekEnd and TrailerUriSubscriber
     * both end it.
     */
    private Subscription uriSubscription;
    /**
     * Filled in emission order by SeasonSubscriber as each season's episodes arrive, and never
     * reassigned.
     */
    private List<SerialSeason> seasons = new ArrayList<>();
    /**
     * Set by onSeekEnd so that the next onPrevClick re-injects a fresh context holder, once.
     */
    private boolean wasPaused = false;

    public SerialPresenter(@NonNull ContentRepository repository,
                           @NonNull VodListView view,
                           @NonNull Context context,
                           VodItemInfo vodItemInfo) {
        super(context, view, vodItemInfo);
        this.view = Preconditions.checkNotNull(view, " view ");
        this.vodItemInfo3 = vodItemInfo;
        this.repository = Preconditions.checkNotNull(repository, " repository ");
    }

    @Override
    public void onStart() {
        view.showProgress();
        view.hideEmptyState();
        subscribe(requestServiceInfo(), new SerialVodItemSubscriber());
    }

    @Override
    public VodItem getVodItem() {
        return vodItem;
    }

    @Override
    public void onPrevClick() {
        super.onPrevClick();
        // The favorite check runs on every call, whether or not the pause flag is set.
        subscribe(checkFavorite(vodItemInfo3.contentId), new FavoriteSubscriber());
        if (wasPaused) {
            // Update context
            injectComponent(ComponentProvider.createContextIdHolder(context, vodItemInfo3.appVersion));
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
    public void setVisible(boolean visible) {
        needsLoad = visible;
    }

    @Override
    protected void onVodInfoUpdated(VodItemInfo updated) {
        this.vodItemInfo3 = updated;
    }

    @Override
    public void onMediaSource(@NonNull ServiceRepository repository) {
        // The parameter shadows the content repository field, so the service repository is what
        // gets injected before load(true).
        injectComponent(repository);
        load(true);
    }

    @Override
    protected void hideLoading() {
        // Paid state is shown only for the first hideLoading after setVisible(true); clearing the
        // flag makes later calls skip it.
        if (needsLoad) {
            showPaidState(vodItemInfo3);
            needsLoad = false;
        }
        // Each call replaces the stored handle with a new watch on the URI.
        uriSubscription = subscribe(observeUri(), new TrailerUriSubscriber());
    }

    @CheckResult
    @NonNull
    private Observable<Uri> observeUri() {
        // Each change notification reaches the subscriber 400 ms late.
        return ContentUriObservable.observeUri(context, MediaContract.Indent2.contentUri)
                .delay(400, TimeUnit.MILLISECONDS);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onContext(Context context) {
        if (AppPreferences.hasMsisdn(context)) {
            // Only the first loaded season is used. Its first episode id, or -1 when it has no
            // episodes, goes into the info passed to showPaidState; with no seasons yet, the list
            // is refreshed instead.
            SerialSeason season = seasons.isEmpty() ? null : seasons.get(0);
            if (season != null) {
                VodItemInfo vodItemInfo = buildEpisodeInfo(
                        !CollectionUtils.isEmpty(season.getEpisodes()) ? season.getEpisodes().get(0).getId() : -1,
                        season.getSeason(),
                        seasonCount2()
                );
                showPaidState(vodItemInfo);
            } else {
                view.refreshList();
            }
        } else {
            // Without a stored msisdn the refreshing indicator is turned off and nothing else
            // happens.
            view.setRefreshing(false);
        }
    }

    @Override
    public void onServiceSelected(ServiceItem serviceItem) {
        SerialSeason season = seasons.isEmpty() ? null : seasons.get(0);
        // Nothing is shown until at least one season has loaded; the episode id falls back to -1
        // for a season with no episodes.
        if (season != null) {
            int episodeId = !CollectionUtils.isEmpty(season.getEpisodes()) ? season.getEpisodes().get(0).getId() : -1;
            view.showServiceRange(serviceItem, episodeId, season.getSeason());
        }
    }

    @Override
    public void playEpisode(SerialEpisode episode, int seasonNumber, Context context) {
        // The season count is the number of seasons loaded at the moment of the call.
        VodItemInfo vodItemInfo = buildEpisodeInfo(episode.getId(), seasonNumber, seasonCount2());
        if (AppPreferences.hasMsisdn(context)) {
            showPaidState(vodItemInfo);
        } else {
            view.setRefreshing(false);
        }
    }

    private Observable<VodItem> requestServiceInfo() {
        return Observable.just(repository)
                .map(new Func1<ContentRepository, VodItem>() {
                    @Override
                    public VodItem call(ContentRepository repository) {

                        // Like the other queries here, this runs at subscription time and reads
                        // the content id then.
                        return repository.getSerial((long) vodItemInfo3.contentId);
                    }
                });
    }

    private Observable<List<VodItem>> requestPaidTypes() {
        return Observable.just(repository)
                .map(new Func1<ContentRepository, List<VodItem>>() {
                    @Override
                    public List<VodItem> call(ContentRepository repository) {

                        // The serial's content id is used as the collection id here.
                        return repository.getVodItemsOfCollection((long) vodItemInfo3.contentId);
                    }
                });
    }

    private Observable<SerialSeason> loadSeasons(List<Integer> seasons) {
        // Observable.from emits the season numbers in list order, and map keeps that order. As a
        // result, seasons.get(0) holds the first number reported by the details.
        return Observable.from(seasons)
                .map(new Func1<Integer, SerialSeason>() {
                    @Override
                    public SerialSeason call(Integer seasonNumber) {
                        SerialSeason season = new SerialSeason();
                        season.setSeason(seasonNumber);
                        season.setSerialId(vodItemInfo3.contentId);
                        return season;
                    }
                })
                .map(new Func1<SerialSeason, SerialSeason>() {
                    @Override
                    public SerialSeason call(SerialSeason serialSeason) {
                        // Episodes are fetched inside map, so a repository failure here ends the
                        // stream and later seasons are not loaded.
                        List<SerialEpisode> episodes = repository
                                .getSerialEpisodes(serialSeason.getSerialId(), serialSeason.getSeason());
                        serialSeason.setEpisodes(episodes);
                        return serialSeason;
                    }
                });
    }

    private Observable<SerialItem> showStateByNetwork() {
        return Observable.just(repository)
                .map(new Func1<ContentRepository, SerialItem>() {
                    @Override
                    public SerialItem call(ContentRepository repository) {
                        return repository.getSerialDetails((long) vodItemInfo3.contentId);
                    }
                });
    }

    private Observable<Boolean> checkFavorite(final long id) {
        return Observable.just(repository)
                .map(new Func1<ContentRepository, Boolean>() {
                    @Override
                    public Boolean call(ContentRepository repository) {

                        // A content counts as liked whenever getLikeInfo returns any non-null
                        // value.
                        return repository.getLikeInfo(String.valueOf(id)) != null;
                    }
                });
    }

    @Override
    public void onAction() {
        // Opens details for the first season's first episode; if no season has loaded yet, only an
        // error is logged.
        SerialSeason season = seasons.isEmpty() ? null : seasons.get(0);
        if (season != null) {
            VodItemInfo vodItemInfo = buildEpisodeInfo(
                    !CollectionUtils.isEmpty(season.getEpisodes()) ? season.getEpisodes().get(0).getId() : -1,
                    season.getSeason(),
                    seasonCount2()
            );
            view.showVodInfoDetails(vodItemInfo);
        } else {
            BradburyLogger.logError(LOG_TAG, "Can't play serial trailer season not found");
        }
    }

    private Observable<List<ChannelItem>> hasPaidTypes() {
        return Observable.just(repository)
                .map(new Func1<ContentRepository, List<ChannelItem>>() {
                    @Override
                    public List<ChannelItem> call(ContentRepository repository) {
                        // Prices are applied before one EPG item per channel is kept, so the
                        // retained item already carries its price. The survivors are then joined
                        // with the channel list into ChannelItems.
                        List<EpgItem> epgItems = repository.getEpgItems(AppPreferences.getUserCohort(context));
                        CollectionUtils.applyPrices(epgItems, repository.getPriceMap());
                        epgItems = CollectionUtils.distinctByChannel(epgItems);
                        return CollectionUtils.toChannelItems(epgItems, repository.getChannels());
                    }
                });
    }

    private Observer<List<ChannelItem>> loadChannelsSubscriber() {
        return new CrashReportingSubscriber<List<ChannelItem>>() {
            @Override
            public void onError(Throwable e) {
                super.onError(e);
                // On error the view receives null rather than an empty list.
                view.showChannelList(null);
                BradburyLogger.logError(LOG_TAG, "Error loading recommended live channels" + e.toString());
            }

            @Override
            public void onNext(List<ChannelItem> liveChannels) {
                view.showChannelList(liveChannels);
            }
        };
    }

    private VodItemInfo buildEpisodeInfo(int episodeId, int episodeSeason, int totalCount) {
        // Copies the app version, type, content id and paid types from the current info and adds
        // the episode fields. For example, episode 7 of season 2 with three seasons loaded gives
        // episodeId 7, episodeSeason 2 and seasonCount 3.
        return new VodItemInfo.Builder()
                .appVersion(vodItemInfo3.appVersion)
                .type(vodItemInfo3.mType)
                .contentId(vodItemInfo3.contentId)
                .episodeId(episodeId)
                .episodeSeason(episodeSeason)
                .paidTypes(vodItemInfo3.paidTypes)
                .seasonCount(totalCount)
                .build();
    }

    private int seasonCount2() {
        // Two loaded seasons give 2; an empty list still counts as 1, and -1 applies only to a
        // null list.
        return seasons == null
                ? -1
                : seasons.isEmpty()
                ? 1
                : seasons.size();
    }

    @Override
    public void onVodIndent(VodItemInfo vodInfo, Indent indent) {
        // The indent is stored against the current info even when a different, non-null info is
        // the one shown.
        storeIndent(vodItemInfo3, indent);
        showPaidState(vodInfo == null? vodItemInfo3 : vodInfo);
    }

    @Override
    protected void showPaymentParams(List<PaymentParameterIvi> params) {
        view.showVodPayment(vodItem, params);
    }

    private class SerialItemSubscriber extends CrashReportingSubscriber<SerialItem> {

        @Override
        public void onNext(SerialItem serialItem) {
            // The details replace the VodItem set by SerialVodItemSubscriber before the seasons
            // start loading.
            vodItem = serialItem;
            subscribe(loadSeasons(serialItem.getSeasons()), new SeasonSubscriber());
        }
    }

    private class SeasonSubscriber extends CrashReportingSubscriber<SerialSeason> {

        @Override
        public void onNext(SerialSeason serialSeason) {
            // A null season is not stored but is still passed to the view.
            if (serialSeason != null) {
                seasons.add(serialSeason);
            }
            view.showSeason(serialSeason);
        }

    }

    private class VodItemsSubscriber extends CrashReportingSubscriber<List<VodItem>> {

        @Override
        public void onNext(List<VodItem> list) {
            view.showVodList(list);
        }
    }

    private class SerialVodItemSubscriber extends CrashReportingSubscriber<VodItem> {

        @Override
        public void onNext(VodItem vodItem) {
            view.hideProgress();
            if (vodItem != null) {
                // The item is stored first so that getVodItem and showPaymentParams see it.
                // onMediaSource then injects the context holder and calls load(true), before the
                // details, collection and channel queries are subscribed.
                SerialPresenter.this.vodItem = vodItem;
                // Show info
                view.showVod(vodItem);
                // Update context
                onMediaSource(ComponentProvider.createContextIdHolder(context, vodItemInfo3.appVersion));
                // Subscribe to series
                subscribe(showStateByNetwork(), new SerialItemSubscriber());
                subscribe(requestPaidTypes(), new VodItemsSubscriber());
                //Subscribe to live channels
                subscribe(hasPaidTypes(), loadChannelsSubscriber());
            } else {
                // With no item the empty state shows, and a retry is offered only when the device
                // is offline.
                view.showEmptyState();
                if (!NetworkUtils2.isOnline(context)) {
                    view.onRetry();
                }
            }
        }

        @Override
        public void onError(Throwable e) {
            super.onError(e);
            view.showEmptyState();
            view.hideProgress();
        }
    }

    private class TrailerUriSubscriber extends CrashReportingSubscriber<Uri> {

        @Override
        public void onNext(Uri uri) {
            // The watch is ended before reloading, so one URI change triggers a single load(false)
            // until hideLoading starts a new watch.
            if (uriSubscription != null) {
                uriSubscription.unsubscribe();
            }
            load(false);
        }
    }

    private class FavoriteSubscriber extends CrashReportingSubscriber<Boolean> {

        @Override
        public void onNext(Boolean isLiked) {
            // The liked flag is passed straight to setLoadingVisible.
            view.setLoadingVisible(isLiked);
        }
    }
}
