/*
 * Plays one on-demand item through an embedded player SDK. Each startIvi method records the SDK
 * keys and a type code, creates or stops the player, and loads the item and its Indent record in
 * the background; each result is handled by an inner subscriber. Once the item arrives, playback
 * is posted to the main thread only when a session token and keys are present. Player events reach
 * handleMessage through a main-looper Handler and change the view only while isResumed is true; a
 * stop event moves a serial on to its next episode or season. Quality choices come from the
 * current localization, and a listener builds statistics requests from the stored Indent and the
 * current ids.
 */
package com.talnemex.tele2.presenter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.util.Pair;
import android.text.TextUtils;
import android.widget.FrameLayout;

import com.google.common.base.Preconditions;
import com.google.common.collect.Lists;
import com.talnemex.tele2.menu.UserInfoView.UserInfoListener;
import com.talnemex.tele2.menu.VodPlayerScreen.VodPlayerListener;
import com.talnemex.tele2.menu.VodPlayerScreen.VodPlayerView;
import com.talnemex.tele2.models.app.Indent;
import com.talnemex.tele2.models.app.SerialEpisode;
import com.talnemex.tele2.models.app.VodItem;
import com.talnemex.tele2.models.app.VodItemInfo;
import com.talnemex.tele2.models.bradbury.UserInfo;
import com.talnemex.tele2.models.ivi.SdkKeysIvi;
import com.talnemex.tele2.repository.ContentRepository;
import com.talnemex.tele2.repository.ServiceRepository;
import com.talnemex.tele2.services.StatisticsIntentService;
import com.talnemex.tele2.util.AppPreferences;
import com.talnemex.tele2.util.BradburyLogger;
import com.talnemex.tele2.util.CrashReportingSubscriber;
import com.talnemex.tele2.util.MetricsTracker;
import com.talnemex.tele2.util.NetworkUtils2;
import com.talnemex.tele2.util.PaidTypeUtils;
import com.talnemex.tele2.util.crashlytics.CrashReporter;
import com.talnemex.tele2.util.player.PlayerErrorLogger;
import com.talnemex.tele2.util.player.PlayerHandlerListener;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import ru.valvonex.framework.utils.DateUtils;
import ru.valvonex.sdk.IviPlayer;
import ru.valvonex.sdk.IviPlayerFactory2;
import ru.valvonex.sdk.IviPlayerLocalization;
import ru.valvonex.sdk.IviPlayerQuality;

import rx.Observable;

/**
 * Mediates between VodPlayerView, the repositories and the IviPlayer; also serves as the
 * Handler.Callback for player events and as the view's listener.
 */
public class VideoPlayerPresenter extends BasePresenter implements Handler.Callback, VodPlayerListener {
    static final String LOG_TAG = BradburyLogger.makeLogTag(VideoPlayerPresenter.class);
    /**
     * Source of the content item, the episode lists, the recommendations and the like info. Each
     * is read inside an Observable map.
     */
    private final ContentRepository repository;
    /**
     * Supplies the Indent record that loadIndent picks by the paid type.
     */
    private final ServiceRepository indentService;
    /**
     * Built in the constructor around statisticsCallback. Sending starts on player event 10 and
     * stops in onSeekEnd.
     */
    private final StatisticsSendPresenter sessionManager;
    /**
     * Used only by startContent, to defer the player start to a later main-thread turn.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private VodPlayerView videoView;
    private boolean subtitlesEnabled;
    /**
     * Replaced with builder copies instead of being changed in place. Every loader and callback
     * reads it, so it must be set before any load Observable runs.
     */
    VodItemInfo vodItemInfo;
    @Nullable
    private VodItem vodItem;
    /**
     * Main-looper Handler with this presenter as its callback. It is wrapped in the
     * PlayerHandlerListener given to the factory, so player events arrive in handleMessage on the
     * main thread.
     */
    private Handler playerHandler = new Handler(Looper.getMainLooper(), this);
    private IviPlayer player;
    /**
     * Written by FavoriteCallback and by setPlayerPaused, and returned by isPlaying.
     */
    private boolean isFavorite;
    // 0 - film, 1 - serial episode, 2 - trailer, -1 - not initialized
    private int playerType = -1;
    /**
     * Taken from preferences in initPlayer, with the repository as a fallback in loadVodItem.
     * While it is empty, nothing is started.
     */
    String sessionToken;
    /**
     * Episodes of the current season, replaced as a whole by the episode callbacks. Their order
     * decides which episode findNextEpisodeId returns.
     */
    private List<SerialEpisode> serialEpisodes = new ArrayList<>();
    /**
     * Set true when showVodInfo accepts an episode, and false in onPlaybackStopped.
     */
    private boolean episodeSwitchPending = false;
    Context context;
    /**
     * Latest result of loadIndent, possibly null. The statistics listener falls back to -1 ids
     * when it is null.
     */
    private Indent indent;
    private StatisticsCallback statisticsCallback;
    /**
     * Gates handleMessage and the posted start in startContent. Set true by onPrevClick and false
     * by onSeekEnd.
     */
    private boolean isResumed;
    /**
     * True from event 21 until event 10, 17, 20 or 22. While true, event 11 does not show the
     * progress view again.
     */
    private boolean isBuffering = false;
    /**
     * Must be set before the item load completes, because VodItemCallback and startContent read
     * it.
     */
    private SdkKeysIvi sdkKeys;

    /**
     * Fails fast on null arguments. The statistics presenter gets the context as passed, while the
     * field keeps the application context. sessionManager.onStart runs at once, so statistics
     * wiring begins at construction.
     */
    public VideoPlayerPresenter(@NonNull ContentRepository repository, @NonNull ServiceRepository serviceRepository, @NonNull VodPlayerView videoView, @NonNull Context context) {
        this.videoView = Preconditions.checkNotNull(videoView, " videoView ");
        this.repository = Preconditions.checkNotNull(repository, " repository ");
        this.indentService = Preconditions.checkNotNull(serviceRepository, "service");
        statisticsCallback = new StatisticsCallback();
        sessionManager = new StatisticsSendPresenter(context, statisticsCallback);
        this.context = context.getApplicationContext();
        sessionManager.onStart();
    }

    @Override
    public void onStart() {
        // Always throws, so playback can only begin through a startIvi method, which sets the keys
        // and the type before loading.
        throw new UnsupportedOperationException(" Use method  initializeTrailer(...) or initializeFilm(...) or initializeEpisodeInSerial(...) ");
    }

    @Override
    public void startIviPlayer(SdkKeysIvi sdkKeysIvi, VodItemInfo vodItemInfo, Activity activity, FrameLayout surfacePlayer) {
        this.sdkKeys = sdkKeysIvi;
        playerType = 2;
        initPlayer(vodItemInfo, activity, surfacePlayer);
        subscribe(loadIndent(), new IndentCallback());
    }

    @Override
    public void startIviTrailer(SdkKeysIvi sdkKeysIvi, VodItemInfo vodItemInfo, Activity activity, FrameLayout surfacePlayer) {
        sdkKeys = sdkKeysIvi;
        playerType = 0;
        initPlayer(vodItemInfo, activity, surfacePlayer);
        subscribe(loadIndent(), new IndentCallback());
        MetricsTracker.getInstance().sendVisibleFlow(context);
    }

    @Override
    public void startIviPreview(SdkKeysIvi sdkKeysIvi, VodItemInfo vodItemInfo, Activity activity, FrameLayout surfacePlayer) {
        sdkKeys = sdkKeysIvi;
        playerType = 1;
        initPlayer(vodItemInfo, activity, surfacePlayer);
        subscribe(loadIndent(), new IndentCallback());
        MetricsTracker.getInstance().sendVisibleFlow(context);
    }

    @Override
    public void showVodInfo(VodItemInfo vodItemInfo) {
        this.vodItemInfo = new VodItemInfo.Builder().copyFrom(vodItemInfo).build();
        int episodeId = this.vodItemInfo.episodeId;
        if (episodeId <= 0) {
            BradburyLogger.logError(LOG_TAG, " Bad data episode id: " + episodeId);
        } else {
            episodeSwitchPending = true;
            if (playerType == 2) {
                playerType = 1;
                subscribe(loadIndent(), new IndentCallback());
                subscribe(loadVodItem(), new VodItemCallback());
            } else {
                startPlayback(this.vodItemInfo, false);
            }
        }
    }

    /**
     * Starts the episode in vodItemInfo.episodeId with the single-id start call, then highlights
     * that episode in the view. Without a player, keys or a token it only updates the highlight.
     */
    private void startPlayback(VodItemInfo vodItemInfo, boolean isUpdate) {
        // With isUpdate false the caller must already have stored the info in the field, because
        // showCurrentEpisode reads the field and not the argument.
        if (isUpdate) {
            this.vodItemInfo = new VodItemInfo.Builder().copyFrom(vodItemInfo).build();
        }
        if (player != null && sdkKeys != null && !TextUtils.isEmpty(sessionToken)) {
            player.start(sdkKeys.mAppVersion, sdkKeys.mKeySignature, sdkKeys.mKeyOne, sdkKeys.mKeyTwo, sessionToken, vodItemInfo.episodeId);
        }
        showCurrentEpisode();
    }

    /**
     * The order matters here: the info is stored by reference before loadVodItem, whose map reads
     * the field. The token is read before the load so the repository fallback runs only when
     * preferences have none.
     */
    private void initPlayer(VodItemInfo vodItemInfo, Activity activity, FrameLayout surfacePlayer) {
        Preconditions.checkNotNull(activity, "activity");
        Preconditions.checkNotNull(surfacePlayer, "Surface player");
        videoView.showProgress();
        this.vodItemInfo = vodItemInfo;
        sessionToken = AppPreferences.getIviSession(activity.getApplicationContext());
        createPlayer(activity, surfacePlayer);
        subscribe(loadVodItem(), new VodItemCallback());
    }

    @Override
    public void onStopClick() {
        if (vodItemInfo != null && vodItemInfo.isSerialWithEpisode()) {
            subscribe(loadEpisodes(), new EpisodesUpdateCallback());
        } else {
            subscribe(loadRecommended(), new RecommendedCallback());
        }
    }

    @Override
    public void setFullscreen(boolean isMaximized) {
        this.subtitlesEnabled = isMaximized;
    }

    @Override
    public void onPlayerClosed() {
        MetricsTracker.getInstance().startPlayerTimer();
        if (player != null) {
            player.onActivityStart();
        }
    }

    @Override
    public void onPrevClick() {
        super.onPrevClick();
        isResumed = true;
        if (player != null) {
            player.onActivityResume();
        }
    }

    @Override
    public void onSeekEnd() {
        super.onSeekEnd();
        isResumed = false;
        if (player != null) {
            player.onActivityPause();
        }
        sessionManager.stopSending();
    }

    @Override
    public void onPlayClick() {
        switch (playerType) {
            case 0:
            case 1: {
                MetricsTracker.getInstance().sendPlayerVodActiveTimeEvent(context);
                break;
            }
            case 2: {
                MetricsTracker.getInstance().sendPlayerTrailerActiveTimeEvent(context);
                break;
            }
            default:
                BradburyLogger.logWarning(LOG_TAG, "Unknown type: " + playerType);
        }
        if (player != null) {
            player.onActivityStop();
        }
    }

    @Override
    public void onPauseClick() {
        statisticsCallback = null;
    }

    @Override
    public boolean handleMessage(Message msg) {
        boolean handled = false;
        BradburyLogger.logDebug(LOG_TAG, "what: " + msg.what + " mIsResumed: " + isResumed);
        if (isResumed) {
            switch (msg.what) {
                // Playback has started. Statistics sending begins, the buffering flag clears, and
                // the position and duration are shown.
                case 10: {
                    BradburyLogger.logDebug(LOG_TAG, "MSG_PLAYER_STARTED");
                    sessionManager.startSending();
                    isBuffering = false;
                    videoView.hideProgress();
                    videoView.showPlayer();
                    Bundle data = msg.getData();
                    // A missing bundle or key counts as 0. Times are formatted from whole seconds:
                    // a position of 65000 ms gives formatTime(65), and a duration of 5400000 ms
                    // gives formatTime(5400).
                    int position = data != null ? data.getInt("extraPositionMs", 0) : 0;
                    int duration = data != null ? data.getInt("extraDurationMs", 0) : 0;
                    String totalTime = DateUtils.formatTime(duration / 1000);
                    String currentTime = DateUtils.formatTime(position / 1000);
                    videoView.showPlaybackInfo(position, duration, totalTime, currentTime);
                    videoView.showQualityMenu();
                    videoView.setFavorite(true);
                    videoView.showQualities(getQualities());
                    break;
                }
                case 11: {
                    BradburyLogger.logDebug(LOG_TAG, "MSG_PLAYER_START_BUFFERING");
                    // If event 21 already put the view into its buffering state, the progress view
                    // is not shown again.
                    if (!isBuffering) {
                        videoView.showProgress();
                    }
                    Bundle data = msg.getData();
                    int duration = data != null ? data.getInt("extraDurationMs", 0) : 0;
                    String totalTime = DateUtils.formatTime(duration / 1000);
                    String currentTime = DateUtils.formatTime(0);
                    // The displayed position resets to zero, with only the duration taken from the
                    // bundle.
                    videoView.showPlaybackInfo(0, duration, totalTime, currentTime);
                    break;
                }
                case 12: {
                    videoView.hideProgress();
                    videoView.showPlayerControls();
                    break;
                }
                case 14: {
                    BradburyLogger.logDebug(LOG_TAG, "MSG_PLAYER_PAUSE");
                    videoView.showSubtitles();
                    break;
                }
                case 15: {
                    BradburyLogger.logDebug(LOG_TAG, "MSG_PLAYER_RESUME");
                    videoView.showQualityMenu();
                    break;
                }
                case 16: {
                    Bundle data = msg.getData();
                    // Here -1 marks a missing position, so a seek to 0 still counts as valid.
                    int seekPosition = data != null ? data.getInt("extraPositionMs", -1) : -1;
                    if (seekPosition >= 0) {
                        videoView.showSeason(seekPosition);
                        // setFavorite(true) is skipped while the player is paused.
                        if (player.getState() != IviPlayer.State.PAUSED) {
                            videoView.setFavorite(true);
                        }
                    } else {
                        BradburyLogger.logWarning(LOG_TAG, " missing seek function because INVALID_SEEK_POSITION ");
                    }
                    break;
                }
                case 17: {
                    isBuffering = false;
                    videoView.showSubtitles();
                    BradburyLogger.logDebug(LOG_TAG, "MSG_PLAYER_STOP");
                    // Clears buffering first, then lets onPlaybackStopped pick the next episode or
                    // season, or end playback.
                    onPlaybackStopped();
                    break;
                }
                case 18: {
                    Bundle data = msg.getData();
                    if (data != null) {
                        // Without a default, getInt returns 0 when the key is absent.
                        int position = data.getInt("extraPositionMs");
                        videoView.showSeason(position);
                        videoView.showYear(DateUtils.formatTime(position / 1000));
                    }
                    // Quality details are logged only in debug builds.
                    if (BradburyLogger.isDebugGradleBuildEnable()) {
                        logQuality();
                    }
                    break;
                }
                case 19: {
                    // Text events are shown only while setFullscreen last passed true.
                    if (subtitlesEnabled) {
                        Bundle data = msg.getData();
                        if (data != null) {
                            String message = data.getString("extraText");
                            videoView.showGenre(message);
                        }
                    }
                    break;
                }
                case 20: {
                    isBuffering = false;
                    Bundle data = msg.getData();
                    // A missing text becomes an empty string and a missing bundle gives code -1.
                    // For example, no text with code 403 becomes " errorCode: 403". The
                    // reachability probe then decides which view method shows it.
                    String message = data != null ? data.getString("extraText", null) : null;
                    int code = data != null ? data.getInt("extraCode") : -1;
                    checkInternetAndPlay(com.google.common.base.Strings.nullToEmpty(message) + " errorCode: " + code);
                    videoView.hideProgress();
                    videoView.showSubtitles();
                    break;
                }
                case 21: {
                    isBuffering = true;
                    videoView.hideProgress();
                    videoView.showPlayer();
                    // Buffering with isUserClick false drops to the smallest quality by size.
                    applyLowestQuality(false);
                    break;
                }
                case 22: {
                    isBuffering = false;
                    break;
                }
                default:
                    break;
            }
            // every event is consumed while resumed
            handled = true;
        } else {
            BradburyLogger.logWarning(LOG_TAG, " paused lifecycle missing event from player ");
        }
        return handled;
    }

    /**
     * The first call builds the player with a black background and the handler-backed listener.
     * Later calls keep that player and only stop it, so the surface passed then is not used. Any
     * failure shows the empty state and leaves the field unchanged.
     */
    private void createPlayer(Activity activity, FrameLayout surfacePlayer) {
        try {
            if (player == null) {
                player = IviPlayerFactory2.getPlayer(activity, surfacePlayer, Color.BLACK,
                        new PlayerHandlerListener(playerHandler), new PlayerErrorLogger());
            } else {
                player.stop();
            }
        } catch (Throwable t) {
            t.printStackTrace();
            videoView.showEmptyState();
        }
    }

    @Override
    public void onSeekStart() {
        try {
            if (player != null) {
                IviPlayer.State state = player.getState();
                switch (state) {
                    case PLAYING: {
                        player.pause();
                        break;
                    }
                    case PAUSED: {
                        player.resume();
                        break;
                    }
                    default: {
                        BradburyLogger.logWarning(LOG_TAG, " Can't pause because state: " + state);
                        break;
                    }
                }
            }
        } catch (Throwable t) {
            t.printStackTrace();
            CrashReporter.logException(new Throwable(" PAUSE OR RESUME IVI PLAYER ", t));
        }
    }

    @Override
    public void onVolumeUp() {
        if (player != null) {
            player.pause();
        }
    }


    @Override
    public void setPlayerProgress(int progress) {
        try {
            if (player != null) {
                player.seekTo(progress);
            }
        } catch (Throwable t) {
            t.printStackTrace();
            CrashReporter.logException(new Throwable(" SEEK IVI PLAYER ", t));
        }
    }

    @Override
    public VodItemInfo getVodInfo() {
        return vodItemInfo;
    }

    @Override
    public boolean isPlaying() {
        return isFavorite;
    }

    @Override
    public void setPlayerPaused(boolean isPlaying) {
        this.isFavorite = isPlaying;
    }

    @Override
    public void onNextClick() {
        videoView.hidePlayerControls();
    }

    /**
     * Requires a positive content id and a token; otherwise it logs and returns. The start is
     * posted to the main handler, and isResumed is checked again when it runs, so a pause in
     * between cancels it. Type 2 also passes trailerId; types 0 and 1 do not. The long id is
     * narrowed to int.
     */
    private void startContent(final long contentId, final int trailerId) {
        if (contentId <= 0 || TextUtils.isEmpty(sessionToken)) {
            BradburyLogger.logError(LOG_TAG, "Bad data, can't play" + " contentId: " + contentId + " mSessionToken: " + (TextUtils.isEmpty(sessionToken) ? "empty" : "not empty"));
        } else {
            videoView.showProgress();
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (isResumed) {
                            BradburyLogger.logDebug(LOG_TAG, "Try play mVideoItemPlayerType: " + playerType + " contentId: " + contentId + " trailerId: " + trailerId + " mSessionToken: " + (TextUtils.isEmpty(sessionToken) ? "empty" : "not empty") + " mSdkKeysIvi: " + (sdkKeys == null ? "null" : " not null"));
                            switch (playerType) {
                                case 2:
                                    player.start(sdkKeys.mAppVersion, sdkKeys.mKeySignature, sdkKeys.mKeyOne, sdkKeys.mKeyTwo, sessionToken, (int) contentId, trailerId);
                                    break;
                                case 1:
                                case 0:
                                    player.start(sdkKeys.mAppVersion, sdkKeys.mKeySignature, sdkKeys.mKeyOne, sdkKeys.mKeyTwo, sessionToken, (int) contentId);
                                    break;
                                default:
                                    BradburyLogger.logWarning(LOG_TAG, "Unknown type: " + playerType);
                                    break;
                            }
                        } else {
                            BradburyLogger.logWarning(LOG_TAG, "can't play because mIsResumed false");
                        }
                    } catch (Throwable t) {
                        t.printStackTrace();
                        CrashReporter.logException(new Throwable(" playContent IVI PLAYER ", t));
                        videoView.showEmptyState();
                    }
                }
            });
        }
    }

    /**
     * Probes a fixed URL and hands the message with the result to QualityUrlCallback. No playback
     * call is made here.
     */
    private void checkInternetAndPlay(String message) {
        subscribe(checkConnection(message, "http://www.google.com"), new QualityUrlCallback());
    }

    @NonNull
    private Observable<Pair<String, Boolean>> checkConnection(final String first, final String second) {
        return Observable.fromCallable(() -> new Pair<>(first, isUrlReachable(context, second)));
    }

    /**
     * Returns false when the device reports no network, on any IOException, or on any status other
     * than 200. The connect timeout is 3000 ms, and the connection is always disconnected.
     */
    private boolean isUrlReachable(@NonNull Context context, @NonNull String url) {
        boolean isAvailable = false;
        if (NetworkUtils2.isNetworkAvailable(context)) {
            HttpURLConnection urlConnection = null;
            try {
                urlConnection = (HttpURLConnection) new URL(url).openConnection();
                urlConnection.setRequestProperty("Connection", "close");
                urlConnection.setConnectTimeout(3000);
                urlConnection.connect();
                isAvailable = (urlConnection.getResponseCode() == 200);
            } catch (IOException e) {
            } finally {
                if (urlConnection != null) {
                    urlConnection.disconnect();
                }
            }
        }
        return isAvailable;
    }

    /**
     * If the token is still empty, the map fills it from the repository, so it is set before
     * VodItemCallback checks it. Films load through getVodItem; anything else loads as a serial,
     * both by contentId.
     */
    private Observable<VodItem> loadVodItem() {
        return Observable.just(repository)
                .map(contentRepository -> {
                    if (TextUtils.isEmpty(sessionToken)) {
                        sessionToken = contentRepository.getIviSession();
                    }
                    return vodItemInfo.isFilm() ? contentRepository.getVodItem((long) vodItemInfo.contentId)
                            : contentRepository.getSerial((long) vodItemInfo.contentId);
                });
    }

    private Observable<List<VodItem>> loadRecommended() {
        return Observable.just(repository)
                .map(contentRepository -> contentRepository.getVodItemsOfCollection((long) vodItemInfo.contentId));
    }

    /**
     * Loads the season in vodItemInfo.episodeSeason, so callers update the season before
     * subscribing.
     */
    private Observable<List<SerialEpisode>> loadEpisodes() {
        return Observable.just(repository)
                .map(contentRepository -> contentRepository.getSerialEpisodes(vodItemInfo.contentId, vodItemInfo.episodeSeason));
    }

    /**
     * Any non-null like info for the id counts as a favorite.
     */
    private Observable<Boolean> checkFavorite(long contentId) {
        return Observable.just(repository)
                .map(contentRepository -> contentRepository.getLikeInfo(String.valueOf(contentId)) != null);
    }


    private class QualityUrlCallback extends CrashReportingSubscriber<Pair<String, Boolean>> {

        /**
         * A reachable URL sends the message to showTitle; an unreachable one sends it to
         * showDescription.
         */
        @Override
        public void onNext(Pair<String, Boolean> result) {
            String description = result.first;
            boolean isUrlAvailable = result.second;
            if (isUrlAvailable) {
                videoView.showTitle(description);
            } else {
                videoView.showDescription(description);
            }
        }
    }

    private final class VodItemCallback extends CrashReportingSubscriber<VodItem> {

        @Override
        public void onError(Throwable e) {
            super.onError(e);
            videoView.hideProgress();
            videoView.showEmptyState();
        }

        @Override
        public void onNext(final VodItem item) {
            videoView.hideProgress();
            vodItem = item;
            if (item == null) {
                BradburyLogger.logError(LOG_TAG, " videoItem == null ");
                videoView.showEmptyState();
                return;
            }
            if (item.getId() != vodItemInfo.contentId) {
                BradburyLogger.logError(LOG_TAG, " What ? We started with: " + vodItemInfo + " but get data for: " + item);
            }
            videoView.showVodItem(item);
            subscribe(checkFavorite(vodItemInfo.contentId), new FavoriteCallback());
            if (TextUtils.isEmpty(sessionToken) || sdkKeys == null) {
                BradburyLogger.logError(LOG_TAG, " mSessionToken: " + (TextUtils.isEmpty(sessionToken) ? "empty" : "not empty") + " mPlayerType: " + playerType + " mSdkKeysIvi: " + (sdkKeys == null ? "null" : " not null"));
                videoView.showEmptyState();
                return;
            }
            if (playerType == 2) {
                if (vodItemInfo.isSerialWithEpisode()) {
                    subscribe(loadEpisodes(), new EpisodesCallback());
                    startContent(vodItemInfo.episodeId, item.getTrailerId());
                } else if (vodItemInfo.isFilm()) {
                    startContent(vodItemInfo.contentId, item.getTrailerId());
                }
            } else {
                if (vodItemInfo.isSerialWithEpisode()) {
                    subscribe(loadEpisodes(), new EpisodesCallback());
                    startContent(vodItemInfo.episodeId, 0);
                } else if (vodItemInfo.isFilm()) {
                    startContent(vodItemInfo.contentId, 0);
                }
            }
        }

    }

    private final class FavoriteCallback extends CrashReportingSubscriber<Boolean> {
        @Override
        public void onNext(Boolean favorite) {
            // The same flag later returned by isPlaying.
            isFavorite = favorite;
            videoView.setWatched(isFavorite);
        }
    }

    private final class RecommendedCallback extends CrashReportingSubscriber<List<VodItem>> {
        @Override
        public void onError(Throwable e) {
            super.onError(e);
            // On error, a null list is passed so the view can clear the recommendations.
            videoView.showVodItems((List<VodItem>) null);
            BradburyLogger.logError(LOG_TAG, "error receiving player recommended videos. " + e + e.getMessage());
        }

        @Override
        public void onNext(List<VodItem> vodItems) {
            videoView.showVodItems(vodItems);
        }
    }

    private final class EpisodesUpdateCallback extends CrashReportingSubscriber<List<SerialEpisode>> {
        @Override
        public void onError(Throwable e) {
            super.onError(e);
            videoView.showSerialEpisodes(null, -1);
            BradburyLogger.logError(LOG_TAG, "error receiving player recommended videos. " + e + e.getMessage());
        }

        @Override
        public void onNext(List<SerialEpisode> serialEpisodes) {
            videoView.showSerialEpisodes(serialEpisodes, getSeasonNumber());
            if (serialEpisodes != null) {
                VideoPlayerPresenter.this.serialEpisodes.clear();
                VideoPlayerPresenter.this.serialEpisodes.addAll(serialEpisodes);
                showCurrentEpisode();
            }
        }
    }

    private final class NextEpisodeCallback extends CrashReportingSubscriber<List<SerialEpisode>> {
        @Override
        public void onError(Throwable e) {
            super.onError(e);
            videoView.showSerialEpisodes(null, -1);
            BradburyLogger.logError(LOG_TAG, "error receiving player recommended videos. " + e + e.getMessage());
        }

        @Override
        public void onNext(List<SerialEpisode> serialEpisodes) {
            videoView.showSerialEpisodes(serialEpisodes, getSeasonNumber());
            if (serialEpisodes != null) {
                VideoPlayerPresenter.this.serialEpisodes.clear();
                VideoPlayerPresenter.this.serialEpisodes.addAll(serialEpisodes);
                if (!VideoPlayerPresenter.this.serialEpisodes.isEmpty()) {
                    vodItemInfo = new VodItemInfo.Builder().copyFrom(vodItemInfo).episodeId(VideoPlayerPresenter.this.serialEpisodes.get(0).getId()).build();
                }
                startPlayback(vodItemInfo, false);
            }
        }
    }

    private final class EpisodesCallback extends CrashReportingSubscriber<List<SerialEpisode>> {
        @Override
        public void onNext(List<SerialEpisode> serialEpisodes) {
            if (serialEpisodes != null) {
                VideoPlayerPresenter.this.serialEpisodes.clear();
                VideoPlayerPresenter.this.serialEpisodes.addAll(serialEpisodes);
                if (playerType == 1) {
                    showCurrentEpisode();
                }
            }
        }
    }

    /**
     * Searches the list in order for vodItemInfo.episodeId and shows the first match with its
     * season. When nothing matches, the view is left as it was.
     */
    private void showCurrentEpisode() {
        if (serialEpisodes != null) {
            for (int i = 0; i < serialEpisodes.size(); i++) {
                SerialEpisode episode = serialEpisodes.get(i);
                if (episode.getId() == vodItemInfo.episodeId) {
                    videoView.setPlaybackPosition(getSeasonNumber(), episode.getEpisode());
                    break;
                }
            }
        }
    }

    private int getSeasonNumber() {
        // Season 0 is shown as 1; for example, season 0 gives 1 and season 3 gives 3.
        return vodItemInfo.episodeSeason == 0 ? 1 : vodItemInfo.episodeSeason;
    }

    private void onPlaybackStopped() {
        // Only type 1 advances. With ids [101, 102, 103], stopping at 102 starts 103. Stopping at
        // 103 gives -1, so season 2 becomes 3 with episodeId -1 and the new list is loaded, if
        // haveNextSeason says another season exists. Without one, and for every other type,
        // showEpisodes runs.
        switch (playerType) {
            case 1:
                int episodeId = findNextEpisodeId(vodItemInfo.episodeId);
                episodeSwitchPending = false;
                if (episodeId != -1) {
                    startPlayback(new VodItemInfo.Builder()
                            .copyFrom(vodItemInfo)
                            .episodeId(episodeId)
                            .build(), true);
                } else if (vodItemInfo.haveNextSeason()) {
                    vodItemInfo = new VodItemInfo.Builder().copyFrom(vodItemInfo)
                            .episodeId(-1)
                            .episodeSeason(vodItemInfo.episodeSeason + 1)
                            .build();
                    subscribe(loadEpisodes(), new NextEpisodeCallback());
                } else {
                    videoView.showEpisodes();
                }
                break;
            default:
                videoView.showEpisodes();
                break;
        }
    }

    private int findNextEpisodeId(int curEpisodeId) {
        // Returns the id after the first match. It returns -1 when the current id is last, absent,
        // or the list is empty; for example, [7, 8] with 7 gives 8 and with 8 gives -1.
        int nextEpisodeId = -1;
        if (serialEpisodes != null) {
            int lastIndex = serialEpisodes.size() - 1;
            for (int i = 0; i < serialEpisodes.size(); i++) {
                if (serialEpisodes.get(i).getId() == curEpisodeId &&
                        i != lastIndex) {
                    nextEpisodeId = serialEpisodes.get(i + 1).getId();
                    break;
                }
            }
        }
        return nextEpisodeId;
    }

    private Observable<Indent> loadIndent() {
        return Observable.just(indentService)
                .map(serviceRepository -> {
                    Indent indent = null;
                    // Subscription is checked before purchase. When neither matches, null is
                    // emitted and stored.
                    if (PaidTypeUtils.isSubscription(vodItemInfo.paidTypes)) {
                        indent = serviceRepository.getSubscriptionIndent(vodItemInfo.appVersion, vodItemInfo.paidTypes, true);
                    } else if (PaidTypeUtils.isPurchase(vodItemInfo.paidTypes)) {
                        indent = serviceRepository.getIndent(vodItemInfo.contentId);
                    } else {
                        BradburyLogger.logError(LOG_TAG, " Don't know paid type content");
                    }
                    return indent;
                });
    }

    private class IndentCallback extends CrashReportingSubscriber<Indent> {
        @Override
        public void onNext(Indent indent) {
            // Stores null as well, which the statistics listener then treats as having no tariff.
            VideoPlayerPresenter.this.indent = indent;
        }
    }

    private static class QualityComparator implements Comparator<IviPlayerQuality> {
        private int compareSizes(int val1, int val2) {
            // Plain comparisons give -1, 0 or 1 without subtraction, so large sizes cannot
            // overflow.
            return val1 < val2 ? -1 : val1 == val2 ? 0 : 1;
        }

        @Override
        public int compare(IviPlayerQuality left, IviPlayerQuality right) {
            return compareSizes(left.getSize(), right.getSize());
        }
    }

    @Override
    public void onReplayClick() {
        applyLowestQuality(true);
    }

    private void applyLowestQuality(boolean isUserClick) {
        // No player, or an empty quality list, means no change.
        IviPlayerQuality[] qualities = getQualities();
        if (qualities.length == 0) {
            return;
        }
        applyQuality(Collections.min(Arrays.asList(qualities), new QualityComparator()), isUserClick);
    }

    @Override
    public void onSkipClick() {
        // Picks the quality whose size equals this constant; when there is no such quality,
        // applyQuality receives null and nothing changes.
        applyQuality(findQualityBySize(921600), true);
    }

    @Override
    public void onMuteClick() {
        // Same lookup as onSkipClick with a different size constant.
        applyQuality(findQualityBySize(331776), true);
    }

    @Override
    public void onExitClick() {
        // Same lookup as onSkipClick with a different size constant.
        applyQuality(findQualityBySize(147456), true);
    }

    private void applyQuality(@Nullable IviPlayerQuality quality, boolean isUserClick) {
        // A null quality or a missing player is ignored.
        if (quality != null && player != null) {
            player.setCurrentQuality(quality);
        }
    }

    private IviPlayerQuality[] getQualities() {
        // Returns an empty array when there is no player or the localization call throws; the
        // failure is reported with the content id and type.
        IviPlayerQuality[] qualities = new IviPlayerQuality[0];
        if (player != null) {
            try {
                qualities = player.getCurrentLocalization().Qualities;
                BradburyLogger.logDebug(LOG_TAG, " qualities: " + Arrays.toString(qualities));
            } catch (Throwable e) {
                String message = "getCurrentLocalization crash! Content id: " +
                        (vodItemInfo != null ? vodItemInfo.contentId
                                + " typePlayer: " + playerType : " vodItem==null!" + " typePlayer: " + playerType);
                CrashReporter.logException(new Throwable(message, e));
                e.printStackTrace();
            }
        }
        return qualities;
    }

    private void logQuality() {
        if (player != null) {
            try {
                // Any failure is swallowed, because this runs only for debug logging.
                IviPlayerQuality quality = player.getCurrentQuality();
                IviPlayerLocalization localization = player.getCurrentLocalization();
                BradburyLogger.logDebug(LOG_TAG, " quality: " + quality.Name + " w: " + quality.Width + " h: " + quality.Height + "\n Localization: " + localization.Name + " " + localization.LangCode);
            } catch (Throwable e) {
                //ignore, for logging only
            }
        }
    }

    private IviPlayerQuality findQualityBySize(int size) {
        // Null entries are skipped. The first entry of equal size wins, and no match gives null.
        return (IviPlayerQuality) com.google.common.collect.Iterables.tryFind(Lists.newArrayList(getQualities()),
                quality -> quality != null && quality.getSize() == size).orNull();
    }

    private final class StatisticsCallback implements UserInfoListener {

        @Override
        public void showUserInfo(@Nullable UserInfo userInfo, @Nullable String timeZone) {
            if (player == null || player.getState() != IviPlayer.State.PLAYING || userInfo == null || playerType == 2) {
                BradburyLogger.logError(LOG_TAG, "Can't send statistics." + " mIviPlayer: " + (player == null ? "null" : " state " + player.getState()) + " userInfo " + (userInfo == null ? "null" : userInfo) + " timeZone: " + timeZone + " mPlayerType: " + playerType);
                return;
            }
            // A serial with an episode reports the episode id, anything else the content id, and
            // -1 when there is no info. For example, content 500 with episode 42 reports 42.
            int itemId = vodItemInfo != null ? (vodItemInfo.isSerialWithEpisode() ? vodItemInfo.episodeId : vodItemInfo.contentId) : -1;
            int serviceId = -1;
            int tariffId = -1;
            boolean isTrial = false;
            Indent indent = VideoPlayerPresenter.this.indent;
            // Without an Indent, the service and tariff ids stay -1 and the trial flag stays
            // false.
            if (indent != null) {
                serviceId = indent.getServiceId();
                tariffId = indent.getId();
                isTrial = indent.isTrial();
            }
            StatisticsIntentService.startStatisticsRequest(
                    userInfo.getIID(),
                    userInfo.getUID(),
                    serviceId,
                    tariffId,
                    isTrial,
                    itemId,
                    -1,
                    null,
                    "ivi",
                    timeZone,
                    context);
        }
    }
}
