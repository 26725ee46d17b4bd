package com.talnemex.tele2.activities;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.talnemex.tele2.R;
import com.talnemex.tele2.adapters.EpisodeAdapter;
import com.talnemex.tele2.adapters.VodAdapter;
import com.talnemex.tele2.adapters.decoration.HorizontalSpacingDecoration;
import com.talnemex.tele2.menu.RefreshView;
import com.talnemex.tele2.menu.SubtitleView;
import com.talnemex.tele2.menu.TouchListener;
import com.talnemex.tele2.menu.VodPlayerScreen;
import com.talnemex.tele2.models.app.SerialEpisode;
import com.talnemex.tele2.models.app.VodItem;
import com.talnemex.tele2.models.app.VodItemInfo;
import com.talnemex.tele2.models.app.command.Command;
import com.talnemex.tele2.models.app.command.OpenIviPlayerCommand;
import com.talnemex.tele2.models.ivi.SdkKeysIvi;
import com.talnemex.tele2.presenter.VideoPlayerPresenter;
import com.talnemex.tele2.util.AnimationUtils;
import com.talnemex.tele2.util.AppPreferences;
import com.talnemex.tele2.util.BradburyLogger;
import com.talnemex.tele2.util.ComponentProvider;
import com.talnemex.tele2.util.ServiceLauncher;
import com.talnemex.tele2.util.VodParamUtils;
import com.talnemex.tele2.util.loader.GlideImageLoader;
import com.talnemex.tele2.view.IviCommonHintView;
import com.talnemex.tele2.view.IviPlayerBottomView;
import com.talnemex.tele2.view.IviTouchHintView;

import java.util.List;

import ru.valvonex.sdk.IviPlayerQuality;

/**
 * VOD player screen: the SDK player runs in ivi_player_container, driven by VideoPlayerPresenter.
 * The player type of the intent is the presenter's: 0 film, 1 serial episode, 2 trailer. On the way
 * back the result carries extraPlayerType, which lets the caller offer the rate-app dialog.
 */
public class IviPlayerActivity extends PlayerActivity implements VodPlayerScreen.VodPlayerView, SubtitleView,
        View.OnClickListener {

    private static final String LOG_TAG = BradburyLogger.makeLogTag(IviPlayerActivity.class);

    private static final String EXTRA_HOLDER_INFO = "extraHolderInfo";
    private static final String EXTRA_VOD_PLAYER_TYPE = "extraVodPlayerType";

    private VodPlayerScreen.VodPlayerListener presenter;
    private VodItemInfo vodItemInfo;
    private int playerType;

    private FrameLayout playerContainer;
    private IviPlayerBottomView bottomView;
    private IviCommonHintView commonHintView;
    private IviTouchHintView touchHintView;
    private View toolbarContainer;
    private TextView subTitleView;
    private TextView timedTextView;
    private View loadingIndicator;
    private TextView errorView;
    private View recommendedContainer;
    private View recommendedLoadingIndicator;
    private RecyclerView recommendationList;
    private RadioGroup qualityGroup;
    private SwitchCompat subtitlesSwitch;
    private DrawerLayout drawerLayout;
    private GlideImageLoader imageLoader;

    public static Intent newIntent(VodItemInfo vodItemInfo, Context context) {
        return createIntent(vodItemInfo, 0, context);
    }

    public static Intent newRentIntent(VodItemInfo vodItemInfo, Context context) {
        return createIntent(vodItemInfo, 1, context);
    }

    public static Intent newPurchaseIntent(VodItemInfo vodItemInfo, Context context) {
        return createIntent(vodItemInfo, 2, context);
    }

    private static Intent createIntent(VodItemInfo vodItemInfo, int playerType, Context context) {
        Intent intent = new Intent(context, IviPlayerActivity.class);
        intent.putExtra(EXTRA_HOLDER_INFO, vodItemInfo);
        intent.putExtra(EXTRA_VOD_PLAYER_TYPE, playerType);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ivi_player);
        findViews();
        setupToolbar();
        setupVolumeControl();
        setupBrightnessControl();
        setupGestures();
        setOutsideClickListener();
        imageLoader = new GlideImageLoader(Glide.with(this));

        vodItemInfo = VodParamUtils.validateVodItemInfo((VodItemInfo) getIntent().getParcelableExtra(EXTRA_HOLDER_INFO));
        playerType = getIntent().getIntExtra(EXTRA_VOD_PLAYER_TYPE, 0);
        presenter = new VideoPlayerPresenter(
                ComponentProvider.createContextIdComponent(this, vodItemInfo.appVersion),
                ComponentProvider.createContextIdHolder(this, vodItemInfo.appVersion),
                this, this);

        if (AppPreferences.isIviPlayerFirstOpen(this)) {
            showHints();
        }
        if (!isPhone()) {
            applyLandscapeLayout(false);
        }
        startPlayer();
    }

    private void findViews() {
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        playerContainer = (FrameLayout) findViewById(R.id.ivi_player_container);
        toolbarContainer = findViewById(R.id.ll_toolbar_container);
        subTitleView = (TextView) findViewById(R.id.tv_sub_title);
        timedTextView = (TextView) findViewById(R.id.tv_timed_text);
        loadingIndicator = findViewById(R.id.pb_loading_indicator);
        errorView = (TextView) findViewById(R.id.view_base_error_root);
        recommendedContainer = findViewById(R.id.fl_recommended_container);
        recommendedLoadingIndicator = findViewById(R.id.pb_recommended_loading_indicator);
        recommendationList = (RecyclerView) findViewById(R.id.rv_player_recommendation);
        recommendationList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        recommendationList.addItemDecoration(new HorizontalSpacingDecoration((int) getResources().getDimension(R.dimen.dimen_8dp)));
        findViewById(R.id.tv_recommended_close).setOnClickListener(this);
        findViewById(R.id.tv_reference).setOnClickListener(this);

        bottomView = (IviPlayerBottomView) findViewById(R.id.ivi_player_bottom_view);
        bottomView.setControlsListener(this);

        commonHintView = (IviCommonHintView) findViewById(R.id.ivi_player_hint_common);
        touchHintView = (IviTouchHintView) findViewById(R.id.ivi_player_hint_touch);
        commonHintView.setHintToolbarClickListener(new RefreshView() {
            @Override
            public void refresh() {
                AnimationUtils.crossFade(commonHintView, touchHintView);
            }
        });
        touchHintView.setOnClickListener(this);

        qualityGroup = (RadioGroup) findViewById(R.id.rg_video_quality);
        subtitlesSwitch = (SwitchCompat) findViewById(R.id.switch_subtitles);
        subtitlesSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                presenter.setFullscreen(isChecked);
                if (!isChecked) {
                    timedTextView.setVisibility(View.GONE);
                }
            }
        });
    }

    private void setupGestures() {
        // A single tap on the picture shows or hides the controls.
        videoGestureDetector.setScreenSingleTap(new TouchListener() {
            @Override
            public void onTouchEvent(MotionEvent event) {
                if (toolbarContainer.getVisibility() == View.VISIBLE) {
                    hidePlayerControls();
                } else {
                    showPlayerControls();
                }
            }
        });
    }

    /**
     * Starts the content the intent names, in the container, with the SDK keys of its app version.
     */
    private void startPlayer() {
        hideEmptyState();
        SdkKeysIvi keys = SdkKeysIvi.getSdkKeys(vodItemInfo.appVersion, getResources());
        switch (playerType) {
            case 0:
                presenter.startIviTrailer(keys, vodItemInfo, this, playerContainer);
                break;
            case 1:
                presenter.startIviPreview(keys, vodItemInfo, this, playerContainer);
                break;
            case 2:
                presenter.startIviPlayer(keys, vodItemInfo, this, playerContainer);
                break;
            default:
                BradburyLogger.logWarning(LOG_TAG, " Unknown player type: " + playerType);
                break;
        }
    }

    private void showHints() {
        gesturesEnabled = false;
        AnimationUtils.fadeIn(commonHintView);
    }

    @Override
    protected void onStart() {
        super.onStart();
        presenter.onPlayerClosed();
    }

    @Override
    protected void onResume() {
        super.onResume();
        presenter.onPrevClick();
    }

    @Override
    protected void onPause() {
        super.onPause();
        presenter.onSeekEnd();
    }

    @Override
    protected void onStop() {
        super.onStop();
        presenter.onPlayClick();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        presenter.onPauseClick();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.activity_ivi_player, menu);
        setFavoriteIcon(presenter.isPlaying());
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
            case R.id.action_fav:
                toggleFavorite();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Without a stored number the sign-in starts instead, as on the detail screen.
     */
    private void toggleFavorite() {
        if (!AppPreferences.hasMsisdn(this)) {
            onError();
            return;
        }
        boolean liked = presenter.isPlaying();
        String id = String.valueOf(vodItemInfo.contentId);
        String type = vodItemInfo.isFilm() ? "movie" : "tvseries";
        if (liked) {
            ServiceLauncher.unlikeVideo(this, id, type);
        } else {
            ServiceLauncher.likeVideo(this, id, type, vodItemInfo.appVersion);
        }
        presenter.setPlayerPaused(!liked);
        setFavoriteIcon(!liked);
    }

    @Override
    public void onBackPressed() {
        if (drawerLayout.isDrawerOpen(Gravity.END)) {
            drawerLayout.closeDrawer(Gravity.END);
        } else if (hasDialogBackStack()) {
            onRendererReady();
        } else if (isInfoDialogVisible() || isDialogVisible()) {
            hideDialogs();
            getFragmentManager().popBackStack();
        } else if (recommendedContainer.getVisibility() == View.VISIBLE) {
            recommendedContainer.setVisibility(View.GONE);
        } else {
            setOkResult();
            super.onBackPressed();
        }
    }

    private void setOkResult() {
        Intent intent = new Intent();
        intent.putExtra("extraPlayerType", "ivi");
        setResult(RESULT_OK, intent);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_recommended_close:
                recommendedContainer.setVisibility(View.GONE);
                break;
            case R.id.tv_reference:
                drawerLayout.closeDrawer(Gravity.END);
                showHints();
                break;
            case R.id.ivi_player_hint_touch:
                AnimationUtils.fadeOut(touchHintView, new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        gesturesEnabled = true;
                    }
                });
                AppPreferences.markIviPlayerOpened(this);
                break;
            default:
                BradburyLogger.logWarning(LOG_TAG, " Unknown view with id: " + v.getId() + " missed click function");
        }
    }

    @Override
    public void onRetryCommand(Command command, long identifier) {
        if (command instanceof OpenIviPlayerCommand) {
            hideNoConnectionDialog();
            startPlayer();
        } else {
            super.onRetryCommand(command, identifier);
        }
    }

    @Override
    protected void applyLandscapeLayout(boolean isPhone) {
        bottomView.useLandscapeLayout();
        touchHintView.useLandscapeHint();
        commonHintView.switchToLandscape();
    }

    @Override
    protected void applyPortraitLayout(boolean isPhone) {
        // Tablets keep the landscape layout.
        if (!isPhone) {
            return;
        }
        bottomView.useDefaultLayout();
        touchHintView.useDefaultHint();
        commonHintView.switchToPortrait();
    }

    // ************************************************************************
    // Bottom controls (SubtitleView)
    // ************************************************************************

    @Override
    public void showOptions() {
        subtitlesSwitch.toggle();
    }

    @Override
    public void hideOptions() {
        drawerLayout.openDrawer(Gravity.END);
    }

    @Override
    public void setOptionEnabled(boolean enabled) {
        recommendedContainer.setVisibility(View.VISIBLE);
        recommendedLoadingIndicator.setVisibility(View.VISIBLE);
        presenter.onStopClick();
    }

    @Override
    public void setOptionChecked(boolean checked) {
        presenter.onSeekStart();
    }

    @Override
    public void setOptionIndex(int index) {
        presenter.setPlayerProgress(index);
    }

    // ************************************************************************
    // VodPlayerView
    // ************************************************************************

    @Override
    public void showProgress() {
        loadingIndicator.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideProgress() {
        loadingIndicator.setVisibility(View.GONE);
    }

    @Override
    public void showEmptyState() {
        errorView.setText(R.string.ivi_error_playback);
        errorView.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideEmptyState() {
        errorView.setVisibility(View.GONE);
    }

    @Override
    public void setPlaybackPosition(int season, int episode) {
        subTitleView.setText(getString(R.string.ivi_episode_position, season, episode));
    }

    @Override
    public void showVodItem(VodItem item) {
        setToolbarTitle(item.getTitle());
        boolean isSerial = vodItemInfo.isSerial();
        bottomView.setVodItemIsSerial(isSerial);
        commonHintView.setVodItemIsSerial(isSerial);
    }

    @Override
    public void showSerialEpisodes(List<SerialEpisode> episodes, int seasonId) {
        recommendedLoadingIndicator.setVisibility(View.GONE);
        final int season = seasonId;
        EpisodeAdapter adapter = new EpisodeAdapter(imageLoader, new EpisodeAdapter.EpisodeClickListener() {
            @Override
            public void onEpisodeClick(View view, SerialEpisode episode) {
                recommendedContainer.setVisibility(View.GONE);
                presenter.showVodInfo(new VodItemInfo.Builder()
                        .copyFrom(presenter.getVodInfo())
                        .episodeId(episode.getId())
                        .episodeSeason(season)
                        .build());
            }
        });
        adapter.setEpisodes(episodes);
        recommendationList.setAdapter(adapter);
    }

    @Override
    public void showVodItems(List<VodItem> items) {
        recommendedLoadingIndicator.setVisibility(View.GONE);
        recommendationList.setAdapter(new VodAdapter<VodItem>(items, imageLoader, new VodAdapter.VodClickListener() {
            @Override
            public void onItemClick(View v, VodItem item) {
                startActivity(VideoDetailActivity.createIntent(IviPlayerActivity.this, new VodItemInfo.Builder()
                        .appVersion(vodItemInfo.appVersion)
                        .contentId((int) item.getId())
                        .type(item.getKind() == 1 ? 1 : 2)
                        .build()));
                finish();
            }
        }));
    }

    /**
     * Offers the qualities the presenter can choose, by size: HD 720, normal and low.
     */
    @Override
    public void showQualities(@NonNull IviPlayerQuality[] qualities) {
        qualityGroup.removeAllViews();
        for (IviPlayerQuality quality : qualities) {
            if (quality == IviPlayerQuality.HD720 || quality == IviPlayerQuality.NORMAL || quality == IviPlayerQuality.LOW) {
                RadioButton button = new RadioButton(this);
                button.setText(quality.Name);
                button.setTag(quality);
                button.setTextColor(getResources().getColor(R.color.colorWhite));
                button.setOnClickListener(qualityClickListener);
                qualityGroup.addView(button);
            }
        }
    }

    private final View.OnClickListener qualityClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            IviPlayerQuality quality = (IviPlayerQuality) v.getTag();
            if (quality == IviPlayerQuality.HD720) {
                presenter.onSkipClick();
            } else if (quality == IviPlayerQuality.NORMAL) {
                presenter.onMuteClick();
            } else if (quality == IviPlayerQuality.LOW) {
                presenter.onExitClick();
            }
            drawerLayout.closeDrawer(Gravity.END);
        }
    };

    /**
     * Called when playback has ended: the episodes of a serial or recommended films are offered.
     */
    @Override
    public void showEpisodes() {
        setOptionEnabled(true);
    }

    @Override
    public void showSubtitles() {
        bottomView.setPlayingState(false);
    }

    @Override
    public void showQualityMenu() {
        bottomView.setPlayingState(true);
    }

    @Override
    public void hidePlayerControls() {
        toolbarContainer.setVisibility(View.GONE);
        bottomView.setVisibility(View.GONE);
    }

    @Override
    public void showPlayerControls() {
        toolbarContainer.setVisibility(View.VISIBLE);
        bottomView.setVisibility(View.VISIBLE);
    }

    @Override
    public void showPlayer() {
        hideEmptyState();
        playerContainer.setVisibility(View.VISIBLE);
    }

    @Override
    public void showPlaybackInfo(int position, int duration, String totalTime, String currentTime) {
        bottomView.setProgressAndMax(position, duration);
        bottomView.setEndTime(totalTime);
        bottomView.setStartTime(currentTime);
    }

    @Override
    public void showSeason(int position) {
        bottomView.setProgress(position);
    }

    /**
     * A player error while the network answers: the error text is shown.
     */
    @Override
    public void showTitle(String value) {
        BradburyLogger.logError(LOG_TAG, " player error: " + value);
        showEmptyState();
    }

    /**
     * A player error without network: the no-connection dialog retries the start.
     */
    @Override
    public void showDescription(String value) {
        BradburyLogger.logError(LOG_TAG, " player error without connection: " + value);
        showNoConnectionDialog(new OpenIviPlayerCommand(vodItemInfo, playerType, "IviPlayerActivity#showError"));
    }

    @Override
    public void showGenre(String value) {
        timedTextView.setText(value);
        timedTextView.setVisibility(TextUtils.isEmpty(value) ? View.GONE : View.VISIBLE);
    }

    @Override
    public void showYear(String value) {
        bottomView.setStartTime(value);
    }

    @Override
    public void setFavorite(boolean favorite) {
        playerContainer.setKeepScreenOn(favorite);
    }

    @Override
    public void setWatched(boolean watched) {
        setFavoriteIcon(watched);
    }
}
