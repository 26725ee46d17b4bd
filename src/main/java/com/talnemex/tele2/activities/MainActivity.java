package com.talnemex.tele2.activities;

import android.app.Fragment;
import android.app.FragmentManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.NavigationView;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.talnemex.tele2.BuildConfig;
import com.talnemex.tele2.R;
import com.talnemex.tele2.fragments.AboutAppFragment;
import com.talnemex.tele2.fragments.AppUpdateFragment;
import com.talnemex.tele2.fragments.AuthConfirmFragment;
import com.talnemex.tele2.fragments.AuthLogoutFragment;
import com.talnemex.tele2.fragments.CategoriesFragment;
import com.talnemex.tele2.fragments.EmailFragment;
import com.talnemex.tele2.fragments.EnableLoggingFragment;
import com.talnemex.tele2.fragments.FavoriteFragment;
import com.talnemex.tele2.fragments.FeedbackFragment;
import com.talnemex.tele2.fragments.GpuInfoFragment;
import com.talnemex.tele2.fragments.ModalErrorFragment;
import com.talnemex.tele2.fragments.ProfileFragment;
import com.talnemex.tele2.fragments.RateAppFragment;
import com.talnemex.tele2.fragments.Refreshable;
import com.talnemex.tele2.fragments.ServiceDetailFragment;
import com.talnemex.tele2.fragments.ServiceListFragment;
import com.talnemex.tele2.fragments.ServiceTurnOffFragment;
import com.talnemex.tele2.fragments.SplashFragment;
import com.talnemex.tele2.fragments.StartPagesFragment;
import com.talnemex.tele2.fragments.SuspendIndentFragment;
import com.talnemex.tele2.fragments.TimeZoneFragment;
import com.talnemex.tele2.menu.IntentView;
import com.talnemex.tele2.menu.MenuCallback;
import com.talnemex.tele2.menu.MenuItemView;
import com.talnemex.tele2.menu.NameView;
import com.talnemex.tele2.menu.ReloadView;
import com.talnemex.tele2.menu.ServiceItemListener;
import com.talnemex.tele2.menu.SettingsView;
import com.talnemex.tele2.models.app.AppMenuItem;
import com.talnemex.tele2.models.app.Indent;
import com.talnemex.tele2.models.app.LocalTimeZone;
import com.talnemex.tele2.models.app.ServiceItem;
import com.talnemex.tele2.models.app.VodItemInfo;
import com.talnemex.tele2.models.app.command.Command;
import com.talnemex.tele2.models.app.command.GetWelcomePageCommand;
import com.talnemex.tele2.models.app.command.OpenChannelCommand;
import com.talnemex.tele2.models.app.command.SendEmailCommand;
import com.talnemex.tele2.models.app.command.StarAppCommand;
import com.talnemex.tele2.models.bradbury.PageScreen;
import com.talnemex.tele2.presenter.DeepLinkPresenter;
import com.talnemex.tele2.presenter.MenuPresenter;
import com.talnemex.tele2.util.AppPreferences;
import com.talnemex.tele2.util.BradburyLogger;
import com.talnemex.tele2.util.ChannelNavigator;
import com.talnemex.tele2.util.ComponentProvider;
import com.talnemex.tele2.util.DeferredRunner;
import com.talnemex.tele2.util.FragmentRefresher;
import com.talnemex.tele2.util.MetricsTracker;
import com.talnemex.tele2.util.NetworkUtils2;
import com.talnemex.tele2.util.SnackbarUtils;
import com.talnemex.tele2.util.VodParamUtils;
import com.talnemex.tele2.util.crashlytics.CrashReporter;

import java.util.List;

/**
 * Launcher. Shows the splash while the start-up chain runs, then the welcome pages on a first
 * start, then the showcase screens chosen from the navigation drawer. The profile header opens the
 * profile and its settings screens over them. Auth dialogs come from AuthBaseActivity.
 */
public class MainActivity extends AuthBaseActivity implements MenuCallback,
        NavigationView.OnNavigationItemSelectedListener,
        SplashFragment.OnSplashListener,
        StartPagesFragment.OnContinueListener,
        CategoriesFragment.ScreenListener,
        ReloadView,
        NameView,
        IntentView.VodInfoListener,
        AppUpdateFragment.AppUpdateListener,
        SuspendIndentFragment.SuspendIndentListener,
        ProfileFragment.OnItemSelectedListener,
        ServiceItemListener,
        ServiceDetailFragment.OnServiceDisableListener,
        ServiceTurnOffFragment.OnServiceTurnOffListener,
        ModalErrorFragment.ErrorHandleListener,
        EmailFragment.EmailFragmentListener,
        TimeZoneFragment.TimeZoneListener,
        AboutAppFragment.AboutAppListener,
        GpuInfoFragment.GpuInfoListener,
        SettingsView {

    private static final String logTag = BradburyLogger.makeLogTag(MainActivity.class);

    /**
     * Delay between the end of the splash and the welcome pages being added under it.
     */
    private static final long WELCOME_PAGE_DELAY_MS = 300L;

    private static final String ACTION_RESULT_MIN_APP_VERSION = "com.talnemex.tele2.services.ACTION_RESULT_MIN_APP_VERSION";
    private static final String ACTION_UPGRADE_REQUIRED = "com.talnemex.tele2.services.ACTION_UPGRADE_REQUIRED";
    private static final String ACTION_RESULT_USER_INFO = "com.talnemex.tele2.services.ACTION_RESULT_USER_INFO";
    private static final String ACTION_CLEAR_USER_INFO = "com.talnemex.tele2.services.ACTION_CLEAR_USER_INFO";
    private static final String ACTION_TRY_AGAIN_GET_PAGES = "com.talnemex.tele2.fragments.ACTION_TRY_AGAIN_GET_PAGES";

    private DrawerLayout drawerLayout;
    private ActionBarDrawerToggle drawerToggle;
    private NavigationView navigationView;
    private TextView profileCaption;
    private View menuProgress;

    private MenuItemView menuPresenter;
    private IntentView.IntentListener deepLinkPresenter;

    private MainReceiver mainReceiver;
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Runs the "no screens left" check after a back press, but only while the activity is resumed.
     */
    private final DeferredRunner deferredRunner = new DeferredRunner();

    /**
     * Set once the splash and the welcome pages are done and the menu has been started.
     */
    private boolean mainScreenShown;
    /**
     * Screen id shown in the main container, so a repeated openUrl does not reload it.
     */
    private String currentScreenId;
    /**
     * Drawer item whose click is being handled by the presenter.
     */
    private MenuItem clickedMenuItem;
    /**
     * Last drawer item that opened a screen in this activity; it is selected again after an item
     * that opens another activity.
     */
    private MenuItem lastScreenMenuItem;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        setupToolbar();
        setupDrawer();
        setOutsideClickListener();

        menuPresenter = new MenuPresenter(this, ComponentProvider.createAppComponent(this),
                ComponentProvider.createContextComponent(this), this);
        deepLinkPresenter = new DeepLinkPresenter(this, VodParamUtils.getDefaultAppVersion(this));

        // Registered before the splash starts, so the version broadcast of the start-up chain is
        // not missed.
        registerReceivers();

        if (savedInstanceState == null) {
            replaceFragment(R.id.splash_container, SplashFragment.newInstance(), null);
        } else if (getFragmentManager().findFragmentById(R.id.main_container) != null) {
            // The restored screen is shown again; a deep link was already handled before.
            showMainScreen(false);
        }
    }

    private void setupDrawer() {
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar,
                R.string.main_menu_open, R.string.main_menu_close) {
            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
                MetricsTracker.sendMenuOpenEvent(MainActivity.this);
            }
        };
        drawerLayout.addDrawerListener(drawerToggle);
        drawerToggle.syncState();
        // The drawer stays closed until the showcase is shown.
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);

        navigationView = (NavigationView) findViewById(R.id.navigation_view);
        navigationView.setNavigationItemSelectedListener(this);
        findViewById(R.id.menu_caption).setOnClickListener(MainActivityMenuCaptionClickListener.create(this));
        findViewById(R.id.menu_profile).setOnClickListener(MainActivityProfileClickListener.create(this));
        profileCaption = (TextView) findViewById(R.id.tv_menu_profile);
        menuProgress = findViewById(R.id.pb_menu_loading);
    }

    private void registerReceivers() {
        mainReceiver = new MainReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(ACTION_RESULT_MIN_APP_VERSION);
        filter.addAction(ACTION_UPGRADE_REQUIRED);
        filter.addAction(ACTION_RESULT_USER_INFO);
        filter.addAction(ACTION_CLEAR_USER_INFO);
        LocalBroadcastManager.getInstance(this).registerReceiver(mainReceiver, filter);
    }

    private void unregisterReceivers() {
        if (mainReceiver != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(mainReceiver);
            mainReceiver = null;
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        // Before the showcase the link waits; showMainScreen reads getIntent() then.
        if (mainScreenShown) {
            deepLinkPresenter.onIntent(intent);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        deferredRunner.onReady();
    }

    @Override
    protected void onPause() {
        deferredRunner.onNotReady();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        unregisterReceivers();
        handler.removeCallbacksAndMessages(null);
        menuPresenter.onSeekEnd();
        deepLinkPresenter.onSeekEnd();
        super.onDestroy();
    }

    // ***********************************************************************************
    // Start-up: splash and welcome pages
    // ***********************************************************************************

    @Override
    public void onSplashFinished() {
        if (AppPreferences.isWelcomeScreen(this)) {
            handler.postDelayed(MainActivityDelayedTask.create(this), WELCOME_PAGE_DELAY_MS);
        } else {
            removeSplash();
            showMainScreen(true);
        }
    }

    @Override
    public void onSplashError(Throwable error) {
        if (NetworkUtils2.isNetworkError(error) || !NetworkUtils2.isNetworkAvailable(this)) {
            showNoConnectionDialog(new StarAppCommand("MainActivity#onSplashError"));
        } else {
            // The start can go on without the version answer; the error is only reported.
            CrashReporter.getInstance(this).reportException(error, "MainActivity", "onSplashError");
            onSplashFinished();
        }
    }

    /**
     * Adds the welcome pages under the splash; the splash goes once the pages are loaded.
     */
    void showWelcomePage() {
        if (isFinishing()) {
            return;
        }
        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.start_pages_container, StartPagesFragment.newInstance())
                .commitAllowingStateLoss();
    }

    @Override
    public void onPagesLoaded() {
        removeSplash();
    }

    @Override
    public void onError(Throwable error) {
        if (NetworkUtils2.isNetworkError(error) || !NetworkUtils2.isNetworkAvailable(this)) {
            removeSplash();
            showNoConnectionDialog(new GetWelcomePageCommand("MainActivity#onPagesError"));
        } else {
            // Without pages there is no tour to show, so the start goes on to the showcase.
            CrashReporter.getInstance(this).reportException(error, "MainActivity", "onPagesError");
            onPagesFinished();
        }
    }

    @Override
    public void onPagesFinished() {
        AppPreferences.markWelcomeScreenSeen(this);
        android.support.v4.app.Fragment pages = getSupportFragmentManager().findFragmentById(R.id.start_pages_container);
        if (pages != null) {
            getSupportFragmentManager().beginTransaction().remove(pages).commitAllowingStateLoss();
        }
        removeSplash();
        showMainScreen(true);
    }

    private void removeSplash() {
        Fragment splash = getFragmentManager().findFragmentById(R.id.splash_container);
        if (splash != null) {
            removeFragment(splash);
        }
    }

    private void showMainScreen(boolean handleDeepLink) {
        if (mainScreenShown) {
            return;
        }
        mainScreenShown = true;
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
        showMessage(AppPreferences.getMsisdn(this));
        showProgress();
        menuPresenter.onStart();
        if (handleDeepLink) {
            deepLinkPresenter.onIntent(getIntent());
        }
    }

    /**
     * Finishes the activity when neither a start-up screen, a showcase screen nor a dialog is left.
     */
    void finishIfNoScreens() {
        FragmentManager fragmentManager = getFragmentManager();
        if (fragmentManager.getBackStackEntryCount() == 0
                && fragmentManager.findFragmentById(R.id.main_container) == null
                && fragmentManager.findFragmentById(R.id.splash_container) == null
                && getSupportFragmentManager().findFragmentById(R.id.start_pages_container) == null) {
            finish();
        }
    }

    // ***********************************************************************************
    // Navigation drawer
    // ***********************************************************************************

    void onMenuCaptionClick(View view) {
        MetricsTracker.sendLogoTapEvent(this);
        drawerLayout.closeDrawer(GravityCompat.START);
        // Opens the first menu item again, the main showcase.
        menuPresenter.onViewAttached(view);
    }

    void onNavigationItemProfile(View view) {
        MetricsTracker.sendSettingsOpenEvent(this);
        drawerLayout.closeDrawer(GravityCompat.START);
        if (!AppPreferences.hasMsisdn(this)) {
            startAuthorization();
        } else {
            showFragment(ProfileFragment.onDone(), getString(R.string.frag_tag_profile));
        }
    }

    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        drawerLayout.closeDrawer(GravityCompat.START);
        return selectMenuItem(item, true);
    }

    private boolean selectMenuItem(MenuItem item, boolean tracked) {
        clickedMenuItem = item;
        return menuPresenter.onMenuItemClick(item, tracked);
    }

    @Override
    public void showProgress() {
        menuProgress.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideProgress() {
        menuProgress.setVisibility(View.GONE);
    }

    @Override
    public void onMenuItemClick(MenuItem menuItem) {
        selectMenuItem(menuItem, false);
    }

    @Override
    public void showMenuItems(List<AppMenuItem> appMenuItems) {
        hideProgress();
        Menu menu = navigationView.getMenu();
        menu.clear();
        // Item ids follow the list order, so an item keeps its id when the menu is loaded again.
        for (int i = 0; i < appMenuItems.size(); i++) {
            AppMenuItem appMenuItem = appMenuItems.get(i);
            MenuItem menuItem = menu.add(R.id.menu_group_screens, i + 1, i, appMenuItem.getTitle());
            menuItem.setCheckable(true);
            menuPresenter.bindMenuItem(menuItem, appMenuItem);
        }
        menu.setGroupCheckable(R.id.menu_group_screens, true, true);
        if (lastScreenMenuItem != null) {
            // The shown screen's item in the new menu, which keeps its id.
            lastScreenMenuItem = menu.findItem(lastScreenMenuItem.getItemId());
        }
    }

    @Override
    public void onMenuItemSelected(AppMenuItem item) {
        // The channel list lives in its own activity; the drawer then marks the screen shown here.
        startActivity(CatalogActivity.liveIntent(item.getTitle(), this));
        final MenuItem screenItem = lastScreenMenuItem;
        if (screenItem != null) {
            // Posted, so the presenter has marked this item as open before the screen item is
            // selected again.
            handler.post(() -> selectMenuItem(screenItem, false));
        }
    }

    @Override
    public void openMenuItem(AppMenuItem appMenuItem) {
        lastScreenMenuItem = clickedMenuItem;
        if (getFragmentManager().findFragmentById(R.id.main_container) instanceof FavoriteFragment) {
            return;
        }
        currentScreenId = null;
        replaceFragment(R.id.main_container, FavoriteFragment.newInstance(), null);
    }

    @Override
    public void openUrl(String blockUrl) {
        lastScreenMenuItem = clickedMenuItem;
        if (TextUtils.equals(blockUrl, currentScreenId)
                && getFragmentManager().findFragmentById(R.id.main_container) != null) {
            return;
        }
        currentScreenId = blockUrl;
        replaceFragment(R.id.main_container, CategoriesFragment.newInstance(blockUrl), null);
    }

    @Override
    public void showError(Throwable throwable) {
        hideProgress();
        if (NetworkUtils2.isNetworkError(throwable)) {
            showNoConnectionDialog(new StarAppCommand("MainActivity#showMenuError"));
        } else {
            CrashReporter.getInstance(this).reportException(throwable, "MainActivity", "showMenuError");
        }
    }

    /**
     * Fills the profile header: the phone number, or the sign-in caption without one.
     */
    @Override
    public void showMessage(String msisdn) {
        profileCaption.setText(TextUtils.isEmpty(msisdn) ? getString(R.string.main_menu_sign_in) : msisdn);
    }

    // ***********************************************************************************
    // Showcase screens
    // ***********************************************************************************

    @Override
    public void onScreenLoaded(PageScreen screen) {
        setToolbarTitle(screen.getTitle());
    }

    @Override
    public void onScreenIndent(String identifier, Indent indent) {
        Bundle args = new Bundle();
        // onIndentUpdated reads this key to open the channel again.
        args.putString("channel_id", identifier);
        showDialog(SuspendIndentFragment.newInstance(indent, args), getString(R.string.frag_tag_suspend_status));
    }

    @Override
    public void onScreenError(String identifier, Throwable throwable) {
        if (NetworkUtils2.isNetworkError(throwable)) {
            showNoConnectionDialog(new OpenChannelCommand(identifier, "MainActivity#onScreenError"));
        } else {
            CrashReporter.getInstance(this).reportException(throwable, "MainActivity", "onScreenError (channelId: " + identifier + ")");
            showDialog(AuthConfirmFragment.createInfoType1(), getString(R.string.frag_tag_authorization_error));
        }
    }

    /**
     * A channel tapped without a stored msisdn: the user signs in first.
     */
    @Override
    public void onOptionSelected(String option) {
        startAuthorization();
    }

    @Override
    public void onSectionSelected(String section) {
        openChannel(section);
    }

    /**
     * The showcase screen could not be loaded; the no-connection dialog offers to load it again.
     * Authorization is started with startAuthorization instead.
     */
    @Override
    public void onError() {
        showNoConnectionDialog(new StarAppCommand("MainActivity#onScreenEmpty"));
    }

    private void startAuthorization() {
        super.onError();
    }

    private void openChannel(String channelId) {
        if (NetworkUtils2.isNetworkAvailable(this)) {
            ChannelNavigator.openChannel(this, channelId);
        } else {
            showNoConnectionDialog(new OpenChannelCommand(channelId, "MainActivity#openChannel"));
        }
    }

    @Override
    public void onLoadingFinished() {
        showNoConnectionDialog(new StarAppCommand("MainActivity#network_error"));
    }

    @Override
    public void setName(String name) {
        setToolbarTitle(name);
    }

    @Override
    public void showVodInfoListing(VodItemInfo item) {
        startActivity(VideoDetailActivity.createIntent(this, item));
    }

    @Override
    public void onDismissRequested() {
        hideDialogs();
    }

    @Override
    public void onIndentUpdated(Indent indent, @Nullable Bundle args) {
        hideDialogs();
        if (args != null) {
            openChannel(args.getString("channel_id"));
        }
    }

    // ***********************************************************************************
    // Profile and settings
    // ***********************************************************************************

    @Override
    public void onItemSelected(ProfileFragment.ProfileAction action) {
        switch (action) {
            case SERVICES:
                showFragment(ServiceListFragment.onDone(), getString(R.string.frag_tag_services));
                break;
            case EMAIL:
                showFragment(EmailFragment.newInstance(), getString(R.string.frag_tag_email));
                break;
            case TIME_ZONE:
                showFragment(TimeZoneFragment.onDone(), getString(R.string.frag_tag_time_zone));
                break;
            case ABOUT:
                showFragment(AboutAppFragment.onDone(), getString(R.string.frag_tag_about_app));
                break;
            case LOG_OUT:
                showDialog(AuthLogoutFragment.newInstance(), getString(R.string.frag_tag_logout));
                break;
        }
    }

    @Override
    public void onServiceClick(ServiceItem service) {
        // In place of the list, which loads its services again when it comes back.
        replaceFragment(isPhone() ? R.id.full_screen_container : R.id.dialog_container,
                ServiceDetailFragment.showService(service.getId()), getString(R.string.frag_tag_service_detail));
    }

    @Override
    public void onServiceDisable(ServiceItem item) {
        showDialog(ServiceTurnOffFragment.newInstance(item.getId(), item.getTitle(), item.getPrice()),
                getString(R.string.frag_tag_service_turn_off));
    }

    /**
     * The confirmation closes, and the service's detail turns the service off.
     */
    @Override
    public void onConfirm(String serviceName, int serviceId) {
        onCancel();
        Fragment detail = getFragmentManager().findFragmentByTag(getString(R.string.frag_tag_service_detail));
        if (detail instanceof ServiceDetailFragment) {
            ((ServiceDetailFragment) detail).selectService(serviceId);
        }
    }

    @Override
    public void onCancel() {
        hideDialogs();
        getFragmentManager().popBackStack();
    }

    @Override
    public void onServicePurchase(int amount, int replenish, String serviceName) {
        showDialog(ModalErrorFragment.createPurchasePriceError(replenish), getString(R.string.frag_tag_purchase_error));
    }

    @Override
    public void onConfirmError() {
        onCancel();
        onRechargeRequested();
    }

    @Override
    public void onCancelError() {
        onBackPressed();
    }

    @Override
    public void onRechargeRequested() {
        ChannelNavigator.openUrl(this, getString(R.string.payment_url));
    }

    @Override
    public void executeCommand(Command command) {
        showNoConnectionDialog(command);
    }

    @Override
    public void onEmailSaveDetails() {
        SnackbarUtils.showMessage(findViewById(R.id.full_screen_container), getString(R.string.feedback_invalid_email_error));
    }

    @Override
    public void onEmailSaved() {
        onBackPressed();
    }

    @Override
    public void onEmailSaveFailed() {
        SnackbarUtils.showGeneralError(findViewById(R.id.full_screen_container));
    }

    /**
     * The channel lists and guides follow the chosen zone through the time-zone broadcast.
     */
    @Override
    public void onTimeZoneSelected(LocalTimeZone timeZone) {
        AppPreferences.setTimeZone(this, timeZone);
        LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("com.talnemex.tele2.util.ACTION_TIME_ZONE_CHANGED"));
        onBackPressed();
    }

    @Override
    public void onRateClick() {
        showDialog(RateAppFragment.showOption(), getString(R.string.frag_tag_rate_app));
    }

    /**
     * From the about screen, or from a low rating, whose dialog has already gone back.
     */
    @Override
    public void onFeedbackClick() {
        showFragment(FeedbackFragment.newInstance(), getString(R.string.frag_tag_feedback));
    }

    /**
     * A high rating: the rate-app metric is sent before leaving for the store.
     */
    @Override
    public void onSettingsRetry() {
        onCancel();
        MetricsTracker.sendRateAppEvent(this);
        ChannelNavigator.openStore(this);
    }

    /**
     * The renderer name is read first; the logging screen then takes the place of its screen.
     */
    @Override
    public void onLoggingClick() {
        showFragment(GpuInfoFragment.newInstance(), getString(R.string.frag_tag_gpu_info));
    }

    @Override
    public void onGpuInfoReady() {
        getFragmentManager().popBackStack();
        showFragment(EnableLoggingFragment.newInstance(), getString(R.string.frag_tag_enable_logging));
    }

    // ***********************************************************************************
    // Updates, user state and retries
    // ***********************************************************************************

    private void onMinAppVersion(String minAppVersionRaw, String currentAppVersion) {
        int versionCode = getVersionCode();
        if (!TextUtils.isEmpty(minAppVersionRaw) && TextUtils.isDigitsOnly(minAppVersionRaw)
                && minAppVersionRaw.length() < 10 && versionCode < Integer.parseInt(minAppVersionRaw)) {
            showAppUpdate(true, true);
        } else if (compareVersionNames(currentAppVersion, BuildConfig.VERSION_NAME) > 0
                && AppPreferences.getHintUpdateMarker(this) == -1) {
            // A newer version that is not required is offered once.
            AppPreferences.markHintUpdateShown(this);
            showAppUpdate(false, false);
        }
    }

    private void showAppUpdate(boolean forceUpdate, boolean criticalUpdate) {
        String tag = getString(R.string.frag_tag_update_app);
        if (getFragmentManager().findFragmentByTag(tag) == null) {
            showDialog(AppUpdateFragment.newInstance(forceUpdate, criticalUpdate), tag);
        }
    }

    @Override
    public void onUpdateSkipped() {
        hideDialogs();
        getFragmentManager().popBackStack();
    }

    private int getVersionCode() {
        try {
            return getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }

    /**
     * Compares dotted versions part by part as numbers: "5.13" is newer than "5.12.8". A missing
     * or non-numeric part counts as 0.
     */
    private static int compareVersionNames(@Nullable String left, @Nullable String right) {
        if (TextUtils.isEmpty(left) || TextUtils.isEmpty(right)) {
            return 0;
        }
        String[] leftParts = left.split("\\.");
        String[] rightParts = right.split("\\.");
        for (int i = 0; i < Math.max(leftParts.length, rightParts.length); i++) {
            int result = Integer.compare(versionPart(leftParts, i), versionPart(rightParts, i));
            if (result != 0) {
                return result;
            }
        }
        return 0;
    }

    private static int versionPart(String[] parts, int index) {
        if (index < parts.length && !parts[index].isEmpty() && parts[index].length() < 10
                && TextUtils.isDigitsOnly(parts[index])) {
            return Integer.parseInt(parts[index]);
        }
        return 0;
    }

    /**
     * The user signed in or out, or the stored user info changed.
     */
    private void onUserChanged() {
        showMessage(AppPreferences.getMsisdn(this));
        menuPresenter.showMenu();
    }

    @Override
    public void onRefresh() {
        super.onRefresh();
        if (mainScreenShown) {
            onUserChanged();
            Fragment fragment = getFragmentManager().findFragmentById(R.id.main_container);
            if (fragment instanceof Refreshable) {
                ((Refreshable) fragment).refresh();
            }
        }
    }

    @Override
    public void onRetryCommand(Command command, long requestId) {
        super.onRetryCommand(command, requestId);
        if (command instanceof StarAppCommand) {
            if (NetworkUtils2.isNetworkAvailable(this)) {
                hideNoConnectionDialog();
                retryStart();
            } else {
                showNoConnectionDialog(new StarAppCommand(command.getInitialScreen()));
            }
        } else if (command instanceof GetWelcomePageCommand) {
            if (NetworkUtils2.isNetworkAvailable(this)) {
                hideNoConnectionDialog();
                LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent(ACTION_TRY_AGAIN_GET_PAGES));
            } else {
                showNoConnectionDialog(new GetWelcomePageCommand(command.getInitialScreen()));
            }
        } else if (command instanceof SendEmailCommand) {
            if (NetworkUtils2.isConnected(this)) {
                hideNoConnectionDialog();
                Fragment email = getFragmentManager().findFragmentByTag(getString(R.string.frag_tag_email));
                if (email instanceof EmailFragment) {
                    ((EmailFragment) email).submitEmailIfAdded();
                }
            } else {
                showNoConnectionDialog(command);
            }
        } else if (command instanceof OpenChannelCommand) {
            String channelId = ((OpenChannelCommand) command).getChannelId();
            if (NetworkUtils2.isNetworkAvailable(this)) {
                hideNoConnectionDialog();
                ChannelNavigator.openChannel(this, channelId);
            } else {
                showNoConnectionDialog(new OpenChannelCommand(channelId, command.getInitialScreen()));
            }
        }
    }

    /**
     * Loads again what failed: the start-up chain while the splash is shown, otherwise the menu
     * and the shown screen.
     */
    private void retryStart() {
        Fragment splash = getFragmentManager().findFragmentById(R.id.splash_container);
        if (splash instanceof SplashFragment) {
            ((SplashFragment) splash).startLoading();
        } else if (mainScreenShown) {
            menuPresenter.showMenu();
            Fragment fragment = getFragmentManager().findFragmentById(R.id.main_container);
            if (fragment instanceof CategoriesFragment && ((CategoriesFragment) fragment).getCurrentScreen() == null) {
                // A screen that never loaded is created again.
                replaceFragment(R.id.main_container, CategoriesFragment.newInstance(currentScreenId), null);
            } else {
                FragmentRefresher.refreshFragment(fragment);
            }
        }
    }

    @Override
    public void onTryAgain() {
        hideNoConnectionDialog();
    }

    @Override
    public void onRetryAction() {
        onBackPressed();
    }

    // ***********************************************************************************
    // Back
    // ***********************************************************************************

    @Override
    public void onBackPressed() {
        if (onRendererReady()) {
            return;
        }
        if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.closeDrawer(GravityCompat.START);
            return;
        }
        Fragment dialog = getCurrentDialogFragment();
        if (dialog instanceof AppUpdateFragment && ((AppUpdateFragment) dialog).isForceUpdate()) {
            // A forced update cannot be skipped: back leaves the app.
            finish();
            return;
        }
        FragmentManager fragmentManager = getFragmentManager();
        if (isInfoDialogVisible() || isDialogVisible() || fragmentManager.getBackStackEntryCount() > 0) {
            FragmentRefresher.refreshFragment(dialog);
            hideDialogs();
            fragmentManager.popBackStack();
            deferredRunner.runOrQueue(MainActivityDeferredTask.create(this));
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onOutsideTap(View view, MotionEvent event) {
        onBackPressed();
    }

    private final class MainReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent != null ? intent.getAction() : null;
            if (ACTION_RESULT_MIN_APP_VERSION.equals(action)) {
                onMinAppVersion(intent.getStringExtra("extraMinAppVersionRaw"),
                        intent.getStringExtra("extraCurrentAppVersion"));
            } else if (ACTION_UPGRADE_REQUIRED.equals(action)) {
                showAppUpdate(false, true);
            } else if (ACTION_RESULT_USER_INFO.equals(action) || ACTION_CLEAR_USER_INFO.equals(action)) {
                if (ACTION_CLEAR_USER_INFO.equals(action)) {
                    // Signed out: the profile and the screens opened from it close.
                    getFragmentManager().popBackStack(getString(R.string.frag_tag_profile), FragmentManager.POP_BACK_STACK_INCLUSIVE);
                }
                if (mainScreenShown) {
                    onUserChanged();
                }
            } else {
                BradburyLogger.logWarning(logTag, " Unknown action: " + action);
            }
        }
    }
}
