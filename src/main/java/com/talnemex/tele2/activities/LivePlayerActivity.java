/*
 * Runs the live-TV playback screen. It builds a GL video surface in code, places it in a container
 * sized by device type and orientation, and wires taps, swipes, a settings drawer, quality radio
 * buttons and a scale switch into the LivePresenter held in presenter. The presenter calls back
 * through the ChannelScreen.ChannelView and MenuView methods to show titles, neighbouring channel
 * thumbnails, recommendations, progress and errors. The dialog listener callbacks (auth, error,
 * no-connection, suspend, alert, buy) decide whether to hide dialogs, restart the stored channelId
 * or finish. Whenever a full-screen fragment, dialog, drawer or hint opens or closes, the
 * inherited gesturesEnabled flag and overlayController's auto-hide are switched together. onCreate
 * must run findViews and initPresenter before any step that touches those views or the presenter.
 */
package com.talnemex.tele2.activities;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.MotionEventCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galbero.sdkhls.view.BradburyGLView;
import com.bumptech.glide.Glide;
import com.google.common.base.Strings;
import com.talnemex.tele2.R;
import com.talnemex.tele2.adapters.LiveChannelAdapter;
import com.talnemex.tele2.adapters.decoration.HorizontalSpacingDecoration;
import com.talnemex.tele2.fragments.AlertStatusFragment;
import com.talnemex.tele2.fragments.AlertStatusWithButtonFragment;
import com.talnemex.tele2.fragments.AuthConfirmFragment;
import com.talnemex.tele2.fragments.BuyFragment;
import com.talnemex.tele2.fragments.EpgFragment;
import com.talnemex.tele2.fragments.ModalErrorFragment;
import com.talnemex.tele2.fragments.NoConnectionFragment;
import com.talnemex.tele2.fragments.ServiceDetailFragment;
import com.talnemex.tele2.fragments.SuspendIndentFragment;
import com.talnemex.tele2.menu.ChannelScreen;
import com.talnemex.tele2.menu.MenuView;
import com.talnemex.tele2.menu.RefreshView;
import com.talnemex.tele2.models.app.ChannelItem;
import com.talnemex.tele2.models.app.EpgItem;
import com.talnemex.tele2.models.app.Indent;
import com.talnemex.tele2.models.app.Quality;
import com.talnemex.tele2.models.app.ServiceItem;
import com.talnemex.tele2.models.app.command.CheckChannelCommand;
import com.talnemex.tele2.models.app.command.Command;
import com.talnemex.tele2.models.app.command.LivePlayerCommand;
import com.talnemex.tele2.network.ConnectionListener;
import com.talnemex.tele2.network.NetworkMonitor;
import com.talnemex.tele2.presenter.LivePresenter;
import com.talnemex.tele2.repository.ContentRepository;
import com.talnemex.tele2.repository.ServiceRepository;
import com.talnemex.tele2.repository.UserRepository;
import com.talnemex.tele2.util.ApiInfoReceiver;
import com.talnemex.tele2.util.AnimationUtils;
import com.talnemex.tele2.util.AppPreferences;
import com.talnemex.tele2.util.VodParamUtils;
import com.talnemex.tele2.util.BradburyLogger;
import com.talnemex.tele2.util.ChannelNavigator;
import com.talnemex.tele2.util.CollectionUtils;
import com.talnemex.tele2.util.ComponentProvider;
import com.talnemex.tele2.util.FragmentStack;
import com.talnemex.tele2.util.FragmentTagListener;
import com.talnemex.tele2.util.MetricsTracker;
import com.talnemex.tele2.util.NetworkUtils2;
import com.talnemex.tele2.util.ResponseDialogHandler;
import com.talnemex.tele2.util.ServiceLauncher;
import com.talnemex.tele2.util.SystemUiOverlayController;
import com.talnemex.tele2.util.ViewAnimatorUtils;
import com.talnemex.tele2.util.crashlytics.CrashReporter;
import com.talnemex.tele2.util.loader.GlideImageLoader;
import com.talnemex.tele2.view.LiveCommonHintView;
import com.talnemex.tele2.view.LiveTouchHintView;
import com.talnemex.tele2.view.OrientationLayout;

import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class LivePlayerActivity extends PlayerActivity
        implements View.OnClickListener,
        View.OnSystemUiVisibilityChangeListener,
        LiveChannelAdapter.OnChannelClickListener,
        ChannelScreen.ChannelView,
        MenuView,
        AuthConfirmFragment.AuthConfirmListener,
        ModalErrorFragment.ErrorHandleListener,
        NoConnectionFragment.NoConnectionListener,
        SuspendIndentFragment.SuspendIndentListener,
        AlertStatusFragment.AlertStatusListener,
        AlertStatusWithButtonFragment.AlertStatusWithButtonListener,
        BuyFragment.BuyActions,
        EpgFragment.OnEpgOrientationListener,
        ConnectionListener,
        ApiInfoReceiver.FavoriteVideoListener {
    private static final String LOG_TAG = BradburyLogger.makeLogTag(LivePlayerActivity.class);

    /**
     * setupClickListeners registers this activity as the click listener for the views with these
     * ids. Ids that are absent from the current layout are skipped, so a layout may leave any of
     * them out.
     */
    private static final int[] CLICKABLE_IDS = {
            R.id.player_control_button,
            R.id.player_epg,
            R.id.player_recommendation,
            R.id.player_settings,
            R.id.tv_reference,
            R.id.rl_live_player_hint_touch_container,
            R.id.rl_live_player_common_hint_container
    };

    /**
     * Created in code by findViews rather than inflated, then added to videoContainer by
     * setupVideoLayout. onDestroy sets it to null, and the lifecycle methods null-check it for
     * that reason.
     */
    private BradburyGLView surfaceView;
    private SwitchCompat scaleSwitch;
    private RelativeLayout videoContainer;

    /**
     * A single instance is reused. Its onClick only acts when the clicked view has the
     * switch_scale id.
     */
    private ScaleSwitchClickListener scaleSwitchListener = new ScaleSwitchClickListener();

    private ImageView prevChannelImage;
    private ImageView nextChannelImage;

    private RecyclerView recommendationList;
    private TextView subTitleView;
    private View loadingIndicator;
    private View errorRoot;
    private OrientationLayout bottomControl;
    private FrameLayout prevChannelContainer;
    private FrameLayout nextChannelContainer;
    private LiveTouchHintView touchHintView;
    private LiveCommonHintView commonHintView;
    private DrawerLayout drawerLayout;
    private DrawerLayout.DrawerListener drawerListener;
    /**
     * Holds the LivePresenter built in initPresenter. processIntent calls it right away, so
     * onCreate runs initPresenter before processIntent.
     */
    private ChannelScreen.ChannelListener presenter;
    private GlideImageLoader imageLoader;
    private LiveChannelAdapter channelAdapter;
    /**
     * Created late in onCreate, but processIntent uses it through resetPlayerUi or toggleOverlay,
     * so it must exist before processIntent runs.
     */
    private SystemUiOverlayController overlayController;

    /**
     * Set only by processIntent from the extras. Channel picks from the recommendation list or the
     * EPG go straight to the presenter and do not change it. As a result, onPaymentIndent and the
     * LivePlayerCommand retry restart the channel the activity was launched or re-intented with.
     */
    private String channelId;

    private View settingContainer;
    private View recommendedLoadingIndicator;
    private View recommendedContainer;
    private View recommendedErrorImage;

    /**
     * The buy dialog is shown through this stack in showServiceDetails. onPaymentIndent,
     * onServiceFailure and onPaymentFailure clear it against the fragment manager.
     */
    private FragmentTagListener fragmentStack = new FragmentStack();

    /**
     * The "extraChannelId" key must match the one processIntent reads and onSaveInstanceState
     * writes, or a launched or restored channel id is lost.
     */
    public static Intent createIntent(Context context, String channelId) {
        Intent intent = new Intent(context, LivePlayerActivity.class);
        intent.putExtra("extraChannelId", channelId);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_live_player);
        // Must come first. setupVideoLayout checks videoContainer and surfaceView with
        // Preconditions and throws if either is still null.
        findViews();
        setupQualityGroup();
        setupClickListeners();
        setupToolbar();
        setupDrawer();
        setupVolumeControl();
        setupBrightnessControl();
        // Phones size the surface from their current orientation. Tablets get the full-parent
        // layout again from applyLandscapeLayout(false) further down.
        setupVideoLayout(isPhone());
        // Builds the presenter before processIntent and onCreateOptionsMenu can call it.
        initPresenter();
        setupScaleSwitch();
        setupGestures();
        // The toolbar container, bottom shadow and control views are what the controller shows and
        // hides. getControlViews returns null when none of its four views exist in this layout.
        overlayController = new SystemUiOverlayController(
                findViewById(R.id.ll_toolbar_container),
                findViewById(R.id.shadow_bottom_control),
                getWindow().getDecorView(),
                getControlViews()
        );
        overlayController.addSystemUiListener(this);
        imageLoader = new GlideImageLoader(Glide.with(this));
        // The inherited appHelper receives favorite-video results through onAddFavVideo. It is
        // registered in onStart and unregistered in onStop.
        appHelper = new ApiInfoReceiver(this);
        MetricsTracker.getInstance().sendVisibleFlow(this);
        // Saved state is used only when it carries the channel key, which onSaveInstanceState
        // writes only once the presenter has a current channel. Example: a rotation after playback
        // started restores the playing channel, while a restore before any channel loaded falls
        // back to the launch intent's extras.
        processIntent(savedInstanceState != null && savedInstanceState.containsKey("extraChannelId")
                ? savedInstanceState : getIntent().getExtras());
        // Tablets always take the landscape arrangement, whatever the screen orientation.
        if (!isPhone()) {
            applyLandscapeLayout(false);
        }
        MetricsTracker.sendPlayerStartLiveEvent(this, AppPreferences.getInstallId(this));
    }

    private void initPresenter() {
        // Both repositories are built with the default app version. The presenter also receives
        // this activity as its view and the application context.
        ContentRepository contentComponent = ComponentProvider.createContextIdComponent(this, VodParamUtils.getDefaultAppVersion(getApplication()));
        ServiceRepository serviceComponent = ComponentProvider.createContextIdHolder(this, VodParamUtils.getDefaultAppVersion(getApplication()));
        UserRepository userComponent = ComponentProvider.createAppComponent(this);
        presenter = new LivePresenter(contentComponent, serviceComponent, userComponent, this, getApplicationContext());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // A null intent is ignored. Otherwise the new extras switch the channel through
        // processIntent, which also re-runs the first-open hint check.
        super.onNewIntent(intent);
        if (intent != null) {
            processIntent(intent.getExtras());
        }
    }

    /**
     * On a portrait phone the surface gets a fixed height and top margin from ViewAnimatorUtils.
     * Everywhere else it fills its parent, and heightSurface is the screen height, used only to
     * centre the channel-arrow row.
     */
    private void setupVideoLayout(boolean isPhone) {
        com.google.common.base.Preconditions.checkNotNull(videoContainer, " container video view must be not null ");
        com.google.common.base.Preconditions.checkNotNull(surfaceView, " surface  view must be not null ");

        int heightSurface;
        final RelativeLayout.LayoutParams params;
        if(isPhone && ViewAnimatorUtils.isPortrait(getResources())){
            heightSurface = ViewAnimatorUtils.getPortraitSurfaceHeight(getWindowManager());
            params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, heightSurface);
            params.topMargin = ViewAnimatorUtils.getPortraitSurfaceTop(getWindowManager());
        } else {
            heightSurface = ViewAnimatorUtils.getScreenHeight(getWindowManager());
            params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }

        final int topMargin = params.topMargin;

        // Guards against adding the surface twice, because this method runs again on every
        // applyLandscapeLayout or applyPortraitLayout call.
        if(videoContainer.getChildCount() == 0) {
            videoContainer.addView(surfaceView);
        }
        surfaceView.setLayoutParams(params);


        //view to define next/prev channel's position;
        final View view = findViewById(R.id.root_layout_live_channels);
        if (view != null) {
            final int finalHeightSurface = heightSurface;
            // Waiting for a global layout gives view.getHeight() a measured value. The listener
            // removes itself at the end, so each setupVideoLayout call positions the row only
            // once.
            view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    boolean isLandscape = ViewAnimatorUtils.isLandscape(getResources());
                    final RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    int heightVideoView = view.getHeight();
                    // Before the first measurement the height can be 0, so the dimension resource
                    // stands in for the row height.
                    if (heightVideoView == 0) {
                        heightVideoView = getResources().getDimensionPixelSize(R.dimen.player_next_channel_height);
                    }
                    //let view in center surface view
                    params.topMargin = topMargin + (finalHeightSurface / 2 - heightVideoView / 2);
                    // Example: a portrait phone with a surface top of 100, a surface height of 600
                    // and an 80px row gives a top margin of 100 + (300 − 40) = 360, centring the
                    // row on the video. In landscape on a phone with a navigation bar, the right
                    // margin keeps the arrows clear of the bar.
                    if (isLandscape && isPhone() && ViewAnimatorUtils.hasNavigationBar(LivePlayerActivity.this)) {
                        params.rightMargin = ViewAnimatorUtils.getNavigationBarWidth(view.getContext());
                    }
                    view.setLayoutParams(params);
                    boolean isEpgShow = isEpgVisible();

                    BradburyLogger.logDebug(LOG_TAG, " heightSurface: " + finalHeightSurface + " heightChannelView: " + heightVideoView);

                    // Auto-hide is re-armed only when the EPG fragment is not registered, so the
                    // overlay is not scheduled to hide while the EPG is up.
                    if (!isEpgShow) {
                        setControlsVisible(true);
                    }
                    ViewAnimatorUtils.removeOnGlobalLayoutListener(view, this);
                }
            });
        }
    }

    @Override
    protected void setupToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setHomeAsUpIndicator(R.drawable.ico_back);
            actionBar.setDisplayShowTitleEnabled(false);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

    private void findViews() {
        videoContainer = (RelativeLayout) findViewById(R.id.video_surface_container);
        // The surface is given a fixed id so it can be found like an inflated view once
        // setupVideoLayout adds it to the container.
        surfaceView = new BradburyGLView(this);
        surfaceView.setId(R.id.bradbury_surface_gl);

        prevChannelImage = (ImageView)findViewById(R.id.img_previous_channel);
        nextChannelImage = (ImageView)findViewById(R.id.img_next_channel);

        bottomControl = (OrientationLayout) findViewById(R.id.player_live_bottom_control);
        touchHintView = (LiveTouchHintView) findViewById(R.id.player_live_hint_touch);
        commonHintView = (LiveCommonHintView) findViewById(R.id.player_live_hint_common);
        // The hint's toolbar callback cross-fades from the common hint to the touch hint. This is
        // the same step a tap on the common hint container takes in onClick.
        commonHintView.setHintToolbarClickListener(new RefreshView() {
            @Override
            public void refresh() {
                AnimationUtils.crossFade(commonHintView, touchHintView);
            }
        });
        loadingIndicator = findViewById(R.id.pb_loading_indicator);
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        errorRoot = findViewById(R.id.view_base_error_root);
        settingContainer = findViewById(R.id.fl_player_setting_container);
        recommendedLoadingIndicator = findViewById(R.id.pb_recommended_loading_indicator);
        recommendedContainer = findViewById(R.id.fl_recommended_container);
        recommendedErrorImage = findViewById(R.id.recommended_error_image);
        nextChannelContainer = (FrameLayout) findViewById(R.id.fl_next_channel);
        prevChannelContainer = (FrameLayout) findViewById(R.id.fl_prev_channel);
        subTitleView = (TextView) findViewById(R.id.tv_sub_title);
        if (subTitleView != null) {
            subTitleView.setVisibility(View.VISIBLE);
        }
        // The spacing dimension is truncated to whole pixels before it goes to the horizontal item
        // decoration.
        int itemDecorationSize = (int) getResources().getDimension(R.dimen.dimen_8dp);
        recommendationList = (RecyclerView) findViewById(R.id.rv_player_recommendation);
        recommendationList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        recommendationList.addItemDecoration(new HorizontalSpacingDecoration(itemDecorationSize));
    }

    /**
     * Every checked change sends the quality metric first, even for an unknown id. Each known id
     * sets the matching Quality on the presenter and then closes the drawer that holds the group.
     */
    private void setupQualityGroup() {
        RadioGroup qualityGroup = (RadioGroup) findViewById(R.id.rg_video_quality);
        if (qualityGroup != null) {
            qualityGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup group, int checkedId) {
                    MetricsTracker.sendVideoQualityChangeEvent(LivePlayerActivity.this);
                    switch (checkedId) {
                        case R.id.rb_auto:
                            presenter.setQuality(Quality.AUTO);
                            setDrawerOpen(false);
                            break;
                        case R.id.rb_720p:
                            presenter.setQuality(Quality.P720);
                            setDrawerOpen(false);
                            break;
                        case R.id.rb_480p:
                            presenter.setQuality(Quality.P480);
                            setDrawerOpen(false);
                            break;
                        case R.id.rb_360p:
                            presenter.setQuality(Quality.P360);
                            setDrawerOpen(false);
                            break;
                        default:
                            BradburyLogger.logWarning(LOG_TAG, " Unknown btn with id " + checkedId);
                    }
                }
            });
        }
    }

    /**
     * A click listener is used rather than a checked-change listener. setChecked calls from
     * onResume, setChannelSubtitles and scaleChange therefore never reach the presenter, and only
     * user taps or onScaleRatioChange change the live mode.
     */
    private void setupScaleSwitch() {
        scaleSwitch = (SwitchCompat) findViewById(R.id.switch_scale);
        if (scaleSwitch != null) {
            scaleSwitch.setOnClickListener(scaleSwitchListener);
        }
    }

    private void setupGestures() {
        // A single tap is left to the drawer's touch listener, which shows or hides the overlay;
        // the detector only handles swipes and double taps here.
        videoGestureDetector.setScreenSingleTap(null);
    }

    private void setupDrawer() {
        // Single taps on the drawer go to SwipeTouchListener. The END drawer starts locked closed,
        // so it cannot be swiped open and opens only through setDrawerOpen(true).
        // DrawerStateListener unlocks it while it is open and relocks it once it closes.
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawerLayout.setOnTouchListener(new SwipeTouchListener());
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, Gravity.END);
        drawerListener = new DrawerStateListener();
        drawerLayout.addDrawerListener(drawerListener);
    }

    /**
     * Collects whichever of the top shadow, previous arrow, next arrow and bottom control exist,
     * in that order. It returns null instead of an empty list.
     */
    @Nullable
    private Collection<View> getControlViews() {
        List<View> controlViews = new ArrayList<>(2);
        View prevChannel = findViewById(R.id.fl_prev_channel);
        View nextChannel = findViewById(R.id.fl_next_channel);
        View controls = findViewById(R.id.player_live_bottom_control);
        View topControls = findViewById(R.id.shadow_top_control);
        if (topControls != null) {
            controlViews.add(topControls);
        }
        if (prevChannel != null) {
            controlViews.add(prevChannel);
        }
        if (nextChannel != null) {
            controlViews.add(nextChannel);
        }
        if (controls != null) {
            controlViews.add(controls);
        }
        return controlViews.isEmpty() ? null : controlViews;
    }

    /**
     * Hands the channel id and the app's native library directory to the presenter. On the first
     * ever open, it shows the hint flow with the overlay pinned and gestures off. Otherwise it
     * toggles the overlay, so two calls in a row leave it in its original state. With null extras
     * it only logs, and channelId keeps its previous value.
     */
    private void processIntent(Bundle extras) {
        if (extras != null) {
            channelId = extras.getString("extraChannelId");
            presenter.setCredentials(channelId, getApplicationInfo().nativeLibraryDir);
            if (AppPreferences.isLivePlayerFirstOpen(LivePlayerActivity.this)) {
                resetPlayerUi();
            } else {
                overlayController.toggleOverlay();
            }

        } else {
            BradburyLogger.logError(LOG_TAG, " processingIntent can't because extras null. Live player can't initialize ");
        }
    }

    private void setupClickListeners() {
        // This loop is re-run after each layout switch. setOnClickListener replaces the earlier
        // listener, so repeated calls do not stack handlers.
        for (int clickableId : CLICKABLE_IDS) {
            View clickableView = findViewById(clickableId);
            if (clickableView != null) {
                clickableView.setOnClickListener(this);
            }
        }
    }

    @Override
    public void onSystemUiVisibilityChange(int visibility) {
        // The navigation bar counts as visible when the HIDE_NAVIGATION bit is clear. Only then,
        // and only on devices that have a bar, does the info dialog container get a bottom margin.
        // Example: a visibility value with HIDE_NAVIGATION set gives a margin of 0. The cast
        // requires that container to exist and to carry margin layout params.
        boolean visible = (visibility & View.SYSTEM_UI_FLAG_HIDE_NAVIGATION) == 0;
        View alertStatus = findViewById(R.id.info_dialog_container);
        ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) alertStatus.getLayoutParams();
        marginLayoutParams.bottomMargin = (int) ((visible && ViewAnimatorUtils.hasNavigationBar(LivePlayerActivity.this)) ? getResources().getDimension(R.dimen.dialog_container_bottom_margin) : 0);
        alertStatus.setLayoutParams(marginLayoutParams);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.activity_player_main, menu);
        // The favourite icon reflects presenter.isChannelLocked() at the moment the menu is
        // inflated.
        boolean isLocked = presenter.isChannelLocked();
        setFavoriteIcon(isLocked);
        return true;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the presenter's current channel rather than channelId, so a channel picked from
        // the list or the EPG survives recreation.
        ChannelItem channelItem = presenter.getCurrentChannel();
        if (channelItem != null) {
            outState.putString("extraChannelId", channelItem.getId());
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
            case R.id.action_fav:
                // The state is read before the icon is flipped. Locked true sends an unlike and
                // false sends a like. The icon flips even when there is no current channel and
                // nothing is sent, and onAddFavVideo later sets it from the result.
                boolean isChannelLocked = presenter.isChannelLocked();
                setFavoriteIcon(!isChannelLocked);
                ChannelItem currentChannel = presenter.getCurrentChannel();
                if (currentChannel != null) {
                    String id = currentChannel.getId();
                    if (isChannelLocked) {
                        ServiceLauncher.unlikeVideoWithTracking(this, id, "live", currentChannel.getTitle());
                    } else {
                        ServiceLauncher.likeVideoWithTracking(this, id, "live", VodParamUtils.getDefaultAppVersion(this), currentChannel.getTitle());
                    }
                }
                break;
            default:
                result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    @Override
    public void onBackPressed() {
        FragmentManager fm = getFragmentManager();
        if (drawerLayout != null && drawerLayout.isDrawerOpen(Gravity.END)) {
            drawerLayout.closeDrawer(Gravity.END);
        } else if (isInfoDialogVisible() || isDialogVisible()) {
            finish();
        } else if (recommendedContainer != null && recommendedContainer.getVisibility() == View.VISIBLE) {
            onCloseRecommendedContainer(null);
        } else if (fm.getBackStackEntryCount() > 0) {
            Fragment currentFragment = fm.findFragmentById(R.id.full_screen_container);
            if (currentFragment != null && currentFragment.getClass().isAssignableFrom(ServiceDetailFragment.class)) {
                setOkResult();
                finish();
            } else {
                fm.popBackStack();
                gesturesEnabled = true;
                setControlsVisible(true);
            }
        } else {
            setOkResult();
            super.onBackPressed();
        }
    }

    @Override
    public void setControlsVisible(boolean visible) {
        if (visible) {
            if (commonHintView.getVisibility() != View.VISIBLE &&
                    touchHintView.getVisibility() != View.VISIBLE &&
                    !drawerLayout.isDrawerVisible(Gravity.END)) {
                BradburyLogger.logDebug(LOG_TAG, " 1 - enabled: " );
                overlayController.enableAutoHide();
            }
        } else {
            BradburyLogger.logDebug(LOG_TAG, " 2 - disable: " );
            overlayController.disableAutoHide();
        }
    }

    /**
     * The view argument is not read, so the code here passes null. Hiding the container restores
     * gestures and auto-hide, undoing onReconnect.
     */
    public void onCloseRecommendedContainer(@Nullable View view) {
        recommendedContainer.setVisibility(View.GONE);
        gesturesEnabled = true;
        setControlsVisible(true);
    }

    /**
     * Starts the first-run hint flow. The common hint fades in, the status bar turns opaque and
     * the overlay is pinned. Gestures stay off until the touch hint is dismissed in onClick.
     */
    private void resetPlayerUi() {
        AnimationUtils.fadeIn(commonHintView);
        setStatusBarTransparent(false);
        overlayController.showOverlayWithoutAutoHide();
        gesturesEnabled = false;
    }

    @Override
    public void onEpgItemSelected(EpgItem item, ChannelItem channel) {
        gesturesEnabled = true;
        setControlsVisible(true);
        getFragmentManager().popBackStack();
        presenter.setCredentials(channel.getId(), getApplicationInfo().nativeLibraryDir);
    }

    @Override
    public void onReconnect() {
        recommendedContainer.setVisibility(View.VISIBLE);
        gesturesEnabled = false;
        setControlsVisible(false);
    }

    @Override
    public void showChannels(List<ChannelItem> channels) {
        if (CollectionUtils.isEmpty(channels)) {
            recommendedErrorImage.setVisibility(View.VISIBLE);
        } else {
            recommendedErrorImage.setVisibility(View.GONE);
            if (channelAdapter == null) {
                channelAdapter = new LiveChannelAdapter(channels, imageLoader, this);
            } else {
                channelAdapter.setItems(channels);
            }
            recommendationList.setAdapter(channelAdapter);
            channelAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void setChannelLive(boolean isLive) {
        recommendedLoadingIndicator.setVisibility(isLive ? View.VISIBLE : View.GONE);
    }

    @Override
    public void showChannelMenu() {
        // Gestures and auto-hide stay off while the EPG covers the full-screen container. The tag
        // used here is the one isEpgVisible looks up.
        gesturesEnabled = false;
        setControlsVisible(false);
        Fragment epgFragment = EpgFragment.newInstanceForChannel(presenter.getCurrentChannel());
        String tag = getString(R.string.frag_tag_epg);
        replaceFragment(R.id.full_screen_container, epgFragment, tag);
    }

    private boolean isEpgVisible() {
        FragmentManager fragmentManager = getFragmentManager();
        Fragment epgFragment = fragmentManager.findFragmentByTag(getString(R.string.frag_tag_epg));
        // instanceof is false for null, so this returns false when no fragment carries the EPG
        // tag.
        return epgFragment instanceof EpgFragment;
    }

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
        errorRoot.setVisibility(View.VISIBLE);
    }

    @Override
    public void showChannelError(Throwable exception) {
        // Network errors, and errors caused by an UnknownHostException, open the no-connection
        // dialog. Its CheckChannelCommand retry arrives in onRetryCommand. Any other error shows
        // the error root, and exception must be non-null.
        if (NetworkUtils2.isNetworkError(exception) || (exception.getCause() != null && exception.getCause() instanceof UnknownHostException)) {
            String screenName = getAnalyticsScreenName() + "(LivePlayerActivity#showError)";
            showNoConnectionDialog(new CheckChannelCommand(null, screenName));
        } else {
            errorRoot.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void hideChannelMenu() {
        // The LivePlayerCommand given to the no-connection dialog makes a retry restart channelId
        // through onRetryCommand.
        showNoConnectionDialog(new LivePlayerCommand("LivePlayerActivity#network_error"));
    }

    @Override
    public void onPaymentError(int statusCode, int errorCode, Throwable error) {
    }

    @Override
    public void hideEmptyState() {
        errorRoot.setVisibility(View.GONE);
    }

    @Override
    public void showEpg() {
        overlayController.toggleOverlay();
    }

    @Override
    public void showChannelName(String title) {
        setToolbarTitle(title);
    }

    @Override
    public void showChannelLogo(String channelLogo) {
        // The string goes into the subtitle text view under the toolbar.
        subTitleView.setText(channelLogo);
    }

    @Override
    public void showChannel(ChannelItem channel) {
        // Fills the previous-channel arrow. A null channel hides the container, and no image is
        // loaded for it.
        prevChannelContainer.setVisibility(channel == null ? View.GONE : View.VISIBLE);
        if (channel != null) {
            imageLoader.loadChannel(channel, prevChannelImage);
        }
    }

    @Override
    public void showChannelDetails(ChannelItem channel) {
        // Same as showChannel, but for the next-channel arrow.
        nextChannelContainer.setVisibility(channel == null ? View.GONE : View.VISIBLE);
        if (channel != null) {
            imageLoader.loadChannel(channel, nextChannelImage);
        }
    }

    @Override
    public void onStart() {
        // Paired with onStop: the presenter call here and appHelper registration are undone there.
        super.onStart();
        BradburyLogger.logDebug(LOG_TAG, " onStart ");

        presenter.onPrevChannel();
        appHelper.register(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        BradburyLogger.logDebug(LOG_TAG, " OnResume ");
        // The surface is resumed with the activity. The scale switch is restored from preferences,
        // where a stored value of 1 means checked.
        presenter.onPrevClick();
        if (surfaceView != null) {
            surfaceView.onResume();
        }
        if (scaleSwitch != null) {
            scaleSwitch.setChecked(AppPreferences.getLiveScaleMode(this) == 1);
        }
        // Network changes reach onConnectionChanged only between this call and the removal in
        // onPause.
        NetworkMonitor.getInstance().addListener(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        BradburyLogger.logDebug(LOG_TAG, " OnPause ");
        // The GL surface is paused together with the activity.
        presenter.onSeekEnd();
        if (surfaceView != null) {
            surfaceView.onPause();
        }
        NetworkMonitor.getInstance().removeListener(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        BradburyLogger.logDebug(LOG_TAG, " OnStrop ");
        // Unregisters the receiver that onStart registered.
        presenter.onFullscreenToggle();
        appHelper.unregister(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        BradburyLogger.logDebug(LOG_TAG, " OnDestroy ");
        // Detaches the listeners added in onCreate and setupDrawer. drawerListener is nulled so
        // this removal runs only once.
        overlayController.removeSystemUiListener(this);
        presenter.onBackPress();
        if (surfaceView != null) {
            surfaceView = null;
        }
        if (drawerListener != null) {
            drawerLayout.removeDrawerListener(drawerListener);
            drawerListener = null;
        }
    }


    @Override
    public void onClick(View v) {
        // The two hint cases form the first-run flow. A tap on the common hint cross-fades to the
        // touch hint with auto-hide off. A tap on the touch hint fades it out and, when the fade
        // ends, makes the status bar transparent, re-arms auto-hide and re-enables gestures.
        switch (v.getId()) {
            case R.id.player_control_button:
                presenter.onCloseClick();
                break;
            case R.id.player_epg:
                MetricsTracker.sendEpgOpenEvent(LivePlayerActivity.this, getResources().getConfiguration().orientation);
                presenter.onPlay();
                break;
            case R.id.player_recommendation:
                presenter.onShowRecommendations();
                break;
            case R.id.player_settings:
                setDrawerOpen(true);
                break;
            case R.id.fl_prev_channel:
                selectPreviousChannel();
                break;
            case R.id.fl_next_channel:
                selectNextChannel();
                break;
            case R.id.rl_live_player_common_hint_container:
                setControlsVisible(false);
                AnimationUtils.crossFade(commonHintView, touchHintView);
                break;
            case R.id.rl_live_player_hint_touch_container:
                AnimationUtils.fadeOut(touchHintView, new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        setStatusBarTransparent(true);
                        setControlsVisible(true);
                        gesturesEnabled = true;
                    }
                });
                // Written at once rather than when the fade ends. From here on, processIntent
                // toggles the overlay instead of showing the hints.
                AppPreferences.markLivePlayerOpened(LivePlayerActivity.this);
                break;
            case R.id.tv_reference:
                MetricsTracker.sendSubtitlesOpenEvent(this);
                setDrawerOpen(false);
                // Closes the drawer and replays the hint flow from the start.
                resetPlayerUi();
                break;
            default:
                BradburyLogger.logWarning(LOG_TAG, " Unknown view with id: " + v.getId() + " missed click function");
        }
    }

    private void setDrawerOpen(boolean isDrawerOpen) {
        // Only the END drawer is ever opened or closed.
        if (isDrawerOpen) {
            drawerLayout.openDrawer(Gravity.END);
        } else {
            drawerLayout.closeDrawer(Gravity.END);
        }
    }

    @Override
    public void hideEpg() {
        // Marks player_control_button as selected; showEpgLoading clears the same state. A missing
        // view is ignored.
        View view = findViewById(R.id.player_control_button);
        if (view != null) {
            view.setSelected(true);
        }
    }

    @Override
    public void showEpgLoading() {
        View view = findViewById(R.id.player_control_button);
        if (view != null) {
            view.setSelected(false);
        }
    }

    @Override
    public void setChannelPlaying(boolean isPlaying) {
        // The flag is shown through the favourite icon.
        setFavoriteIcon(isPlaying);
    }

    @Override
    public void onAddFavVideo(boolean aBoolean) {
        // This is the favourite result from ApiInfoReceiver. The same flag goes to
        // presenter.setMuted and sets the favourite icon.
        presenter.setMuted(aBoolean);
        setFavoriteIcon(aBoolean);
    }

    @Override
    public void onChannelClicked(ChannelItem channel) {
        // Closes recommendations first, which restores gestures and auto-hide, and then starts the
        // picked channel.
        MetricsTracker.sendTransferTapLiveEvent(LivePlayerActivity.this);
        onCloseRecommendedContainer(null);
        presenter.setCredentials(channel.getId(), getApplicationInfo().nativeLibraryDir);
    }


    @Override
    public void showChannelService(ServiceItem channel) {
        // Gestures and auto-hide stay off while the suspend dialog shows. The dialog's tag is the
        // one finishIfSuspendActive checks.
        gesturesEnabled = false;
        setControlsVisible(false);
        showDialog(SuspendIndentFragment.newInstance(channel.getInputIndent()), getString(R.string.frag_tag_suspend_status));
    }

    @Override
    public void onDismissRequested() {
        //close fragment
        onBackPressed();
        // Back handling runs first; the activity then finishes whatever that handling did.
        gesturesEnabled = true;
        finish();
    }

    @Override
    public void onIndentUpdated(Indent indent, @Nullable Bundle extras) {
        // The extras argument is not read. The launch intent's extras are replayed, so the
        // original channel starts again and the first-open check re-runs.
        hideDialogs();
        gesturesEnabled = true;
        processIntent(getIntent().getExtras());
    }

    @Override
    public void showServiceDetails(ServiceItem channelItem) {
        gesturesEnabled = false;
        setControlsVisible(false);
        BuyFragment buyFragment = BuyFragment.newServiceInstance(channelItem);
        String tag = getString(R.string.frag_tag_buy);
        showDialog(buyFragment, tag, fragmentStack);
        if (isPhone()) {
            // Phones are held in portrait while the buy dialog is up. onPaymentIndent releases
            // this back to the user's orientation.
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    @Override
    public void setChannelSubtitles(boolean isSubtitles) {
        if (scaleSwitch != null) {
            scaleSwitch.setChecked(isSubtitles);
        }
    }

    public void scaleChange(View view) {
        if (scaleSwitch != null) {
            // Only the switch state and a metric change here. setChecked does not fire
            // scaleSwitchListener, so the presenter's live mode is left as it was.
            MetricsTracker.sendScaleChangeSettingsEvent(LivePlayerActivity.this);
            scaleSwitch.setChecked(!scaleSwitch.isChecked());
        }
    }

    @Override
    public void onCloseDialogTable(View tabletDialogView) {
        // A buy dialog ignores the close. Error and suspend dialogs finish the activity only while
        // the suspend-tagged dialog is active, and a no-connection dialog always finishes it.
        // Dialogs are then hidden unless isErrorDialogLocked holds.
        Fragment currentFragment = getCurrentDialogFragment();
        if (!(currentFragment instanceof BuyFragment)) {
            if (currentFragment instanceof ModalErrorFragment || currentFragment instanceof SuspendIndentFragment) {
                finishIfSuspendActive();
            } else if (isNoConnectionVisible()) {
                finish();
            }
            if (!isErrorDialogLocked()) {
                hideDialogs();
            }
        }
    }

    /**
     * Finishes only when a dialog with the suspend tag is active.
     */
    private void finishIfSuspendActive() {
        if (isDialogActiveByTag(getString(R.string.frag_tag_suspend_status))) {
            finish();
        }
    }

    @Override
    public void onOutsideTap(View tabletDialogView, MotionEvent event) {
        // Uses the same rules as onCloseDialogTable, applied to taps outside the dialog.
        Fragment currentFragment = getCurrentDialogFragment();
        if (!(currentFragment instanceof BuyFragment)) {
            if (currentFragment instanceof ModalErrorFragment || currentFragment instanceof SuspendIndentFragment) {
                finishIfSuspendActive();
            } else if (isNoConnectionVisible()) {
                finish();
            }
            if (!isErrorDialogLocked()) {
                hideDialogs();
            }
        }
    }

    private boolean isErrorDialogLocked() {
        // True only when the current dialog is a ModalErrorFragment whose shouldLockOrientation()
        // returns false. Such a dialog survives close and outside taps and blocks the scale
        // toggle.
        Fragment currentFragment = getCurrentDialogFragment();
        return currentFragment instanceof ModalErrorFragment && !((ModalErrorFragment) currentFragment).shouldLockOrientation();
    }

    private boolean isPlayerOverlayHidden() {
        // SwipeTouchListener uses this check, so drawer taps switch channels only when nothing
        // covers the player.
        Fragment currentFragment = getFragmentManager().findFragmentById(R.id.full_screen_container);
        // Returns true only when none of the recommended container, a visible full-screen
        // fragment, the open drawer or either hint view is showing. Any single one showing
        // makes it false.
        return recommendedContainer.getVisibility() != View.VISIBLE &&
                (currentFragment == null ||
                !currentFragment.isVisible()) &&
                !drawerLayout.isDrawerOpen(Gravity.END) &&
                commonHintView.getVisibility() != View.VISIBLE &&
                touchHintView.getVisibility() != View.VISIBLE;
    }

    @Override
    public void onScaleRatioChange(MotionEvent motionEvent) {
        // Touches that land on either arrow image are skipped, so an arrow tap does not also
        // toggle the scale. Unlike the setChecked paths, this one pushes the new checked state to
        // presenter.setLiveMode.
        if (scaleSwitch != null &&
                !ViewAnimatorUtils.isTouchInside(motionEvent, prevChannelImage) &&
                !ViewAnimatorUtils.isTouchInside(motionEvent, nextChannelImage) &&
                !isErrorDialogLocked()) {
            scaleSwitch.toggle();
            BradburyLogger.logDebug(LOG_TAG," onScaleRatioChange toggle");
            presenter.setLiveMode(scaleSwitch.isChecked());
            MetricsTracker.sendScaleChangeDoubleTapEvent(LivePlayerActivity.this);
        }
    }


    @Override
    public void onRetryAction() {
        // Retry in this screen finishes the activity rather than reloading.
        finish();
    }

    @Override
    public void onPrimaryAction() {
        // Reaching either button action here throws IllegalStateException.
        throw new IllegalStateException("this method not supported ");
    }

    @Override
    public void onSecondaryAction() {
        throw new IllegalStateException("this method not supported ");
    }


    @Override
    public void showMenu() {
        finish();
    }

    @Override
    public void onConfirmError() {
        // Dialogs are hidden before the payment URL from resources is opened.
        hideDialogs();
        ChannelNavigator.openUrl((Context) this, getString(R.string.payment_url));
    }

    @Override
    public void showChannelIndent(Indent indent) {
        // The dialog is built from the indent's alert title and id and is shown under the
        // alert-status tag.
        showDialog(AlertStatusFragment.newInstance(indent.getAlertStatusDialogTitle(), indent.getId()), getString(R.string.frag_tag_alert_status));
    }

    @Override
    public void onAlertStatusCancelled() {
        finish();
    }

    @Override
    public void onCancelError() {
        finish();
    }

    @Override
    public void onPurchaseCompleted() {
        finish();
    }

    @Override
    public void onPaymentIndent(Indent indent) {
        setControlsVisible(true);
        gesturesEnabled = true;
        fragmentStack.clear(getFragmentManager());
        hideDialogs();
        presenter.setCredentials(channelId, getApplicationInfo().nativeLibraryDir);
        if (isPhone()) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
        }
    }

    @Override
    public void onServiceConnected() {
        String analyticsInfo = getToolbarTitle() + " (LivePlayerActivity)";
        CrashReporter.getInstance(this).reportMessage(analyticsInfo, "onErrorBuy");
        showDialog(AuthConfirmFragment.createInfoType1(), getString(R.string.frag_tag_authorization_error));
    }

    @Override
    public void onServiceFailure(int statusCode, int errorCode, String errorMessage) {
        fragmentStack.clear(getFragmentManager());
        ResponseDialogHandler.handleErrorStatus(this, statusCode, errorCode,
                getToolbarTitle() + " (LivePlayerActivity)", "onErrorBuyService");
    }

    @Override
    public void onPaymentParams(String title, String message, int errorCode) {
        ResponseDialogHandler.showProcessingDialog(this, title, message, errorCode);
    }

    @Override
    public void onPaymentFailure(int statusCode, int errorCode, boolean isError) {
        fragmentStack.clear(getFragmentManager());
        String analyticInfo = getToolbarTitle() + " (LivePlayerActivity)";
        CrashReporter.getInstance(this).reportMessage(analyticInfo, "onErrorBuyPurchase");
        ResponseDialogHandler.handlePurchaseStatus(this, statusCode, errorCode, isError,
                analyticInfo, "onErrorBuyPurchase");
    }

    @Override
    public void onIndentConfirmed(Indent indent) {
        getFragmentManager().popBackStack();
        hideDialogs();
        presenter.setChannelPosition(indent.getId());
    }

    @Override
    public void onAlertCancelled() {
        finish();
    }

    @Override
    public void onConnectionChanged(ConnectionListener.ConnectionType connectionType) {
        presenter.onNetworkResult(connectionType);

    }

    /**
     * Sends the switch metric and calls presenter.onFavorite. It then makes sure the overlay is up
     * with auto-hide re-armed, so the controls do not stay pinned.
     */
    private void selectPreviousChannel() {
        MetricsTracker.sendChannelSwitchOverlayEvent(LivePlayerActivity.this);
        presenter.onFavorite();
        showOverlayIfHidden();
        setControlsVisible(true);
    }

    /**
     * Mirrors selectPreviousChannel but calls presenter.onRecord.
     */
    private void selectNextChannel() {
        MetricsTracker.sendChannelSwitchOverlayEvent(LivePlayerActivity.this);
        presenter.onRecord();
        showOverlayIfHidden();
        setControlsVisible(true);
    }

    private void showOverlayIfHidden() {
        // Shows the overlay only when it is hidden, so a visible overlay is left unchanged.
        if (!overlayController.isOverlayVisible()) {
            overlayController.showOverlay();
        }
    }

    @Override
    protected void applyLandscapeLayout(boolean isPhone) {
        bottomControl.useLandscapeLayout();
        touchHintView.useLandscapeHint();
        commonHintView.useLandscapeHint();
        setupVideoLayout(false);
        setupClickListeners();
        presenter.onChannelTap();
    }

    @Override
    protected void applyPortraitLayout(boolean isPhone) {
        if (!isPhone) {
            return;
        }

        bottomControl.usePortraitLayout();
        touchHintView.usePortraitHint();
        commonHintView.usePortraitHint();
        setupVideoLayout(true);
        setupClickListeners();
        presenter.onChannelTap();
    }

    @Override
    public void onAlertConfirmed(Indent indent) {
        getFragmentManager().popBackStack();
        hideDialogs();
        presenter.setChannelPosition(indent.getId());
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        applySidePadding(settingContainer);
        setControlsVisible(false);
    }

    @Override
    public void onRetryCommand(Command command, long typeCheck) {
        if (command instanceof CheckChannelCommand) {
            presenter.onChannelLongTap();
        } else if (command instanceof LivePlayerCommand) {
            presenter.setCredentialsRemember(
                    channelId,
                    getApplicationInfo().nativeLibraryDir,
                    true);
            hideDialogs();
            getFragmentManager().popBackStack();
        }
    }

    @Override
    public void onTryAgain() {
        if (isNoConnectionVisible()) {
            finish();
        } else {
            onBackPressed();
        }
    }

    private boolean isNoConnectionVisible() {
        return getCurrentDialogFragment() instanceof NoConnectionFragment;
    }

    @Nullable
    @Override
    protected String getAnalyticsScreenName() {
        // The screen name is the last one MetricsTracker recorded as visible, not a fixed name for
        // this activity.
        return MetricsTracker.getInstance().getLastVisibleScreen();
    }

    @Nullable
    @Override
    protected String getAnalyticsSection() {
        return Strings.emptyToNull(getToolbarTitle());
    }

    /**
     * The result carries the inherited resumedAtMillis and the player type "bbl". The callers set
     * it before finish or the default back action.
     */
    private void setOkResult() {
        BradburyLogger.logDebug(LOG_TAG, "makeOkResult called");
        Intent intent = new Intent();
        intent.putExtra("extraPlayerPlays", resumedAtMillis);
        intent.putExtra("extraPlayerType", "bbl");
        setResult(RESULT_OK, intent);
    }

    /**
     * Consumes only ACTION_DOWN by returning true. Every other action returns false and falls
     * through to the drawer's own handling. The down is consumed even when something covers the
     * player and nothing else happens.
     */
    private final class SwipeTouchListener implements View.OnTouchListener {
        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {
            int action = MotionEventCompat.getActionMasked(motionEvent);
            boolean result = false;

            switch (action) {
                case MotionEvent.ACTION_DOWN:
                    // When nothing covers the player, a down inside the next container switches
                    // forward and one inside the previous container switches back. A down anywhere
                    // else calls presenter.onStop. The next container is tested first.
                    if (isPlayerOverlayHidden()) {
                        if (ViewAnimatorUtils.isTouchInside(motionEvent, nextChannelContainer)) {
                            selectNextChannel();
                        } else if (ViewAnimatorUtils.isTouchInside(motionEvent, prevChannelContainer)) {
                            selectPreviousChannel();
                        } else {
                            presenter.onStop();
                            BradburyLogger.logError(LOG_TAG, "SwitchControlsTouch onFingerDown");
                        }
                    }
                    result = true;
                    break;
            }
            return result;
        }
    }

    /**
     * By the time onClick runs, the switch has already flipped, so isChecked() returns the new
     * value.
     */
    private final class ScaleSwitchClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            CompoundButton checkBox = (CompoundButton) view;
            switch (checkBox.getId()) {
                case R.id.switch_scale:
                    presenter.setLiveMode(checkBox.isChecked());
                    MetricsTracker.sendScaleChangeSettingsEvent(LivePlayerActivity.this);
                    break;
            }
        }
    }

    /**
     * While open, the drawer is unlocked so the user can swipe it shut, the overlay is pinned and
     * gestures are off. On close it relocks, re-arms auto-hide and re-enables gestures.
     */
    private final class DrawerStateListener extends DrawerLayout.SimpleDrawerListener {
        @Override
        public void onDrawerOpened(View view) {
            applySidePadding(settingContainer);
            drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED, Gravity.END);
            overlayController.showOverlayWithoutAutoHide();
            gesturesEnabled = false;
            MetricsTracker.sendSettingsOpenEvent(LivePlayerActivity.this);
        }

        @Override
        public void onDrawerClosed(View drawerView) {
            drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, Gravity.END);
            setControlsVisible(true);
            gesturesEnabled = true;
        }
    }
}
