/*
 * Detail screen for one film or series. The item is held in vodItemInfo, read at start from the
 * extra that createIntent writes. The detail fragment fills R.id.main_body_container, and
 * purchase, status, rating, feedback and auth dialogs are shown on top of it. fragmentNavigator
 * records the purchase dialogs and backStackManager records the detail fragments. Callbacks from
 * fragments and services come back here and become dialogs, player launches or updates to the
 * detail fragment, and many of them close the top layer by calling onBackPressed. Favourite state
 * lives in needsRefresh and pendingRefresh. Network failures are wrapped in commands that
 * onRetryCommand replays.
 */
package com.talnemex.tele2.activities;

import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.google.common.base.Strings;
import com.talnemex.tele2.R;
import com.talnemex.tele2.fragments.AlertStatusFragment;
import com.talnemex.tele2.fragments.AlertStatusWithButtonFragment;
import com.talnemex.tele2.fragments.AuthConfirmFragment;
import com.talnemex.tele2.fragments.BuyFragment;
import com.talnemex.tele2.fragments.FeedbackFragment;
import com.talnemex.tele2.fragments.FilmDetailFragment;
import com.talnemex.tele2.fragments.ModalErrorFragment;
import com.talnemex.tele2.fragments.NoConnectionFragment;
import com.talnemex.tele2.fragments.PurchaseVariantFragment;
import com.talnemex.tele2.fragments.RateAppFragment;
import com.talnemex.tele2.fragments.SerialDetailFragment;
import com.talnemex.tele2.fragments.SuspendIndentFragment;
import com.talnemex.tele2.fragments.VodDetailFragment;
import com.talnemex.tele2.menu.MenuView;
import com.talnemex.tele2.menu.PaymentView;
import com.talnemex.tele2.menu.ProfileView;
import com.talnemex.tele2.menu.ReloadView;
import com.talnemex.tele2.menu.SettingsView;
import com.talnemex.tele2.menu.VodItemView;
import com.talnemex.tele2.models.app.Indent;
import com.talnemex.tele2.models.app.ServiceItem;
import com.talnemex.tele2.models.app.VodItem;
import com.talnemex.tele2.models.app.VodItemInfo;
import com.talnemex.tele2.models.app.command.BuyCommand;
import com.talnemex.tele2.models.app.command.Command;
import com.talnemex.tele2.models.app.command.DetailVideoCommand;
import com.talnemex.tele2.models.app.command.OpenIviPlayerCommand;
import com.talnemex.tele2.models.ivi.PaymentParameterIvi;
import com.talnemex.tele2.util.ApiInfoReceiver;
import com.talnemex.tele2.util.AppPreferences;
import com.talnemex.tele2.util.BradburyLogger;
import com.talnemex.tele2.util.ChannelNavigator;
import com.talnemex.tele2.util.FragmentRefresher;
import com.talnemex.tele2.util.FragmentStack;
import com.talnemex.tele2.util.FragmentTagListener;
import com.talnemex.tele2.util.loader.ImageLoader;
import com.talnemex.tele2.util.MetricsTracker;
import com.talnemex.tele2.util.NetworkUtils2;
import com.talnemex.tele2.util.PurchaseHelper;
import com.talnemex.tele2.util.ResponseDialogHandler;
import com.talnemex.tele2.util.ServiceLauncher;
import com.talnemex.tele2.util.VodParamUtils;
import com.talnemex.tele2.util.ViewAnimatorUtils;
import com.talnemex.tele2.util.crashlytics.CrashReporter;
import com.talnemex.tele2.util.loader.GlideImageLoader;

import java.util.ArrayList;
import java.util.List;

public class VideoDetailActivity extends AuthBaseActivity implements ProfileView, SettingsView, MenuView,
        VodItemView, ReloadView, PaymentView, ModalErrorFragment.ErrorHandleListener,
        ModalErrorFragment.ReconnectListener, NoConnectionFragment.NoConnectionListener,
        PurchaseVariantFragment.OnPurchaseSelectedListener,
        SuspendIndentFragment.SuspendIndentListener, AlertStatusFragment.AlertStatusListener,
        AlertStatusWithButtonFragment.AlertStatusWithButtonListener, BuyFragment.BuyActions,
        ApiInfoReceiver.FavoriteVideoListener {

    private final static String TAG = BradburyLogger.makeLogTag(VideoDetailActivity.class);

    /**
     * Registered in onStart and unregistered in onStop, so it only delivers while the activity is
     * started.
     */
    private ApiInfoReceiver connectivityMonitor;
    /**
     * Created in onCreate and used only for the poster background in onVodBound.
     */
    private ImageLoader posterLoader;

    /**
     * Records the tags of the purchase dialogs: variant list, buy, rent, service and the auth
     * error shown during a purchase. This lets popAll close them together when a purchase ends or
     * fails.
     */
    private PurchaseHelper fragmentNavigator = new PurchaseHelper();
    /**
     * Records the detail fragment tags added by showDetailsFragment. hideLoading pops from it.
     */
    private FragmentTagListener backStackManager = new FragmentStack();

    /**
     * The current item. It is replaced in onVideoSelected and openServiceRange, so later callbacks
     * such as onPaymentIndent see the latest content, episode and season.
     */
    private VodItemInfo vodItemInfo;
    /**
     * The last favourite state reported through setLoadingVisible or onAddFavVideo.
     * showVodNullable toggles against it.
     */
    private boolean needsRefresh;
    /**
     * Set by setRefreshing just before the auth flow starts. onRefresh applies it once to the detail
     * fragment, and onBackPressed drops it when auth dialogs are backed out of.
     */
    private boolean pendingRefresh;

    // ************************************************************************
    // Activity lifecycle
    // ************************************************************************

    public static Intent createIntent(@NonNull Context context, @NonNull VodItemInfo vodItemInfo) {
        // Both arguments are checked up front because onCreate reads the item back at once and
        // builds the screen from it.
        com.google.common.base.Preconditions.checkNotNull(context, " context == null");
        com.google.common.base.Preconditions.checkNotNull(vodItemInfo, " Video Info must be not null, because it need so play content. ");
        Intent intent = new Intent(context, VideoDetailActivity.class);
        Bundle bundle = new Bundle();
        // The key must match the one onCreate reads with getParcelableExtra.
        bundle.putParcelable("extraHolderInfo", vodItemInfo);
        intent.putExtras(bundle);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail_film);
        vodItemInfo = (VodItemInfo) getIntent().getParcelableExtra("extraHolderInfo");
        // Passed through VodParamUtils.validateVodItemInfo before showDetailsFragment and later
        // callbacks read its type and ids.
        vodItemInfo = VodParamUtils.validateVodItemInfo(vodItemInfo);

        // Create an image loader
        posterLoader = new GlideImageLoader(Glide.with(this));
        // The first detail fragment is chosen from the item's type, film or serial.
        showDetailsFragment(vodItemInfo);

        connectivityMonitor = new ApiInfoReceiver(this);
        setOutsideClickListener();
    }

    @Override
    protected void onStart() {
        super.onStart();
        connectivityMonitor.register(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        connectivityMonitor.unregister(this);
    }

    @Override
    public void hideLoading() {
        // With exactly one recorded detail entry, the full back-press path runs. With more, only
        // the last one is popped. With none, nothing happens.
        if (backStackManager.hasSingleEntry()) {
            onBackPressed();
        } else if (backStackManager.hasEntries()) {
            backStackManager.popLast(getFragmentManager());
        }
    }

    @Override
    public void showVodNullable(@Nullable VodItem vodItem) {
        // Without a stored number, the auth flow starts instead of sending a favourite request.
        if (!AppPreferences.hasMsisdn(this)) {
            onError();
        } else {
            // Example: a film sends "movie", and every other item, serial or not, sends
            // "tvseries".
            String type = vodItemInfo.isFilm() ? "movie" : "tvseries";
            // The icon is flipped to the opposite state before the request is sent. needsRefresh
            // itself changes only when setLoadingVisible or onAddFavVideo reports back.
            setFragmentFlag(!needsRefresh);

            // A false needsRefresh means the item is not a favourite yet, so a like is sent. True
            // sends an unlike. The tracking variants also pass the title when the item is known.
            if (!needsRefresh) {
                if (vodItem != null){
                    ServiceLauncher.likeVideoWithTracking(this, String.valueOf(vodItemInfo.contentId), type,
                            vodItemInfo.appVersion, vodItem.getTitle());
                } else {
                    ServiceLauncher.likeVideo(this, String.valueOf(vodItemInfo.contentId), type, vodItemInfo.appVersion);
                }
            } else {
                if (vodItem != null){
                    ServiceLauncher.unlikeVideoWithTracking(this, String.valueOf(vodItemInfo.contentId), type, vodItem.getTitle());
                } else {
                    ServiceLauncher.unlikeVideo(this, String.valueOf(vodItemInfo.contentId), type);
                }
            }
        }
    }

    /**
     * Changes the icon only when the body holds a VodDetailFragment; otherwise the call does
     * nothing.
     */
    protected void setFragmentFlag(boolean liked) {
        Fragment fragment = getFragmentManager().findFragmentById(R.id.main_body_container);
        if (fragment instanceof VodDetailFragment) {
            ((VodDetailFragment) fragment).setFavoriteIcon(liked);
        }
    }

    @Override
    public void onVideoSelected(long contentId, int type) {
        // Builds fresh info that keeps only appVersion from the current item, so the episode and
        // season set by openServiceRange are dropped. The long id is narrowed with an int cast.
        vodItemInfo = new VodItemInfo.Builder().appVersion(vodItemInfo.appVersion).type(type).contentId((int) contentId).build();
        showDetailsFragment(vodItemInfo);
    }

    @Override
    public void onRefresh() {
        // The base reset runs first. Then the pending favourite flag is handed to the detail
        // fragment and cleared, so it is applied at most once. If no detail fragment is present,
        // the flag stays set.
        super.onRefresh();
        Fragment fragment = getFragmentManager().findFragmentById(R.id.main_body_container);
        if (fragment instanceof VodDetailFragment) {
            ((VodDetailFragment) fragment).setFavoriteState(pendingRefresh);
            pendingRefresh = false;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 1000 is the request code for every player launch in openVodInfo. Only those
        // results can lead to the rate-app dialog.
        if (requestCode == 1000) {
            // ViewAnimatorUtils decides from the player's result data. A missing player type extra
            // becomes an empty string through nullToEmpty.
            if (ViewAnimatorUtils.shouldShowRateApp(this, data)) {
                showDialog(RateAppFragment.showOption(Strings.nullToEmpty(data.getStringExtra("extraPlayerType"))),
                        getString(R.string.frag_tag_rate_app));
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onFeedbackClick() {
        // The rating dialog is hidden and its back-stack entry popped before feedback opens, so
        // the two are not left stacked.
        hideDialogs();
        getFragmentManager().popBackStack();
        showFragment(FeedbackFragment.newInstance(), getString(R.string.frag_tag_feedback));
    }

    @Override
    public void onSettingsRetry() {
        // Closes the rating dialog the same way, logs the rate event, then opens the app page.
        hideDialogs();
        getFragmentManager().popBackStack();
        MetricsTracker.sendRateAppEvent(this);
        ChannelNavigator.openAppPage(this);
    }

    @Override
    public void openVodInfo(VodItemInfo vodItemInfo, int type) {
        // While offline, the request is wrapped in an OpenIviPlayerCommand, which onRetryCommand
        // replays with the same info and type.
        if (NetworkUtils2.isNetworkAvailable(this)) {
            hideNoConnectionDialog();
            // Type 0 opens the plain player, 1 the rent intent after a series-tap event, and 2 the
            // purchase intent. Any other value launches nothing.
            switch (type) {
                case 0:
                    startActivityForResult(IviPlayerActivity.newIntent(vodItemInfo, this), 1000);
                    break;
                case 1:
                    MetricsTracker.sendSeriesTapEvent(this);
                    startActivityForResult(IviPlayerActivity.newRentIntent(vodItemInfo, this), 1000);
                    break;
                case 2:
                    startActivityForResult(IviPlayerActivity.newPurchaseIntent(vodItemInfo, this), 1000);
                    break;
                default:
                    break;
            }
        } else {
            // getAnalyticsScreenName can return null, which gives "null
            // (VideoDetailActivity#onOpenPlayer)".
            String screenName = getAnalyticsScreenName() + " (VideoDetailActivity#onOpenPlayer)";
            showNoConnectionDialog(new OpenIviPlayerCommand(vodItemInfo, type, screenName));
        }
    }

    @Override
    public void setLoadingVisible(boolean hasPayment) {
        // Stores the reported favourite state and shows it on the icon, which settles the icon
        // flip made in showVodNullable.
        needsRefresh = hasPayment;
        setFragmentFlag(hasPayment);
    }

    private void showDetailsFragment(VodItemInfo vodItemInfo) {
        // tag stays null when the item is neither a film nor a serial. In that case no fragment is
        // shown and nothing is recorded.
        String tag = null;
        if (vodItemInfo.isFilm()) {
            // The tag from createTag is used for the replace and is recorded by addTag only after
            // it.
            tag = backStackManager.createTag(getString(R.string.frag_tag_detail_film));
            replaceFragmentWithAnimation(R.id.main_body_container, FilmDetailFragment.newInstance(vodItemInfo),
                    tag, R.animator.fade_in, 0);

        } else if (vodItemInfo.isSerial()) {
            tag = backStackManager.createTag(getString(R.string.frag_tag_detail_serial));
            replaceFragmentWithAnimation(R.id.main_body_container, SerialDetailFragment.newInstance(vodItemInfo),
                    tag, R.animator.fade_in, 0);

        } else {
            BradburyLogger.logWarning(TAG, "Couldn't determine mVideoType");
        }

        if (!TextUtils.isEmpty(tag)) {
            backStackManager.addTag(tag);
        }
    }

    @Override
    public void onAddFavVideo(boolean hasPayment) {
        // Has the same effect as setLoadingVisible: the state is stored and mirrored on the icon.
        needsRefresh = hasPayment;
        setFragmentFlag(hasPayment);
    }

    @Override
    public void onBackPressed() {
        FragmentManager fm = getFragmentManager();
        // Auth dialogs recorded by the base class are handled first. Each press pops one of them
        // and drops any pending favourite refresh.
        if (hasDialogBackStack()) {
            pendingRefresh = false;
            onRendererReady();
            fm.invalidateOptionsMenu();
        } else {
            // Otherwise an open dialog is refreshed, hidden and its entry popped. Failing that,
            // one back-stack entry is popped at once, and with one entry or fewer the inherited
            // back action runs.
            if (isInfoDialogVisible() || isDialogVisible()) {
                FragmentRefresher.refreshFragment(getCurrentDialogFragment());
                hideDialogs();
                fm.popBackStack();
            } else if (fm.getBackStackEntryCount() > 1) {
                fm.popBackStackImmediate();
            } else {
                super.onBackPressed();
            }

            // If the back stack is empty after these branches, the inherited back action runs as
            // well.
            if (fm.getBackStackEntryCount() == 0) {
                super.onBackPressed();
            }
        }
    }

    // ***********************************************************************************
    // Loaders
    // ***********************************************************************************

    @Override
    public void onVodBound(VodItem item) {
        ImageView ivImage = (ImageView) findViewById(R.id.iv_poster_background);
        // Runs only when the layout contains the poster background view.
        if (ivImage != null) {
            posterLoader.loadVodCropped(item, ivImage);
        }
    }

    @Override
    public void openVodPayment(VodItem item, List<PaymentParameterIvi> paymentParam) {
        // The payment list is copied into a new ArrayList before it reaches the fragment. The
        // variant dialog is recorded in fragmentNavigator.
        showFragment(PurchaseVariantFragment.newInstance(item, new ArrayList<>(paymentParam)), getString(R.string.frag_tag_purchase_variant), fragmentNavigator);
    }

    // ***********************************************************************************
    // PurchaseVariantFragment.OnPurchaseSelectedListener interface
    // ***********************************************************************************

    @Override
    public void onVariantSelected(PaymentParameterIvi param, String title, int type) {
        // One tag serves whichever buy dialog is shown. Purchase variants get a buy dialog and
        // rent variants a rent dialog. With neither, only a warning is logged, and startPurchase
        // runs in all three cases.
        String tag = fragmentNavigator.createTag(getString(R.string.frag_tag_buy));
        if (param.isPurchase()) {
            showDialog(BuyFragment.newBuyInstance(param, title, type), tag, fragmentNavigator);
        } else if (param.isRent()) {
            showDialog(BuyFragment.newRentInstance(param, title, type), tag, fragmentNavigator);
        } else {
            BradburyLogger.logWarning(TAG, " Unknown type payment");
        }
        fragmentNavigator.startPurchase();
    }

    @Override
    public void onConfirmError() {
        onBackPressed();
    }

    @Override
    public void onPaymentIndent(Indent indent) {
        // Opens the player for the current item, then pops every purchase dialog and hides the
        // rest.
        if (vodItemInfo.isFilm()) {
            startActivity(IviPlayerActivity.newIntent(vodItemInfo, this));
        } else if (vodItemInfo.isSerial()) {
            startActivity(IviPlayerActivity.newRentIntent(vodItemInfo, this));
        } else {
            BradburyLogger.logWarning(getClass().getSimpleName(), "Couldn't determine mVideoType");
        }
        fragmentNavigator.popAll(getFragmentManager());
        hideDialogs();
    }

    @Override
    public void onServiceConnected() {
        String screenName = getAnalyticsScreenName() + " (VideoDetailActivity)";
        // Sent as a message, not an exception. The error dialog that follows is recorded with the
        // purchase dialogs.
        CrashReporter.getInstance(this).reportMessage(screenName, "onErrorBuy");
        showDialog(AuthConfirmFragment.createInfoType1(), getString(R.string.frag_tag_authorization_error), fragmentNavigator);
    }

    @Override
    public void onServiceFailure(int type, int contentId, String errorCode) {
        // The purchase dialogs are popped before the status goes to ResponseDialogHandler.
        fragmentNavigator.popAll(getFragmentManager());
        String screenName = getAnalyticsScreenName() + " (VideoDetailActivity)";
        ResponseDialogHandler.handleErrorStatus(this, type, contentId, screenName, "onErrorBuyService");
    }

    @Override
    public void onPaymentParams(String errorCode, String errorMsg, int errorType) {
        String screenName = getAnalyticsScreenName() + " (VideoDetailActivity)";
        // Example: screen "Film" and message "timeout" give "Film (VideoDetailActivity) -
        // timeout".
        ResponseDialogHandler.showProcessingDialog(this, errorCode, screenName + " - " + errorMsg, errorType);
    }

    @Override
    public void onPaymentFailure(int type, int contentId, boolean rent) {
        // The purchase dialogs are popped before the failure is reported and the purchase status
        // is handed on.
        fragmentNavigator.popAll(getFragmentManager());
        String screenName = getAnalyticsScreenName() + " (VideoDetailActivity)";
        CrashReporter.getInstance(this).reportMessage(screenName, "onErrorBuyPurchase");
        ResponseDialogHandler.handlePurchaseStatus(this, type, contentId, rent, screenName, "onErrorBuyPurchase");
    }

    @Override
    public void onService(ServiceItem item) {
        // Same buy-dialog path as openServiceRange, but vodItemInfo is left unchanged.
        String tag = fragmentNavigator.createTag(getString(R.string.frag_tag_buy));
        showDialog(BuyFragment.newServiceInstance(item), tag, fragmentNavigator);
        fragmentNavigator.startPurchase();
    }

    @Override
    public void openServiceRange(ServiceItem serviceItem, int episodeId, int season) {
        // Only a series takes the episode and season. onPaymentIndent later passes this
        // updated info to the player.
        if (vodItemInfo.isSerial()) {
            vodItemInfo = new VodItemInfo.Builder()
                    .copyFrom(vodItemInfo)
                    .episodeId(episodeId)
                    .episodeSeason(season)
                    .build();
        }
        String tag = fragmentNavigator.createTag(getString(R.string.frag_tag_buy));
        showDialog(BuyFragment.newServiceInstance(serviceItem), tag, fragmentNavigator);
        fragmentNavigator.startPurchase();
    }

    @Override
    public void openItemCount(String message, int statusCode) {
        // Shown without fragmentNavigator, so a purchase popAll does not remove this status
        // dialog.
        showDialog(AlertStatusFragment.newInstance(message, statusCode), getString(R.string.frag_tag_alert_status));
    }

    @Override
    public void openItemDetails(String routeId, String orderId, int period) {
        showDialog(AlertStatusWithButtonFragment.newInstance(routeId, orderId, period), getString(R.string.frag_tag_processing_status));
    }

    @Override
    public void onAlertStatusCancelled() {
        // Closes the status dialog before opening the payment URL.
        onBackPressed();
        ChannelNavigator.openUrl(this, getString(R.string.payment_url));
    }

    @Override
    public void openVodIndent(VodItemInfo vodItemInfo, Indent indent) {
        // The item travels in the fragment's arguments under the key that onIndentUpdated reads
        // back.
        Bundle bundle = new Bundle();
        bundle.putParcelable("vod_item_info", vodItemInfo);
        showDialog(SuspendIndentFragment.newInstance(indent, bundle), getString(R.string.frag_tag_suspend_status));
    }

    @Override
    public void onDismissRequested() {
        onBackPressed();
    }

    @Override
    public void onIndentUpdated(Indent indent, @Nullable Bundle arguments) {
        // The suspend dialog is closed before the detail fragment is updated.
        onBackPressed();
        // With no arguments, onVodIndent receives a null info.
        VodItemInfo vodItemInfo = arguments != null ? (VodItemInfo) arguments.getParcelable("vod_item_info") : null;
        updateDetailsFragment(vodItemInfo, indent);
    }

    @Override
    public void showMenu() {
        onBackPressed();
    }

    @Override
    public void onCancelError() {
        onBackPressed();
    }

    @Override
    public void onOutsideTap(View view, MotionEvent event) {
        // Outside taps close only the suspend status dialog. Every other dialog ignores them.
        if (isDialogActiveByTag(getString(R.string.frag_tag_suspend_status))) {
            onBackPressed();
        }
    }

    @Override
    public void onCloseDialogTable(View view) {
        // If the no-connection dialog is present, the base clears the auth stack and the top entry
        // is popped. If the suspend dialog is active, the purchase stack is popped as well.
        // Otherwise the tap is only logged.
        Fragment fragment = getFragmentManager().findFragmentByTag(getString(R.string.frag_tag_no_connection));
        if (fragment instanceof NoConnectionFragment) {
            super.onCloseDialogTable(view);
            getFragmentManager().popBackStack();
        } else if (isDialogActiveByTag(getString(R.string.frag_tag_suspend_status))) {
            BradburyLogger.logError(TAG, "isAnimLoaderFragmentAnimationEnd: true");
            super.onCloseDialogTable(view);
            fragmentNavigator.popAll(getFragmentManager());
        } else {
            BradburyLogger.logError(TAG, "isAnimLoaderFragmentAnimationEnd: false");
        }
    }

    @Override
    public void onLoadingFinished() {
        // A network error from the detail screen becomes a DetailVideoCommand, which
        // onRetryCommand uses to repeat the favourite click.
        showNoConnectionDialog(new DetailVideoCommand("VideoDetailActivity#network_error"));
    }

    @Override
    public void onReconnect() {
        onBackPressed();
    }

    @Override
    public void onPurchaseCompleted() {
        onBackPressed();
    }

    @Override
    public void onRetryAction() {
        onBackPressed();
    }

    @Override
    public void onAlertConfirmed(Indent indent) {
        // Passes null info, so the detail fragment receives only the indent.
        updateDetailsFragment(null, indent);
    }

    @Override
    public void setRefreshing(boolean hasPayment) {
        // Stored before onError starts the auth flow, so onRefresh can apply it when that flow is
        // cleared.
        pendingRefresh = hasPayment;
        onError();
    }

    @Override
    public void onIndentConfirmed(Indent indent) {
        onBackPressed();
        hideDialogs();
        updateDetailsFragment(null, indent);
    }

    // ***********************************************************************************
    // UPDATE DETAILS FRAGMENT
    // ***********************************************************************************
    private void updateDetailsFragment(VodItemInfo vodItemInfo, Indent indent) {
        // Does nothing unless the body holds a VodDetailFragment.
        Fragment fragment = getFragmentManager().findFragmentById(R.id.main_body_container);
        if (fragment instanceof VodDetailFragment) {
            ((VodDetailFragment) fragment).onVodIndent(vodItemInfo, indent);
        }
    }

    @Override
    public void onPaymentError(int contentId, int type, Throwable error) {
        // A network error becomes a retryable BuyCommand. On retry, confirm is pressed again on
        // the last buy dialog.
        if (NetworkUtils2.isNetworkError(error)) {
            String screenName = getAnalyticsScreenName() + " (VideoDetailActivity#onErrorBuy)";
            showNoConnectionDialog(new BuyCommand(screenName));
        } else {
            // Types 0 and 2 each get their own error dialog, and any other type is only logged.
            // Every failure that is not a network error is reported, whatever its type.
            if (type == 0) {
                showDialog(AuthConfirmFragment.createInfoType3(), getString(R.string.frag_tag_purchase_error));
            } else if (type == 2) {
                showDialog(AuthConfirmFragment.createInfoType4(), getString(R.string.frag_tag_purchase_error));
            } else {
                BradburyLogger.logError(TAG, " Unknown type purchase: " + type + " content: " + contentId);
            }
            String screenName = getAnalyticsScreenName() + " (VideoDetailActivity)";
            CrashReporter.getInstance(this).reportException(error, screenName, "onErrorBuy (mType:" + type + " contentId:" + contentId + ")");
        }
    }

    @Override
    public void onAlertCancelled() {
        onBackPressed();
    }

    // ***********************************************************************************
    // Try Again Implementation
    // ***********************************************************************************
    @Override
    public void onRetryCommand(Command command, long identifier) {
        // The base class handles SMS and registration retries first. The checks below cover buy,
        // player and detail commands.
        super.onRetryCommand(command, identifier);
        if (command instanceof BuyCommand) {
            if (fragmentNavigator != null) {
                // The last tag added to fragmentNavigator is expected to be the buy dialog. If
                // that tag holds anything else, the retry does nothing.
                String tag = fragmentNavigator.getLastTag();
                Fragment fragment = getFragmentManager().findFragmentByTag(tag);
                if (fragment instanceof BuyFragment) {
                    ((BuyFragment) fragment).onConfirmClicked();
                }
            }
        } else if (command instanceof OpenIviPlayerCommand) {
            // Going through openVodInfo again rechecks connectivity, so the no-connection dialog
            // can come back.
            OpenIviPlayerCommand playCommand = (OpenIviPlayerCommand) command;
            // Goes through openVodInfo again, so connectivity is rechecked and the dialog
            // may reappear.
            openVodInfo(playCommand.mVodItemInfo, playCommand.playerType);
        } else if (command instanceof DetailVideoCommand) {
            // When online again, the dialog is closed and the favourite click is repeated on the
            // detail fragment.
            if (NetworkUtils2.isNetworkAvailable(this)) {
                hideNoConnectionDialog();
                Fragment fragment = getFragmentManager().findFragmentById(R.id.main_body_container);
                if (fragment instanceof VodDetailFragment) {
                    ((VodDetailFragment) fragment).onFavoriteClicked();
                }
            } else {
                // still offline: show the no-connection dialog again with the same origin screen
                showNoConnectionDialog(new DetailVideoCommand(command.getInitialScreen()));
            }
        }
    }

    // ************************************************************************
    // Analytics
    // ************************************************************************

    @Override
    @Nullable
    protected String getAnalyticsScreenName() {
        // The item title serves as the screen name. It is null when the body holds no detail
        // fragment, and the strings built from it then read "null".
        Fragment fragment = getFragmentManager().findFragmentById(R.id.main_body_container);
        if (fragment instanceof VodDetailFragment) {
            return ((VodDetailFragment) fragment).getItemTitle();
        }
        return null;
    }
}
