/*
 * Hosts one catalog screen and picks its main fragment from the "catalogType" extra that the
 * static intent builders write. It also routes the callbacks of that fragment and of the modal
 * dialogs shown over it. onCreate reads the title for the toolbar and analytics, and installs the
 * catalog fragment only on a fresh start. It then registers two local broadcast receivers, which
 * onDestroy unregisters. A time-zone broadcast asks a service to update channel data, and a
 * channel-updated broadcast refreshes the live catalog fragment found by its tag. Channel opening
 * first checks the network and the stored number, and offline attempts are wrapped in commands
 * that onRetryCommand replays.
 */
package com.talnemex.tele2.activities;

import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;

import com.google.common.base.Strings;
import com.talnemex.tele2.R;
import com.talnemex.tele2.fragments.AuthConfirmFragment;
import com.talnemex.tele2.fragments.ChannelCatalogFragment;
import com.talnemex.tele2.fragments.CollectionFragment;
import com.talnemex.tele2.fragments.FeedbackFragment;
import com.talnemex.tele2.fragments.ModalErrorFragment;
import com.talnemex.tele2.fragments.NoConnectionFragment;
import com.talnemex.tele2.fragments.RateAppFragment;
import com.talnemex.tele2.fragments.Refreshable;
import com.talnemex.tele2.fragments.SuspendIndentFragment;
import com.talnemex.tele2.fragments.VodCatalogFragment;
import com.talnemex.tele2.menu.SettingsView;
import com.talnemex.tele2.receivers.ChannelUpdateReceiver;
import com.talnemex.tele2.receivers.TimeZoneChangeReceiver;
import com.talnemex.tele2.models.app.BlockKey;
import com.talnemex.tele2.models.app.Indent;
import com.talnemex.tele2.models.app.VodItem;
import com.talnemex.tele2.models.app.VodItemInfo;
import com.talnemex.tele2.models.app.command.CheckChannelCommand;
import com.talnemex.tele2.models.app.command.Command;
import com.talnemex.tele2.models.app.command.OpenChannelCommand;
import com.talnemex.tele2.util.AppPreferences;
import com.talnemex.tele2.util.BradburyLogger;
import com.talnemex.tele2.util.ChannelNavigator;
import com.talnemex.tele2.util.FragmentRefresher;
import com.talnemex.tele2.util.MetricsTracker;
import com.talnemex.tele2.util.NetworkUtils2;
import com.talnemex.tele2.util.ServiceLauncher;
import com.talnemex.tele2.util.ViewAnimatorUtils;
import com.talnemex.tele2.util.crashlytics.CrashReporter;

/**
 * Represents catalog of VOD Collections or Live Channels based on given in intent catalog type
 */
public class CatalogActivity extends AuthBaseActivity implements ChannelUpdateReceiver.ChannelUpdateListener,
        TimeZoneChangeReceiver.TimeZoneListener,
        SettingsView,
        ModalErrorFragment.ReconnectListener,
        NoConnectionFragment.NoConnectionListener,
        SuspendIndentFragment.SuspendIndentListener,
        ChannelCatalogFragment.ChannelCatalogListener,
        VodCatalogFragment.ActionVodCatalog {

    private static final String logTag = BradburyLogger.makeLogTag(CatalogActivity.class);

    /**
     * Set in registerReceivers and reset to null in unregisterReceivers, so a repeated unregister
     * call skips managers that no longer hold them.
     */
    private TimeZoneChangeReceiver timeZoneReceiver;
    private ChannelUpdateReceiver channelUpdateReceiver;
    /**
     * Taken from the intent; used as the toolbar title, as the analytics screen name and as the
     * prefix of the diagnostic comments attached to retry commands and crash reports.
     */
    private String catalogTitle;

    public static Intent collectionsIntent(BlockKey key, String title, Context context) {
        return catalogIntent(key, "catalogTypeCollections", title, context);
    }

    public static Intent liveIntent(String title, Context context) {
        return catalogIntent(null, "catalogTypeLive", title, context);
    }

    /**
     * Passes -1 as the section id, which is the same value setupCatalog falls back to when the
     * extra is absent.
     */
    public static Intent vodSelectionIntent(BlockKey key, String title, Context context) {
        return catalogIntent(key, -1, title, context);
    }

    /**
     * Unlike the private overload, this always tags the intent as "catalogTypeVodSelection" and
     * stores the section id, whatever the caller wants.
     */
    public static Intent catalogIntent(BlockKey key, int sectionId, String title,
                                                       Context context) {
        Intent intent = new Intent(context, CatalogActivity.class);
        intent.putExtra("extraBlockKey", key);
        intent.putExtra("extraSectionId", sectionId);
        intent.putExtra("catalogType", "catalogTypeVodSelection");
        intent.putExtra("catalogTitle", title);
        return intent;
    }

    /**
     * Used for the string-typed catalogs; it writes no section id.
     */
    private static Intent catalogIntent(BlockKey key, String catalogType, String title,
                                        Context context) {
        Intent intent = new Intent(context, CatalogActivity.class);
        intent.putExtra("extraBlockKey", key);
        intent.putExtra("catalogType", catalogType);
        intent.putExtra("catalogTitle", title);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_catalog);

        setupToolbar();

        catalogTitle = getIntent().getStringExtra("catalogTitle");

        MetricsTracker.getInstance().addVisibleFlowScreen2(catalogTitle);
        setToolbarTitle(catalogTitle);

        setOutsideClickListener();

        // On recreation the fragment manager brings back the existing catalog fragment, so a new
        // one is only created on a fresh start and the restored instance keeps its state.
        if (savedInstanceState == null) {
            setupCatalog(getIntent());
        }

        // Runs on every create, including recreation, and is paired with unregisterReceivers in
        // onDestroy.
        registerReceivers();
    }

    private void registerReceivers() {
        channelUpdateReceiver = new ChannelUpdateReceiver(this);
        timeZoneReceiver = new TimeZoneChangeReceiver(this);
        LocalBroadcastManager manager = LocalBroadcastManager.getInstance(this);

        manager.registerReceiver(timeZoneReceiver, new IntentFilter("com.talnemex.tele2.util.ACTION_TIME_ZONE_CHANGED"));
        manager.registerReceiver(channelUpdateReceiver, new IntentFilter("com.talnemex.tele2.services.ACTION_CHANNEL_WAS_UPDATED"));
    }

    private void unregisterReceivers() {
        LocalBroadcastManager manager = LocalBroadcastManager.getInstance(this);
        if (timeZoneReceiver != null) {
            manager.unregisterReceiver(timeZoneReceiver);
            timeZoneReceiver = null;
        }
        if (channelUpdateReceiver != null) {
            manager.unregisterReceiver(channelUpdateReceiver);
            channelUpdateReceiver = null;
        }
    }

    @Override
    public void onTimeZoneChanged() {
        // Only asks the service to rework channel data for the new zone; nothing on screen is
        // redrawn here.
        ServiceLauncher.updateChannelWithNewTimezone(this);
    }

    @Override
    public void onChannelUpdated() {
        // Looked up by tag, so when the container holds a VOD or collection catalog the lookup
        // gives null and the instanceof check skips the refresh.
        Fragment fragment = getFragmentManager().findFragmentByTag(getString(R.string.frag_tag_live_catalog));
        if (fragment instanceof Refreshable) {
            ((Refreshable) fragment).refresh();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.activity_catalog, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Starts true so the two handled items report consumption; any other item takes the
        // superclass result.
        boolean handled = true;
        switch (item.getItemId()) {
            case android.R.id.home: //arrow from menuItem to close activity
                onBackPressed();
                break;
            case R.id.action_search:
                startActivity(new Intent(this, SearchActivity.class));
                break;
            default:
                handled = super.onOptionsItemSelected(item);
                break;
        }
        return handled;
    }

    /**
     * A missing "catalogType" extra makes the String switch throw NullPointerException, and an
     * unrecognised value throws UnsupportedOperationException.
     */
    private void setupCatalog(Intent intent) {
        BlockKey blockKey = (BlockKey) getIntent().getParcelableExtra("extraBlockKey");
        String catalogType = getIntent().getStringExtra("catalogType");
        BradburyLogger.logDebug(logTag, "setupCatalog catalogType: " + catalogType);
        switch (catalogType) {
            case "catalogTypeVod":
                replaceFragment(R.id.catalog_fragment_container, VodCatalogFragment.newInstance(blockKey),
                        getString(R.string.frag_tag_vod_catalog));
                break;
            case "catalogTypeCollections":
                replaceFragment(R.id.catalog_fragment_container, CollectionFragment.newInstance(blockKey),
                        getString(R.string.frag_tag_collections));
                break;
            case "catalogTypeLive":
                // The flag is the negation of the isPhone resource, so it is true on tablet
                // layouts.
                replaceFragment(R.id.catalog_fragment_container, ChannelCatalogFragment.newInstance(!getResources().getBoolean(R.bool.isPhone)),
                        getString(R.string.frag_tag_live_catalog));
                break;
            case "catalogTypeVodSelection":
                // The section id falls back to -1 when the intent carries none.
                showVodSelection(blockKey, intent.getIntExtra("extraSectionId", -1));
                break;
            default:
                throw new UnsupportedOperationException(" Unknown catalog type: " + catalogType);
        }
    }

    private void showVodSelection(BlockKey key, int sectionId) {
        // The collection analytics event is sent before the fragment is placed, on every selection
        // shown.
        MetricsTracker.sendIviCollectionEvent(this, getAnalyticsScreenName());
        replaceFragment(R.id.catalog_fragment_container,
                VodCatalogFragment.newSelectionInstance(key, sectionId),
                getString(R.string.frag_tag_vod_catalog));
    }

    @Override
    public void onBackPressed() {
        // Does nothing while onRendererReady returns true. With a dialog up, the dialog fragment
        // is refreshed, hidden and its entry popped synchronously. Otherwise one entry is popped
        // when more than one is stacked, else the superclass handles back. If the stack ends
        // empty, back is passed to the superclass as well. For example, with two entries and no
        // dialog, one is popped, one remains and the screen stays.
        if (!onRendererReady()) {
            FragmentManager fragmentManager = getFragmentManager();
            if (isInfoDialogVisible() || isDialogVisible()) {
                FragmentRefresher.refreshFragment(getCurrentDialogFragment());
                hideDialogs();
                fragmentManager.popBackStackImmediate();
            } else {
                if (fragmentManager.getBackStackEntryCount() > 1) {
                    fragmentManager.popBackStackImmediate();
                } else {
                    super.onBackPressed();
                }
            }
            if (fragmentManager.getBackStackEntryCount() == 0) {
                super.onBackPressed();
            }
        }
    }

    @Override
    public void onChannelAction(String id) {
        // Without a stored number onError runs instead of opening the channel. Offline, the
        // request is saved as an OpenChannelCommand so the no-connection dialog can replay it
        // through onRetryCommand.
        if (NetworkUtils2.isNetworkAvailable(this)) {
            if (AppPreferences.hasMsisdn(this)) {
                ChannelNavigator.openChannel(this, id);
            } else {
                onError();
            }
        } else {
            // The comment records the screen title and the entry point, for diagnostics carried by
            // the command.
            String comment = catalogTitle + " (CatalogActivity#onChannelSelected)";
            showNoConnectionDialog(new OpenChannelCommand(id, comment));
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request code 1000 can lead to the rate-app dialog; a missing player type becomes an
        // empty string. Every other code goes to the superclass.
        if (requestCode == 1000) {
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
        // The dialog is hidden and its back-stack entry dropped before the feedback fragment is
        // shown, so feedback does not stack on top of the dialog.
        hideDialogs();
        getFragmentManager().popBackStack();
        showFragment(FeedbackFragment.newInstance(), getString(R.string.frag_tag_feedback));
    }

    @Override
    public void onSettingsRetry() {
        hideDialogs();
        getFragmentManager().popBackStack();
        // The rate event is sent before the store opens, so it is recorded even if the store
        // opening fails.
        MetricsTracker.sendRateAppEvent(this);
        ChannelNavigator.openStore(this);
    }

    @Override
    public void onRetryCommand(Command command, long requestId) {
        // The superclass runs first. An OpenChannelCommand is replayed only if the network is
        // back; otherwise the dialog is shown again with a fresh command carrying a new comment. A
        // CheckChannelCommand reapplies the channel search, but only if the live catalog is the
        // fragment in the container.
        super.onRetryCommand(command, requestId);
        if (command instanceof OpenChannelCommand) {
            String channelId = ((OpenChannelCommand) command).getChannelId();
            if (NetworkUtils2.isNetworkAvailable(this)) {
                hideNoConnectionDialog();
                ChannelNavigator.openChannel(this, channelId);
            } else {
                String comment = catalogTitle + " (CatalogActivity#tryAgainCommand)";
                showNoConnectionDialog(new OpenChannelCommand(channelId, comment));
            }
        } else if (command instanceof CheckChannelCommand) {
            Fragment fragment = getFragmentManager().findFragmentById(R.id.catalog_fragment_container);
            if (fragment instanceof ChannelCatalogFragment) {
                ((ChannelCatalogFragment) fragment).applySearch(((CheckChannelCommand) command).getChannelId());
            }
        }
    }

    @Override
    public void onTryAgain() {
        hideNoConnectionDialog();
    }

    @Override
    public void onReconnect() {
        hideDialogs();
    }

    @Override
    public void onRetryAction() {
        // The retry action behaves exactly like the back button.
        onBackPressed();
    }

    @Override
    public void onChannelError(String channelId, Throwable throwable) {
        // Network failures get a retry dialog with a CheckChannelCommand. Any other throwable is
        // sent to the crash reporter with the channel id and shown as an authorization error
        // dialog.
        if (NetworkUtils2.isNetworkError(throwable)) {
            String comment = catalogTitle + " (CatalogActivity#onCheckChannelError)";
            showNoConnectionDialog(new CheckChannelCommand(channelId, comment));
        } else {
            String comment = catalogTitle + " (CatalogActivity)";
            CrashReporter.getInstance(this).reportException(throwable, comment, "onCheckChannelError (channelId: " + channelId + ")");
            showDialog(AuthConfirmFragment.createInfoType1(), getString(R.string.frag_tag_authorization_error));
        }
    }

    @Override
    public void onChannelIndent(String channelId, Indent indent) {
        // The channel id travels in the dialog's argument bundle so that onIndentUpdated can
        // reopen the same channel.
        Bundle args = new Bundle();
        args.putString("channel_id", channelId);
        showDialog(SuspendIndentFragment.newInstance(indent, args), getString(R.string.frag_tag_suspend_status));
    }

    @Override
    public void onIndentUpdated(Indent indent, @Nullable Bundle args) {
        hideDialogs();
        // With null args there is no channel to reopen, so only the dialog is hidden. Otherwise
        // the channel goes through the full network and number checks again.
        if (args != null) {
            String channelId = args.getString("channel_id");
            onChannelAction(channelId);
        }
    }

    @Override
    public void onDismissRequested() {
        hideDialogs();
    }

    @Override
    public void onVodItemSelected(VodItem item, VodItemInfo info, boolean isIVI) {
        // The cover-tap event is sent only for IVI items, while the detail screen opens for every
        // item.
        if(isIVI) MetricsTracker.sendCollectionCoverTapEvent(this, catalogTitle);
        startActivity(VideoDetailActivity.createIntent(this, info));
    }

    @Nullable
    @Override
    protected String getAnalyticsScreenName() {
        return catalogTitle;
    }

    @Override
    public void onOutsideTap(View view, MotionEvent event) {
        // A tap outside the content is treated as a back press.
        onBackPressed();
    }

    @Override
    protected void onDestroy() {
        // Receivers are unregistered before the superclass tears the activity down.
        unregisterReceivers();
        super.onDestroy();
    }
}
