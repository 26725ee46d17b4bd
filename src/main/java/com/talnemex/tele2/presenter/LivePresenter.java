/*
 * Drives a live channel screen around one LivePlayer. setCredentials stores the channel id and
 * URL, cancels earlier loads, fetches a device config, builds the player and loads channels, which
 * positions the circular ChannelNavigator. Channel switches go through channelSubject:
 * ChannelChangeListener resets the view for each one, and after a 700 ms debounce
 * ChannelSubscriber loads the indent, guide and favourite flag, after which IndentCallback opens
 * the stream or shows a service screen. PlayerStateListener maps player states to view changes and
 * starts the heartbeat and info timer, while the statistics listener rereads mCurrentChannelId,
 * currentIndent and currentEpg. onPrevClick must run first, since it subscribes channelSubject.
 */
package com.talnemex.tele2.presenter;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.util.Pair;
import android.text.TextUtils;

import com.galbero.logger.LogManager;
import com.google.common.collect.Lists;
import com.google.common.collect.Ordering;
import com.talnemex.tele2.menu.ChannelScreen;
import com.talnemex.tele2.menu.UserInfoView;
import com.talnemex.tele2.models.app.ChannelItem;
import com.talnemex.tele2.models.app.EpgItem;
import com.talnemex.tele2.models.app.Indent;
import com.talnemex.tele2.models.app.LikeInfo;
import com.talnemex.tele2.models.app.Quality;
import com.talnemex.tele2.models.app.ResponseArrayApp;
import com.talnemex.tele2.models.app.ServiceContent;
import com.talnemex.tele2.models.app.ServiceItem;
import com.talnemex.tele2.models.bradbury.DeviceConfig;
import com.talnemex.tele2.models.bradbury.UserInfo;
import com.talnemex.tele2.network.ConnectionListener;
import com.talnemex.tele2.player.IVideoPlayer;
import com.talnemex.tele2.player.IVideoPlayerListener;
import com.talnemex.tele2.player.LivePlayer;
import com.talnemex.tele2.repository.ContentRepository;
import com.talnemex.tele2.repository.ServiceRepository;
import com.talnemex.tele2.repository.UserRepository;
import com.talnemex.tele2.services.StatisticsIntentService;
import com.talnemex.tele2.util.AppPreferences;
import com.talnemex.tele2.util.BradburyLogger;
import com.talnemex.tele2.util.CollectionUtils;
import com.talnemex.tele2.util.CrashReportingSubscriber;
import com.talnemex.tele2.util.DateTimeUtils;
import com.talnemex.tele2.util.MetricsTracker;
import com.talnemex.tele2.util.PeriodicTask;
import com.talnemex.tele2.util.SubscriptionUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.NoSuchElementException;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.Observer;
import rx.exceptions.Exceptions;
import rx.functions.Action1;
import rx.functions.Func1;

import static com.google.common.base.Preconditions.checkNotNull;

public class LivePresenter extends BasePresenter implements ChannelScreen.ChannelListener {

    /**
     * Builds the long-lived helpers once: the player listener, the statistics heartbeat (handed
     * the UserInfoListener to report through) and the info timer. The heartbeat's onStart runs
     * here, but sending only begins when the player reports state 2. infoTimerListener is a field
     * initializer, so it is already set when the constructor body passes it to PeriodicTask.
     */
    public LivePresenter(@NonNull ContentRepository repository,	@NonNull ServiceRepository serviceRepository,
						  @NonNull UserRepository authRepository, @NonNull ChannelScreen.ChannelView view,
						 @NonNull Context context) {
        this.view = checkNotNull(view, "view");
        this.channelRepository = checkNotNull(repository, "repository");
        this.serviceRepository = checkNotNull(serviceRepository, "serviceRepository");
        // Only the application context is kept, so the presenter holds no reference to a
        // shorter-lived context passed in by the caller.
        this.appContext = checkNotNull(context, "context").getApplicationContext();
        this.authRepository = checkNotNull(authRepository, "repository");
        this.playerListener = new PlayerStateListener();
        this.userInfoListener = new UserInfoListener();
        this.heartbeat = new StatisticsSendPresenter(appContext, userInfoListener);
        this.heartbeat.onStart();
        this.infoTimer = new PeriodicTask(infoTimerListener);
        // Each tick runs infoTimerListener; the timer itself is started and stopped from
        // PlayerStateListener and onSeekEnd.
        infoTimer.setInterval(1, TimeUnit.SECONDS);
    }

    /**
     * Startup goes through setCredentials instead; this override always throws.
     */
    @Override
    public void onStart() {
        throw new UnsupportedOperationException(" Use initialize(int channelId, String channelUrl," +
                " String dataChannelLink, CoreView surface) ");
    }

    /**
     * The first argument is kept as the current channel id and the second as the URL later handed
     * to LivePlayer. resetState runs before the new device-config load so loads left over from an
     * earlier set-up cannot deliver into this one. DeviceConfigCallback continues the chain by
     * creating the player and loading channels.
     */
    @Override
    public void setCredentials(String login, String password) {
        mCurrentChannelId = login;
        channelUrl = password;
        resetState();
        final Observable<DeviceConfig> observable = buildDeviceConfig();
        subscribe(observable, new DeviceConfigCallback());
    }

    @Override
    public void setCredentialsRemember(String key, String login, boolean remember) {
        // Only the remember flag decides whether progress is shown first; both paths continue
        // through setCredentials with key as the channel id and login as the URL.
        if (remember) {
            view.showProgress();
        }
        setCredentials(key, login);
    }

    @Override
    public void onNetworkResult(ConnectionListener.ConnectionType type) {
        // Network changes are ignored while disabled or before DeviceConfigCallback has created a
        // player.
        if (type == null || type == ConnectionListener.ConnectionType.DISABLE || player == null) {
            return;
        }
        int playerState = player.getState();
        long currentTime = System.currentTimeMillis();
        long deltaTime = currentTime - lastOpenTime;
        // Elapsed time is truncated to whole minutes, so the check needs at least three full
        // minutes: 150000 ms gives 2, which fails deltaValue > 2, while 180000 ms gives 3 and
        // passes. lastOpenTime starts at 0, so the first qualifying event always passes the time
        // test.
        int deltaValue = (int) TimeUnit.MILLISECONDS.toMinutes(deltaTime);
        // Reopen only when the player is not playing and the last reopen was more than two minutes ago
        final boolean needsRestart = (playerState == 5
                || playerState == 500 || playerState == 0) && deltaValue > 2;
        if (needsRestart) {
            // The timestamp is taken before the reload is queued, so further network events inside
            // the window are ignored even if that reload fails.
            lastOpenTime = System.currentTimeMillis();
            subscribe(loadServiceIndent(), new IndentCallback());
        }
    }

    /**
     * Cancels every load still pending from the previous set-up. ensureSubscriptions is called
     * right after so later subscribe calls have a subscription group to join.
     */
    private void resetState() {
        getSubscriptions().unsubscribe();
        ensureSubscriptions();
    }

    /**
     * The flag stored here is what isChannelLocked returns until setMuted or another lookup
     * changes it.
     */
    private void loadFavoriteState(String channelId) {
        subscribe(checkFavorite(channelId), new CrashReportingSubscriber<Boolean>() {
            @Override
            public void onNext(Boolean isFavorite) {
                LivePresenter.this.isFavorite = isFavorite;
                view.setChannelPlaying(LivePresenter.this.isFavorite);
            }
        });
    }

    @Override
    public void onPrevChannel() {
        // Only starts the player timer in MetricsTracker; no channel is switched here.
        MetricsTracker.getInstance().startPlayerTimer();
    }

    @Override
    public void onPrevClick() {
        super.onPrevClick();
        view.showProgress();
        // ChannelChangeListener runs for every pushed channel so the view reacts at once, while
        // debounce lets only a channel that stays unchanged for 700 ms reach ChannelSubscriber.
        // Pushing three channels within 700 ms resets the view three times but loads only the
        // third.
        final Observable<ChannelItem> channelItemObservable = channelSubject
                .doOnNext(new ChannelChangeListener())
                .debounce(700L, TimeUnit.MILLISECONDS, AndroidSchedulers.mainThread())
                .subscribeOn(AndroidSchedulers.mainThread())
                .observeOn(AndroidSchedulers.mainThread());
        // Kept so onSeekEnd can cancel it; each call creates a new subscription and replaces the
        // stored reference.
        delayedSubscription = channelItemObservable
                .subscribe(new ChannelSubscriber());
        // needsReopen is set by onSeekEnd, which stops the player, so coming back here reloads the
        // indent and reopens the stream for the current channel.
        if (needsReopen) {
            subscribe(loadServiceIndent(), new IndentCallback());
            needsReopen = false;
        }
    }

    @Override
    public void onSeekEnd() {
        super.onSeekEnd();
        // Marks that the next onPrevClick must reload the stream, then stops playback, the channel
        // pipeline, the heartbeat and the info timer together so none keeps running while the
        // player is stopped.
        needsReopen = true;
        if (player != null) {
            player.stop();
        }
        SubscriptionUtils.unsubscribe(delayedSubscription);
        heartbeat.stopSending();
        infoTimer.stop();
    }

    @Override
    public void onFullscreenToggle() {
        MetricsTracker.getInstance().trackFullscreen(appContext);
    }

    @Override
    public void setChannelPosition(final int position) {
        view.showProgress();
        // The position is passed straight to getIndent as a content id. Because the service half
        // of this pair is always null, a null indent lands in IndentCallback's branch that stops
        // the player.
        subscribe(loadIndentAndService(position), new IndentCallback());
    }

    private Observable<Pair<Indent, ServiceItem>> loadIndentAndService(final int contentId) {
        return Observable.just(serviceRepository).map(new Func1<ServiceRepository, Pair<Indent, ServiceItem>>() {
            @Override
            public Pair<Indent, ServiceItem> call(ServiceRepository repository) {
                Indent indent = repository.getIndent(contentId);
                return new Pair<Indent, ServiceItem>(indent, null);
            }
        });
    }

    @Override
    public void onBackPress() {
        // The listener is removed before destroy so the destroyed player's last events do not
        // reach the view; afterwards every player call in this class is skipped by its null check.
        if (player != null) {
            player.removeVideoListener(playerListener);
            player.destroy();
            player = null;
            userInfoListener = null;
        }
    }

    private Observable<List<EpgItem>> loadEpg(final String channelId) {
        return Observable.just(channelRepository).map(new Func1<ContentRepository, List<EpgItem>>() {
            @Override
            public List<EpgItem> call(final ContentRepository repository) {
                // The guide is fetched for the current time at the moment the chain runs, not when
                // loadEpg is called.
                return repository.getEpgForChannelAt(channelId, DateTimeUtils.getCurrentTime());
            }
        });
    }

    private Observable<Boolean> checkFavorite(final String channelId) {
        return Observable.just(channelRepository).map(new Func1<ContentRepository, Boolean>() {
            @Override
            public Boolean call(ContentRepository repository) {
                // Any LikeInfo for the channel counts as favourite; a null lookup means not
                // favourite.
                LikeInfo channelItem = repository.getLikeInfo(channelId);
                return channelItem != null;
            }
        });
    }

    private Observable<List<ChannelItem>> loadChannels(final ContentRepository repository) {
        return Observable.just(repository).map(new Func1<ContentRepository, List<ChannelItem>>() {
            @Override
            public List<ChannelItem> call(ContentRepository repository) {
                // Locates mCurrentChannelId in the list and repositions ChannelNavigator as a side
                // effect of the map, before ChannelListCallback receives the list. Example: ids
                // [a, b, c] with current id b give index 1, so preview is a and next is c. When
                // the id is not found, the navigator keeps whatever list and index it had before.
                List<ChannelItem> channels = repository.getChannels();
                if (channels != null) {
                    int currentChannelIndex = -1;
                    for (int i = 0; i < channels.size(); ++i) {
                        ChannelItem itemViewModel = channels.get(i);
                        if (itemViewModel.getId().equals(mCurrentChannelId)) {
                            currentChannelIndex = i;
                            break;
                        }
                    }
                    BradburyLogger.logError(logTag, " getChannelsObservable  currentIndex: " + currentChannelIndex + " mCurrentChannelId: " + mCurrentChannelId);
                    if (currentChannelIndex >= 0) {
                        channelNavigator.setChannels(channels, currentChannelIndex);
                    }
                }
                return channels;
            }
        });
    }

    @Override
    public void onShowRecommendations() {
        // setChannelLive(true) marks the load as running; both the success and error paths of
        // recommendedCallback set it back to false.
        view.onReconnect();
        view.setChannelLive(true);
        subscribe(loadRecommendedChannels(channelRepository), recommendedCallback());
    }

    @Override
    public void onCloseClick() {
        // No pause is issued while the player reports state 5.
        if (player != null && player.getState() != 5) {
            player.pause();
        }
    }

    @Override
    public void onPlay() {
        view.showChannelMenu();
    }

    @Override
    public void onChannelTap() {
        // Nothing happens before a player exists; otherwise a playing player hides the guide and a
        // non-playing one shows its loading state.
        if (player != null) {
            if (player.isPlaying()) {
                view.hideEpg();
            } else {
                view.showEpgLoading();
            }
        }
    }

    @Override
    public void setQuality(Quality quality) {
        // Expects DeviceConfigCallback to have created the player already; this call has no null
        // check on player.
        player.changeQuality(quality.getBitrate(), quality.getBwMode());
    }

    private Observer<List<ChannelItem>> recommendedCallback() {
        return new CrashReportingSubscriber<List<ChannelItem>>() {
            @Override
            public void onNext(List<ChannelItem> channels) {
                view.setChannelLive(false);
                view.showChannels(channels);
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                // On error the view gets a null list rather than keeping an earlier one.
                view.showChannels(null);
                view.setChannelLive(false);
                BradburyLogger.logError(logTag, "Error loading recommended live channels" + e.toString());
            }
        };
    }

    private Observable<List<ChannelItem>> loadRecommendedChannels(ContentRepository repository) {
        return Observable.just(repository).map(new Func1<ContentRepository, List<ChannelItem>>() {
            @Override
            public List<ChannelItem> call(ContentRepository repository) {
                // The list starts from the guide items for the user's cohort: prices are applied
                // to those items, their channels are extracted, and the result passes through
                // filterChannels together with the repository's full channel list.
                final List<EpgItem> epgItems = repository.getEpgItems(AppPreferences.getUserCohort(appContext));
                CollectionUtils.applyPriceMap(epgItems, repository.getPriceMap());
                final List<ChannelItem> channels = CollectionUtils.extractChannels(epgItems);
                return CollectionUtils.filterChannels(channels, repository.getChannels());
            }
        });
    }

    @Override
    public void onStop() {
        view.showEpg();
    }

    @Override
    public void onRecord() {
        // getNextChannel is read before setCurrentIndex, so the old next channel plays and then
        // becomes current. With 3 channels and current index 2, next is 0: channel 0 plays, and
        // afterwards current is 0, preview 2 and next 1. The stream opens only after the debounce,
        // by which time buildStreamUrl already sees the new current channel.
        playChannel(channelNavigator.getNextChannel());
        channelNavigator.setCurrentIndex(channelNavigator.nextIndex);
        updateChannelUi();
    }

    @Override
    public void onFavorite() {
        // Same steps as onRecord, for the index before the current one: with current 0 in a list
        // of 4, index 3 plays and becomes current, giving preview 2 and next 0.
        ChannelItem channelItem = channelNavigator.getPreviewChannel();
        playChannel(channelItem);
        view.showChannel(channelItem);
        channelNavigator.setCurrentIndex(channelNavigator.previewIndex);
        updateChannelUi();
    }

    private void updateChannelUi() {
        // The details area gets the next channel and the channel area the preview channel,
        // matching what ChannelListCallback shows on first load.
        view.showChannelDetails(channelNavigator.getNextChannel());
        view.showChannel(channelNavigator.getPreviewChannel());
    }

    private void playChannel(ChannelItem channelItem) {
        if (channelItem != null) {
            // The id is set before the item is pushed, because loadServiceIndent and the
            // statistics fallback read mCurrentChannelId when they run after the debounce.
            mCurrentChannelId = channelItem.getId();
            channelSubject.onNext(channelItem);
        } else {
            BradburyLogger.logError(logTag, " called playChannel bu channelItem null. Missing ");
        }
    }

    @Override
    public ChannelItem getCurrentChannel() {
        // Returns null while the navigator has no channels.
        return channelNavigator.getCurrentChannel();
    }

    @Override
    public boolean isChannelLocked() {
        // Returns the flag written by loadFavoriteState and setMuted.
        return isFavorite;
    }

    @Override
    public void setMuted(boolean isFav) {
        this.isFavorite = isFav;
    }

    @Override
    public void onChannelLongTap() {
        // Pushes the current channel again, so the same debounced path reloads its indent, guide
        // and favourite flag.
        playChannel(channelNavigator.getCurrentChannel());
    }

    /**
     * Turns numeric player states into view changes, using the codes as they arrive.
     * mIsPlayerPaused is set by states 8 and 10, cleared by 0, 1, 5, 9, 11, 501 and 510, and only
     * read for state 500.
     */
    private class PlayerStateListener implements IVideoPlayerListener {

        private boolean mIsPlayerPaused = false;

        @Override
        public void onStateChanged(int state) {

            BradburyLogger.logDebug(logTag, "onStateChanged  state: " + state);

            switch (state) {
                case 0:
                    mIsPlayerPaused = false;
                    view.hideEmptyState();
                    view.hideProgress();
                    view.showEpgLoading();
                    view.setControlsVisible(false);
                    break;
                case 1:
                    mIsPlayerPaused = false;
                    break;
                case 2:
                    view.hideEmptyState();
                    view.hideProgress();
                    view.hideEpg();
                    view.setControlsVisible(true);
                    // State 2 is the only place that starts the heartbeat and info timer; state 3
                    // stops the timer but leaves the heartbeat sending until onSeekEnd.
                    heartbeat.startSending();
                    infoTimer.start();
                    break;
                case 3:
                    view.hideEmptyState();
                    view.hideProgress();
                    view.showEpgLoading();
                    view.setControlsVisible(false);
                    infoTimer.stop();
                    break;
                case 5:
                case 501:
                case 510:
                    mIsPlayerPaused = false;
                    view.hideProgress();
                    view.hideEmptyState();
                    view.setControlsVisible(true);
                    break;
                case 8:
                case 10:
                    mIsPlayerPaused = true;
                    view.showProgress();
                    view.hideEmptyState();
                    view.setControlsVisible(true);
                    break;
                case 500:
                    // When state 8 or 10 came last, state 500 leaves the progress indicator
                    // showing.
                    if (!mIsPlayerPaused) {
                        view.hideProgress();
                        view.showEpgLoading();
                    }
                    break;
                case 9:
                case 11:
                    mIsPlayerPaused = false;
                    view.hideProgress();
                    view.hideEmptyState();
                    view.setControlsVisible(true);
                    break;
                case 401:
                case 409:
                    // The stream rejected the token: fetch a new one for the player
                    subscribe(buildAuthToken(), new CrashReportingSubscriber<String>() {
                        @Override
                        public void onNext(String s) {
                            // The player may have been destroyed by onBackPress while the token
                            // was loading. This path asks getToken(false), whereas buildStreamUrl
                            // asks getToken(true).
                            if (player != null) {
                                player.addToken(s);
                            }
                        }
                    });
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Runs for every channel pushed into channelSubject, before the debounce.
     */
    private final class ChannelChangeListener implements Action1<ChannelItem> {

        @Override
        public void call(ChannelItem channelViewModel) {
            onChannelChanging(channelViewModel);
        }

        public void onChannelChanging(ChannelItem channelItem) {
            // Clears the presenter's subscription group before ChannelSubscriber starts the new
            // channel's loads.
            getSubscriptions().clear();
            view.hideEmptyState();
            view.showProgress();
            view.showEpgLoading();
            view.showChannelName(channelItem.getTitle());
            // The logo text and the current programme are cleared until EpgCallback finds the
            // current programme and passes its title here.
            currentEpg = null;
            view.showChannelLogo("");
        }
    }

    private final class ChannelSubscriber implements Action1<ChannelItem> {

        @Override
        public void call(ChannelItem channelViewModel) {
            onChannelLoaded(channelViewModel);
        }

        /**
         * Starts three independent loads for the channel that survived the debounce: the indent
         * decides whether the stream opens, the guide fills currentEpg and the logo text, and the
         * favourite flag updates the view. Their results may arrive in any order.
         */
        public void onChannelLoaded(ChannelItem channelItem) {
            subscribe(loadServiceIndent(), new IndentCallback());
            subscribe(loadEpg(channelItem.getId()), new EpgCallback());
            loadFavoriteState(channelItem.getId());
        }
    }

    /**
     * Keeps the channel list and a circular window of previous, current and next indices. Example:
     * 5 channels with current 0 give preview 4 and next 1; current 4 gives preview 3 and next 0. A
     * single channel makes all three 0, and an empty list makes every getter return null.
     */
    private final class ChannelNavigator {
        private List<ChannelItem> channels;
        private int currentIndex, previewIndex, nextIndex, lastIndex;

        public void setChannels(List<ChannelItem> channels, int currentIndex) {
            this.channels = channels;
            setCurrentIndex(currentIndex);
        }

        /**
         * All derived indices are recomputed on each change; lastIndex is updated first because
         * both neighbours are computed from it.
         */
        private void setCurrentIndex(int currentIndex) {
            this.currentIndex = currentIndex;
            updateIndices();
        }

        private void updateIndices() {
            updateLastIndex();
            updatePreviewIndex();
            updateNextIndex();
            BradburyLogger.logDebug(logTag, " mCurrentIndex: " + currentIndex
                    + " mLastIndex: " + lastIndex + " mPreviewIndex: "
                    + previewIndex + " mNextIndex: " + nextIndex);
        }


        private void updateLastIndex() {
            if (!CollectionUtils.isEmpty(channels)) {
                lastIndex = channels.size() - 1;
            } else {
                lastIndex = 0;
            }
        }

        private void updatePreviewIndex() {
            previewIndex = currentIndex == 0 ? lastIndex : currentIndex - 1;
        }

        private void updateNextIndex() {
            nextIndex = currentIndex == lastIndex ? 0 : currentIndex + 1;
        }

        private ChannelItem getNextChannel() {
            return CollectionUtils.isEmpty(channels) ? null : channels.get(nextIndex);
        }

        private ChannelItem getPreviewChannel() {
            return CollectionUtils.isEmpty(channels) ? null : channels.get(previewIndex);
        }

        private ChannelItem getCurrentChannel() {
            return CollectionUtils.isEmpty(channels) ? null : channels.get(currentIndex);
        }
    }

    private final class DeviceConfigCallback extends CrashReportingSubscriber<DeviceConfig> {

        @Override
        public void onNext(DeviceConfig deviceConfig) {
            // openStream reads the scale mode again before the stream starts.
            scaleMode = AppPreferences.getLiveScaleMode(appContext);
            final String oemToken = AppPreferences.getInstallId(appContext);
            // Any earlier player is detached and destroyed before its replacement is created, so
            // only one player at a time reports to playerListener.
            if (player != null) {
                player.removeVideoListener(playerListener);
                player.destroy();
                player = null;
            }
            player = new LivePlayer(appContext, channelUrl, oemToken, deviceConfig);
            player.addVideoListener(playerListener);
            // Channels are loaded only once the player exists, because ChannelListCallback starts
            // playback.
            subscribe(loadChannels(channelRepository), new ChannelListCallback());

        }
    }

    private final class ChannelListCallback extends CrashReportingSubscriber<List<ChannelItem>> {

        /**
         * The list argument is not read: loadChannels has already repositioned the navigator, so
         * the neighbours and current channel come from there. If the current id was missing from
         * the list, the current channel comes from the navigator's earlier list, or is null when
         * none was set, and nothing plays.
         */
        @Override
        public void onNext(List<ChannelItem> channels) {
            view.showChannelDetails(channelNavigator.getNextChannel());
            view.showChannel(channelNavigator.getPreviewChannel());
            ChannelItem currentChannel = channelNavigator.getCurrentChannel();
            if (currentChannel != null) {
                MetricsTracker.trackChannel(appContext, currentChannel.getTitle());
                playChannel(currentChannel);
            }
        }
    }

    private final class StreamUrlCallback extends CrashReportingSubscriber<String> {

        @Override
        public void onNext(String streamUrl) {
            // A null URL from buildStreamUrl (no current channel) and a missing player both end in
            // the log branch without starting playback.
            if (!TextUtils.isEmpty(streamUrl) && (player != null)) {
                BradburyLogger.logDebug(logTag, "started player with  url: " + streamUrl);
                player.setVideoPath(streamUrl);
                player.start();
            } else {
                BradburyLogger.logError(logTag, " Can't open url: " + streamUrl + " live player: " + (player == null ? " object null "
                : "not null"));
            }
        }
    }

    /**
     * Sends one statistics record per call, built from the current indent, programme and channel.
     */
    private final class UserInfoListener implements UserInfoView.UserInfoListener {

        @Override
        public void showUserInfo(@Nullable UserInfo userInfo, @Nullable String timeZone) {
            if (player != null && player.canSendStatistic() && userInfo != null) {
                // -1 and false are the values sent for whatever is not known yet, for example
                // before IndentCallback has stored an indent or after ChannelChangeListener has
                // cleared currentEpg.
                int currentIndentId = -1;
                int currentServiceId = -1;
                int epgId = -1;
                int programId = -1;
                String channelId = null;
                boolean isTrial = false;
                if (currentIndent != null) {
                    currentServiceId = currentIndent.getServiceId();
                    currentIndentId = currentIndent.getId();
                    isTrial = currentIndent.isTrial();
                }
                if (currentEpg != null) {
                    epgId = currentEpg.getId();
                    programId = currentEpg.getProgramId();
                    channelId = currentEpg.getChannelId();
                }
                // Example: after a switch clears currentEpg, channelId is still null here and the
                // record uses mCurrentChannelId, the id set by playChannel.
                if (TextUtils.isEmpty(channelId)) {
                    channelId = mCurrentChannelId;
                }
                StatisticsIntentService.startStatisticsRequest(userInfo.getIID(), userInfo.getUID(),
                        currentServiceId, currentIndentId, isTrial, epgId, programId, channelId,
                        "bbl", timeZone, appContext);
            } else {
                BradburyLogger.logError(logTag, "Can't send statistics. mLivePlayer: "
                +
                (player == null ? "null" : " status "
                        + player.getState())
                + " userInfo "
                        + (userInfo == null ? "null" : userInfo)
                        + " timeZone: " + timeZone);
            }
        }
    }

    /**
     * Checks in this order: a suspended indent opens the service screen built from it; an indent
     * that is on or pending off opens the stream; an off indent shows service details; any other
     * indent shows the indent screen. Without an indent the service item is shown, and with
     * neither, or with a null pair from loadServiceIndent, playback stops and the channel menu
     * hides.
     */
    private final class IndentCallback extends CrashReportingSubscriber<Pair<Indent, ServiceItem>> {

        @Override
        public void onNext(Pair<Indent, ServiceItem> indentServiceItemPair) {
            view.hideProgress();
            if (indentServiceItemPair != null) {
                // currentIndent is overwritten even when the new indent is null, so statistics do
                // not keep the previous channel's indent.
                currentIndent = indentServiceItemPair.first;
                final ServiceItem finalServiceItem = indentServiceItemPair.second;
                if (currentIndent != null) {
                    BradburyLogger.logDebug(logTag, " indent: " + currentIndent);
                    if (currentIndent.isStatusSuspend()) {
                        view.showChannelService(new ServiceItem(currentIndent));
                    } else if (currentIndent.isStatusOn() || currentIndent.isStatusPendingOff()) {
                        openStream();
                    } else if (currentIndent.isStatusOff()) {
                        view.showServiceDetails(new ServiceItem(currentIndent));
                    } else {
                        view.showChannelIndent(currentIndent);
                    }
                } else if (finalServiceItem != null) {
                    view.showServiceDetails(finalServiceItem);
                } else {
                    stopPlayer();
                    view.hideChannelMenu();
                    BradburyLogger.logError(logTag, "Indent and service didn't fount ");
                }
            } else {
                stopPlayer();
                view.hideChannelMenu();
                BradburyLogger.logError(logTag, "Holder about indent and service null ");
            }
        }

        @Override
        public void onError(Throwable e) {
            // Errors, including those raised inside loadServiceIndent, only hide progress and hand
            // the throwable to the view; playback is not stopped here.
            super.onError(e);
            view.hideProgress();
            view.showChannelError(e);
        }
    }

    private Observable<String> buildStreamUrl() {
        return Observable.just(authRepository).map(new Func1<UserRepository, String>() {
            @Override
            public String call(UserRepository userRepository) {
                String streamUrl = null;
                // The navigator is read when the chain runs, so after onRecord or onFavorite it
                // already returns the new channel.
                ChannelItem channelItem = channelNavigator.getCurrentChannel();
                if (channelItem !=null) {
                    String url = channelItem.getLiveUrl();
                    final String channelId = channelItem.getId();
                    // The token goes to the player rather than into the URL; the URL only gains
                    // the channel id as an id query parameter, after any parameters the live URL
                    // already has.
                    final String token = userRepository.getToken(true);
                    final Uri.Builder uriBuilder = Uri.parse(url).buildUpon();
                    if (player != null) {
                        player.addToken(token);
                    }
                    uriBuilder.appendQueryParameter("id", channelId);
                    streamUrl = uriBuilder.build().toString();
                }
                return streamUrl;
            }
        });
    }

    private Observable<String> buildAuthToken() {
        return Observable.just(authRepository).map(new Func1<UserRepository, String>() {
            @Override
            public String call(UserRepository userRepository) {
                return userRepository.getToken(false);
            }
        });
    }

    private Observable<DeviceConfig> buildDeviceConfig() {
        return Observable.just(authRepository).map(new Func1<UserRepository, DeviceConfig>() {
            @Override
            public DeviceConfig call(UserRepository userRepository) {
                // The render name stored in preferences selects the device config used to build
                // LivePlayer.
                return userRepository.getDeviceConfig2(AppPreferences.getRenderName(appContext));
            }
        });
    }

    private void stopPlayer() {
        // Only a player that reports it is playing is stopped; one in any other state is left as
        // it is.
        if (player != null && player.isPlaying()) {
            player.stop();
        }
    }

    private boolean isFirstAttempt() {
        return attemptCount == 1;
    }

    private Observable<Pair<Indent, ServiceItem>> loadServiceIndent() {
        // Works in three steps: service contents matching mCurrentChannelId, then the indent for
        // one of those services, then, when no indent exists, the channel's top-priority service.
        // mCurrentChannelId is read when the chain runs, so it reflects the channel current at
        // that time.
        return Observable.just(serviceRepository)
                .flatMap(new Func1<ServiceRepository, Observable<List<ServiceContent>>>() {
                    @Override
                    public Observable<List<ServiceContent>> call(ServiceRepository serviceRepository) {
                        // A failed response carrying an exception becomes that error; a null
                        // response, or a failed one without an exception, becomes an
                        // IllegalArgumentException. Either ends in IndentCallback.onError.
                        ResponseArrayApp<ServiceContent> serviceSubscriptionData = serviceRepository.getServiceContents();
                        if (serviceSubscriptionData != null) {
                            if (serviceSubscriptionData.isSuccessful()) {
                                Iterable<ServiceContent> filtered = com.google.common.collect.Iterables.filter(serviceSubscriptionData.getResult(), CollectionUtils.matchesChannel(mCurrentChannelId));
                                return Observable.just(Lists.newArrayList(filtered));
                            } else if (serviceSubscriptionData.isException()) {
                                return Observable.error(serviceSubscriptionData.getException());
                            }
                        }
                        return Observable.error(new IllegalArgumentException("Can't get service content"));
                    }
                })
                .map(new Func1<List<ServiceContent>, Indent>() {
                    @Override
                    public Indent call(List<ServiceContent> serviceContents) {
                        // Indents are fetched once per run. Contents are scanned in order, and for
                        // each one every indent with the same service id is checked: the first
                        // that is on or pending off is returned at once, other matches are kept.
                        // Example: contents for services 7 and 9 with indents 7 off and 9 on
                        // return indent 9; with 7 off and 9 suspended, indent 7 is returned as the
                        // first candidate. An exception response is only rethrown when at least
                        // one content exists.
                        ResponseArrayApp<Indent> indentResponse = serviceRepository.getIndents(true);
                        List<Indent> candidateIndents = null;
                        for (ServiceContent content : serviceContents) {
                            int subServiceId = content.getServiceId();
                            if (indentResponse != null) {
                                if (indentResponse.isSuccessful()) {
                                    for (Indent indent : indentResponse.getResult()) {
                                        if (indent.getServiceId() == subServiceId) {
                                            if (indent.isStatusOn() || indent.isStatusPendingOff()) {
                                                return indent;
                                            }
                                            if (candidateIndents == null) {
                                                candidateIndents = new ArrayList<>();
                                            }
                                            candidateIndents.add(indent);
                                        }
                                    }
                                } else if (indentResponse.isException()) {
                                    throw Exceptions.propagate(indentResponse.getException());
                                }
                            }
                        }
                        if (!CollectionUtils.isEmpty(candidateIndents)) {
                            return candidateIndents.get(0);
                        }
                        return null;
                    }
                })
                .map(new Func1<Indent, Pair<Indent, ServiceItem>>() {
                    @Override
                    public Pair<Indent, ServiceItem> call(Indent foundIndent) {
                        if (foundIndent != null) {
                            return new Pair<Indent, ServiceItem>(foundIndent, null);
                        } else {
                            // Without an indent, the channel's services are ranked and the one
                            // with the lowest priority value is returned with a null indent. An
                            // empty list makes min throw NoSuchElementException, which is caught,
                            // so the result is null just as for a null list, and IndentCallback
                            // then stops the player.
                            List<ServiceItem> services = serviceRepository.getServicesForChannel(mCurrentChannelId);
                            if (services != null) {
                                final Ordering<ServiceItem> servicePriorityOrdering = new Ordering<ServiceItem>() {

                                    @Override
                                    public int compare(ServiceItem left, ServiceItem right) {
                                        return com.google.common.primitives.Ints
                                                .compare(left.getPriority(), right.getPriority());
                                    }
                                };
                                try {
                                    final ServiceItem item = servicePriorityOrdering.min(services);
                                    if (item != null) {
                                        return new Pair<Indent, ServiceItem>(null, item);
                                    }
                                } catch (NoSuchElementException ne) {
                                    ne.printStackTrace();
                                }
                            }
                            return null;
                        }
                    }
                });
    }

    private void openStream() {
        scaleMode = AppPreferences.getLiveScaleMode(appContext);
        if (player != null) {
            player.scaleMode(scaleMode);
        }
        // Subtitles are switched on for any stored scale mode other than 0.
        view.setChannelSubtitles(scaleMode != 0);
        // attemptCount makes consecutive opens alternate between immediate and delayed. From 0,
        // the first call makes it 1 and opens at once, leaving it at 1. The next call makes it 2
        // and schedules the open 500 ms later; a third call within that time makes it 3, drops the
        // pending runnable and schedules again. When the runnable runs it resets the count to 0,
        // so the following call opens at once again.
        attemptCount++;
        if (isFirstAttempt()) {
            view.showProgress();
            final Observable<String> observable = buildStreamUrl();
            subscribe(observable, new StreamUrlCallback());
        } else {
            BradburyLogger.logDebug(logTag, " Start wait delay ... mAttemptOpen: " + attemptCount);
            view.hideProgress();
            view.setControlsVisible(false);
            // Removing all callbacks keeps only the newest delayed open; the handler belongs to
            // this presenter, so only its own runnables are removed.
            handler.removeCallbacksAndMessages(null);
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    view.showProgress();
                    subscribe(buildStreamUrl(), new StreamUrlCallback());
                    attemptCount = 0;
                    BradburyLogger.logDebug(logTag, " Open stream from FAST SWITCHER: "
                            + mCurrentChannelId + " << << << ");
                }
            }, 500);
        }
    }

    @Override
    public void setLiveMode(boolean isScaled) {
        // Without a player nothing happens and the choice is not stored. Otherwise 1 (scaled) or 0
        // is saved before being applied, so openStream applies it again to the next stream.
        if (player != null) {
            int scaleOptions = isScaled ? 1
            : 0;
            AppPreferences.setLiveScaleMode(appContext, scaleOptions);
            player.scaleMode(scaleOptions);
        }
    }
    private class EpgCallback extends CrashReportingSubscriber<List<EpgItem>> {

        @Override
        public void onNext(List<EpgItem> epgs) {
            // Scans every guide item and keeps the last one whose start and end, both inclusive,
            // contain the current time; Calendar's millisecond value is epoch time, so it compares
            // directly with the UTC bounds whatever the locale. When nothing matches, currentEpg
            // stays null as ChannelChangeListener left it and the logo text stays empty.
            if (!CollectionUtils.isEmpty(epgs)) {
                for (EpgItem itemEpg : epgs) {
                    long currentTimeMillis = Calendar.getInstance(Locale.getDefault())
                            .getTimeInMillis();
                    if ((currentTimeMillis >= itemEpg.getStartUTCMillis()) &&
                    (currentTimeMillis <= itemEpg.getEndUTCMillis())) {
                        currentEpg = itemEpg;
                        view.showChannelLogo(currentEpg.getTitle());
                    }
                }
            }
        }
    }

    /**
     * -1 until the first read from preferences in DeviceConfigCallback or openStream.
     */
    private int scaleMode = -1;
    /**
     * mCurrentChannelId is set by setCredentials and playChannel and read by loadChannels,
     * loadServiceIndent and the statistics fallback; channelUrl is only passed to LivePlayer.
     */
    private String mCurrentChannelId, channelUrl;

    private ChannelNavigator channelNavigator = new ChannelNavigator();
    private final UserRepository authRepository;
    private final Context appContext;
    private final ContentRepository channelRepository;
    private final ChannelScreen.ChannelView view;
    /**
     * Published by playChannel; items pushed while no onPrevClick subscription exists are dropped,
     * because a PublishSubject keeps nothing for later subscribers.
     */
    private rx.subjects.PublishSubject<ChannelItem> channelSubject = rx.subjects.PublishSubject.create();
    private EpgItem currentEpg;
    private final ServiceRepository serviceRepository;
    private IVideoPlayer player;
    private PeriodicTask infoTimer;
    private StatisticsSendPresenter heartbeat;
    private IVideoPlayerListener playerListener;
    private UserInfoListener userInfoListener;
    private Indent currentIndent;
    private boolean isFavorite;
    private Subscription delayedSubscription;
    /**
     * Drives the immediate or delayed choice in openStream.
     */
    private int attemptCount = 0;
    /**
     * Runs the delayed stream opens on the main thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Time of the last network-triggered reload; 0 lets the first one through.
     */
    private long lastOpenTime = 0l;
    /**
     * Set by onSeekEnd and consumed by the next onPrevClick.
     */
    private boolean needsReopen = false;
    private static final String logTag = BradburyLogger.makeLogTag(LivePresenter.class);
    @NonNull
    private final PeriodicTask.TickListener infoTimerListener = new PeriodicTask.TickListener() {

        @Override
        public void onTick() {
            // The player is checked on every tick because onBackPress can clear it while the timer
            // is still running.
            String video = player != null ? player.getVideoInfo() : null;
            if (!TextUtils.isEmpty(video)) {
                LogManager.from(appContext).debug("Live", video);
            }
        }
    };

}
