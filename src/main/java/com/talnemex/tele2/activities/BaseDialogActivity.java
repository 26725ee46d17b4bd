/*
 * Base activity that puts fragments into layout containers and shows them as dialogs. It picks the
 * container by a device-type flag that is read once in onCreate. On phones it uses a full-screen
 * container, or the body of a DialogContainer overlay for dialogs; on other devices it uses one
 * dialog container with a blackout view behind it. Each fragment transaction first checks
 * onRendererReady, which reports whether the activity is destroyed, and commits allowing state
 * loss. Dialogs are added first, and then their container is sized and made visible; hideDialogs
 * reverses this for both kinds of container.
 */
package com.talnemex.tele2.activities;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.talnemex.tele2.R;
import com.talnemex.tele2.fragments.AuthLogoutFragment;
import com.talnemex.tele2.fragments.BaseLoaderFragment;
import com.talnemex.tele2.fragments.ModalErrorFragment;
import com.talnemex.tele2.fragments.NoConnectionFragment;
import com.talnemex.tele2.fragments.SuspendIndentFragment;
import com.talnemex.tele2.models.app.command.Command;
import com.talnemex.tele2.network.ConnectionListener;
import com.talnemex.tele2.util.AppPreferences;
import com.talnemex.tele2.util.BradburyLogger;
import com.talnemex.tele2.util.CacheUtils;
import com.talnemex.tele2.util.DateTimeUtils;
import com.talnemex.tele2.util.FragmentTagListener;
import com.talnemex.tele2.util.MetricsTracker;
import com.talnemex.tele2.util.NetworkUtils2;
import com.talnemex.tele2.util.crashlytics.CrashReporter;
import com.talnemex.tele2.view.DialogContainer;

/**
 * Subclasses must call super.onCreate before they use isPhone or any show method, because the
 * device type is only read there.
 */
public abstract class BaseDialogActivity extends AppCompatActivity implements DialogContainer.OutsideTapListener {

    private final static String logTag = BradburyLogger.makeLogTag(BaseDialogActivity.class);

    /**
     * Read from R.bool.isPhone in onCreate and false until then, so any branching that runs before
     * onCreate treats the device as a non-phone.
     */
    private boolean phoneDevice;
    /**
     * Set in onDestroy and read by onRendererReady only below API 17, where Activity.isDestroyed
     * is not available.
     */
    private boolean destroyed = false;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        phoneDevice = getResources().getBoolean(R.bool.isPhone);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Acts only when a date was stored earlier and today's date differs from it: the stored
        // date is moved to today and the cache is cleared, so this happens at most once per date
        // change. When no date has been stored, nothing is written or cleared here.
        if (AppPreferences.hasSavedDate(this)
                && !DateTimeUtils.getCurrentDate().equals(AppPreferences.getSavedDate(this))) {
            AppPreferences.updateSavedDate(this);
            CacheUtils.clearCache(this);
        }
    }

    /**
     * Returns true when the connection type is DISABLE, after adding the reconnect modal under the
     * modal-error tag; returns false and shows nothing otherwise.
     */
    protected boolean showErrorIfNetworkDisabled() {
        final boolean disconnected = NetworkUtils2.getConnectionType() == ConnectionListener.ConnectionType.DISABLE;
        if (disconnected) {
            final Fragment reconnectDialog = ModalErrorFragment.createReconnectDialog();
            showDialog(reconnectDialog, getString(R.string.frag_tag_modal_error));
        }
        return disconnected;
    }

    /**
     * If a NoConnectionFragment is already registered under the no-connection tag, it only gets
     * the new command, so a second dialog is not stacked on top. Otherwise a new one is shown
     * through showDialog. The command must not be null, because its initial screen is logged after
     * either branch.
     */
    protected void showNoConnectionDialog(Command command) {
        if (onRendererReady()) {
            BradburyLogger.logError(logTag, " Activity has been destroyed missing operation ");
        } else {
            final String dialogTag = getString(R.string.frag_tag_no_connection);
            final Fragment dialog = getFragmentManager().findFragmentByTag(dialogTag);
            if (dialog instanceof NoConnectionFragment) {
                ((NoConnectionFragment) dialog).setCommand(command);
            } else {
                showDialog(NoConnectionFragment.newInstance(command), dialogTag);
            }
            CrashReporter.logNoConnection(command.getInitialScreen());
        }
    }

    /**
     * Acts only when the fragment under the no-connection tag is a NoConnectionFragment. It
     * removes that fragment with a fade, pops the back stack and hides both dialog containers; it
     * does nothing if the dialog is absent.
     */
    protected void hideNoConnectionDialog() {
        if (onRendererReady()) {
            BradburyLogger.logError(logTag, " Activity has been destroyed missing operation ");
        } else {
            final String dialogTag = getString(R.string.frag_tag_no_connection);
            final Fragment dialog = getFragmentManager().findFragmentByTag(dialogTag);
            if (dialog instanceof NoConnectionFragment) {
                getFragmentManager()
                    .beginTransaction()
                    .setCustomAnimations(R.animator.fade_in, R.animator.fade_out, 0, R.animator.fade_out)
                    .remove(dialog)
                    .commitAllowingStateLoss();
                // Pops the top back-stack entry. When this dialog was the last fragment added with
                // a tag, that is the entry addFragment pushed for it under that tag.
                getFragmentManager().popBackStack();
                hideDialogs();
            }
        }
    }

    /**
     * Needs a layout with R.id.toolbar. The built-in title is turned off because the title is
     * shown in the toolbar_title TextView, which getToolbarTitle and setToolbarTitle use.
     */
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

    /**
     * With an empty or null tag, the fragment replaces the container untagged and off the back
     * stack. With a tag, the tag also names the back-stack entry, so Back restores the previous
     * fragment. commitAllowingStateLoss lets this run after onSaveInstanceState without an
     * IllegalStateException, but the change may then be lost when the activity is recreated.
     */
    protected void replaceFragment(int containerId, Fragment fragment, String tag) {
        if (onRendererReady()) {
            BradburyLogger.logError(logTag, " Activity has been destroyed missing operation ");
        } else {
            if (TextUtils.isEmpty(tag)) {
                getFragmentManager()
                        .beginTransaction()
                        .replace(containerId, fragment)
                        .disallowAddToBackStack()
                        .commitAllowingStateLoss();
            } else {
                getFragmentManager()
                        .beginTransaction()
                        .replace(containerId, fragment, tag)
                        .addToBackStack(tag)
                        .commitAllowingStateLoss();
            }
        }
    }

    /**
     * Like replaceFragment, except that add keeps any fragments already in the container
     * underneath. Only tagged adds go on the back stack.
     */
    protected void addFragment(int containerId, Fragment fragment, String tag) {
        if (onRendererReady()) {
            BradburyLogger.logError(logTag, " Activity has been destroyed missing operation ");
        } else {
            if (TextUtils.isEmpty(tag)) {
                getFragmentManager()
                        .beginTransaction()
                        .add(containerId, fragment)
                        .commitAllowingStateLoss();
            } else {
                getFragmentManager()
                        .beginTransaction()
                        .add(containerId, fragment, tag)
                        .addToBackStack(tag)
                        .commitAllowingStateLoss();
            }
        }
    }

    /**
     * Only enter and exit animations are set, so reversing this transaction through the back stack
     * runs without them.
     */
    protected void replaceFragmentWithAnimation(int containerId, Fragment fragment, String tag,
                                                int enter, int exit) {
        if (onRendererReady()) {
            BradburyLogger.logError(logTag, " Activity has been destroyed missing operation ");
        } else {
            final FragmentTransaction transaction = getFragmentManager()
                    .beginTransaction();
            transaction.setCustomAnimations(enter, exit);

            if (TextUtils.isEmpty(tag)) {
                transaction.replace(containerId, fragment).commitAllowingStateLoss();
            } else {
                transaction.replace(containerId, fragment, tag).addToBackStack(tag).commitAllowingStateLoss();
            }
        }
    }

    /**
     * Returns false when the activity is destroyed or the fragment is null. True means the removal
     * was committed, not that it has finished. The animations are fade_in on enter, none on
     * pop-enter, and fade_out on exit and pop-exit.
     */
    public boolean removeFragment(Fragment fragment) {
        if (onRendererReady()) {
            BradburyLogger.logError(logTag, " Activity has been destroyed missing operation ");
            return false;
        } else {
            if (fragment != null) {
                getFragmentManager()
                        .beginTransaction()
                        .setCustomAnimations(R.animator.fade_in, R.animator.fade_out, 0, R.animator.fade_out)
                        .remove(fragment).commitAllowingStateLoss();
                return true;
            }
            return false;
        }
    }

    /**
     * Returns "" rather than null when the toolbar or the title view is missing, or when the text
     * is empty.
     */
    protected String getToolbarTitle() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        if (toolbar != null) {
            TextView titleView = (TextView) toolbar.findViewById(R.id.toolbar_title);
            if (titleView != null) {
                CharSequence title = titleView.getText();
                return !TextUtils.isEmpty(title) ? title.toString() : "";
            }
        }
        return "";
    }

    /**
     * Does nothing when the toolbar or its toolbar_title view is not in the current layout.
     */
    protected void setToolbarTitle(CharSequence title) {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        if (toolbar != null) {
            TextView titleView = (TextView) toolbar.findViewById(R.id.toolbar_title);
            if (titleView != null) {
                titleView.setText(title);
            }
        }
    }

    public boolean isPhone() {
        return phoneDevice;
    }

    /**
     * On phones the fragment fills the full-screen container and nothing is resized. Otherwise the
     * dialog container is sized for this fragment and revealed with its blackout before the
     * fragment is added. The listener hears the tag only when both are present.
     */
    protected void showFragment(Fragment fragment, String tag, FragmentTagListener listener) {
        final int containerId = isPhone() ? R.id.full_screen_container : R.id.dialog_container;

        final int height;
        if (!phoneDevice) {
            height = getDialogHeight(fragment);
            setDialogContainerState(true, height);
        }

        showFragmentInContainer(fragment, tag, listener, containerId);
    }

    /**
     * Same flow as the overload above, with no tag listener.
     */
    protected void showFragment(Fragment fragment, String tag) {
        final int containerId = isPhone() ? R.id.full_screen_container : R.id.dialog_container;

        final int height;
        if (!phoneDevice) {
            height = getDialogHeight(fragment);
            setDialogContainerState(true, height);
        }
        showFragmentInContainer(fragment, tag, null, containerId);
    }

    /**
     * On phones the fragment goes into dialog_container_body, then the info-dialog DialogContainer
     * gets a minimum height and is shown. Otherwise the dialog container and blackout are shown.
     * Unlike showFragment, here the fragment is added before its container is sized.
     */
    protected void showDialog(Fragment dialog, String tag, FragmentTagListener listener) {
        int containerId = isPhone() ? R.id.dialog_container_body : R.id.dialog_container;
        showFragmentInContainer(dialog, tag, listener, containerId);

        int height = getDialogHeight(dialog);
        if (phoneDevice) {
            setInfoDialogState(true, height);
        } else {
            setDialogContainerState(true, height);
        }
    }

    /**
     * Same flow as the overload above, with no tag listener; this one is public.
     */
    public void showDialog(Fragment fragment, String tag) {
        final int containerId = isPhone() ? R.id.dialog_container_body : R.id.dialog_container;

        showFragmentInContainer(fragment, tag, null, containerId);

        int height = getDialogHeight(fragment);
        if (phoneDevice) {
            setInfoDialogState(true, height);
        } else {
            setDialogContainerState(true, height);
        }
    }

    /**
     * Returns null when the activity is destroyed. Otherwise it returns whatever fragment sits in
     * the dialog container for this device type, which is also null when that container is empty.
     */
    protected Fragment getCurrentDialogFragment() {
        if (onRendererReady()) {
            BradburyLogger.logError(logTag, " Activity has been destroyed missing operation ");
            return null;
        }
        return  isPhone() ? getFragmentManager().findFragmentById(R.id.dialog_container_body)
                        : getFragmentManager().findFragmentById(R.id.dialog_container);
    }

    /**
     * The listener runs as soon as the add is committed. Commits run asynchronously, so the
     * fragment may not be attached yet when onTagAdded is called.
     */
    protected void showFragmentInContainer(Fragment dialog, String tag, FragmentTagListener listener, int containerId) {
        addFragment(containerId, dialog, tag);

        if (!TextUtils.isEmpty(tag) && listener != null) {
            listener.onTagAdded(tag);
        }
    }

    /**
     * Always false on non-phones. On phones it reflects the visibility of info_dialog_container,
     * and it is false if that view is missing.
     */
    protected boolean isInfoDialogVisible() {
        if (phoneDevice) {
            View dialogContainer = findViewById(R.id.info_dialog_container);
            if (dialogContainer != null) {
                return dialogContainer.getVisibility() == View.VISIBLE;
            }
        }
        return false;
    }

    /**
     * Mirror of isInfoDialogVisible: always false on phones, and on other devices it reports
     * whether dialog_container is VISIBLE.
     */
    protected boolean isDialogVisible() {
        if (!phoneDevice) {
            View dialogContainer = findViewById(R.id.dialog_container);
            if (dialogContainer != null) {
                return dialogContainer.getVisibility() == View.VISIBLE;
            }
        }
        return false;
    }

    /**
     * Matches the container chosen by showFragment, not by showDialog, which on phones uses
     * dialog_container_body instead.
     */
    protected int getDialogContainerId() {
        return isPhone() ? R.id.full_screen_container : R.id.dialog_container;
    }

    /**
     * Each setter returns early for the other device type, so only one of these calls has any
     * effect. When hiding, setInfoDialogState ignores the -1 height, and the 0 resets the dialog
     * container's minimum height.
     */
    protected void hideDialogs() {
        setInfoDialogState(false, -1);
        setDialogContainerState(false, 0);
    }

    /**
     * Skips the hide when the container is not currently visible, including on every non-phone.
     */
    protected void hideInfoDialog() {
        if (isInfoDialogVisible()) {
            setInfoDialogState(false, -1);
        }
    }

    /**
     * Skips the hide when the container is not currently visible, including on every phone.
     */
    protected void hideDialog() {
        if (isDialogVisible()) {
            setDialogContainerState(false, 0);
        }
    }

    /**
     * Returns pixels from dimension resources: the small height for AuthLogoutFragment, the
     * suspend-indent height for SuspendIndentFragment and the big height for anything else,
     * including null. instanceof also matches subclasses of both types.
     */
    private int getDialogHeight(Fragment fragmentToShow) {

        int height;
        if (fragmentToShow instanceof AuthLogoutFragment) {
            height = getResources().getDimensionPixelSize(R.dimen.fragment_dialog_small_height);
        } else if (fragmentToShow instanceof SuspendIndentFragment) {
            height = getResources().getDimensionPixelSize(R.dimen.fragment_suspend_indent_height);
        } else {
            height = getResources().getDimensionPixelSize(R.dimen.fragment_dialog_big_height);
        }
        return height;
    }

    /**
     * Phones only, and only when info_dialog_container is a DialogContainer. The minimum height is
     * set before show so the dialog appears at that size.
     */
    private void setInfoDialogState(boolean isDialogShouldBeShown, int dialogHeight) {
        if (phoneDevice) {
            View dialogContainer = findViewById(R.id.info_dialog_container);
            if (dialogContainer instanceof DialogContainer) {
                DialogContainer container = (DialogContainer) dialogContainer;
                if(isDialogShouldBeShown) {
                    container.setDialogMinHeight(dialogHeight);
                    container.show();
                } else {
                    container.hide();
                }
            }
        }
    }

    /**
     * Non-phones only. The blackout view and the dialog container turn VISIBLE or GONE together,
     * and each is skipped if missing. The minimum height is applied on both show and hide.
     */
    private void setDialogContainerState(boolean isDialogShouldBeShown, int dialogHeight) {
        if (!phoneDevice) {
            View dialogContainer = findViewById(R.id.dialog_container);
            View blackoutView = findViewById(R.id.blackout_container);
            if (blackoutView != null) {
                blackoutView.setVisibility(isDialogShouldBeShown ? View.VISIBLE : View.GONE);
            }
            if (dialogContainer != null) {
                dialogContainer.setMinimumHeight(dialogHeight);
                dialogContainer.setVisibility(isDialogShouldBeShown ? View.VISIBLE : View.GONE);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The exit timer started in onPause is reset here, so it only runs while the activity is
        // not in the foreground.
        MetricsTracker.getInstance().resetExitTimer();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Passes the analytics name and section from the overridable getters, which are null
        // unless a subclass returns values.
        MetricsTracker.getInstance().startExitTimer(this, getAnalyticsScreenName(), getAnalyticsSection());
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        // Forwards the system trim level so Glide can shrink its caches in step with it.
        Glide.get(this).trimMemory(level);
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        // Drops Glide's whole memory cache under low-memory pressure.
        Glide.get(this).clearMemory();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Set after super.onDestroy, so onRendererReady reports destroyed on older APIs from here
        // on. The phone info container's outside listener is cleared so the container no longer
        // refers to this activity.
        destroyed = true;
        if(phoneDevice) {
            final View dialogContainer = findViewById(R.id.info_dialog_container);
            if (dialogContainer instanceof DialogContainer) {
                ((DialogContainer) dialogContainer).clearOutsideListener();
            }
        }
    }

    /**
     * Registers this activity for onOutsideTap on info_dialog_container when that view is a
     * DialogContainer; otherwise it does nothing.
     */
    protected void setOutsideClickListener() {
        View dialogContainer = findViewById(R.id.info_dialog_container);
        if (dialogContainer instanceof DialogContainer) {
            ((DialogContainer) dialogContainer).setOutsideListener(this);
        }
    }

    /**
     * Does nothing by default; subclasses override it to react to taps outside the info dialog.
     */
    @Override
    public void onOutsideTap(View v, MotionEvent event) {
    }

    /**
     * Null by default; subclasses return a screen name for the exit timer.
     */
    @Nullable
    protected String getAnalyticsScreenName() {
        return null;
    }

    /**
     * Null by default; subclasses return a section name for the exit timer.
     */
    @Nullable
    protected String getAnalyticsSection() {
        return null;
    }

    /**
     * Returns true once the activity is destroyed: from API 17 it uses the framework isDestroyed,
     * and below that the destroyed field.
     */
    private boolean onRendererReady() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1
                ? isDestroyed()
                : destroyed;
    }

    /**
     * True only when a fragment exists under the tag, is a BaseLoaderFragment and reports that its
     * loader is not running. A missing fragment or a fragment of any other type gives false.
     */
    public boolean isDialogActiveByTag(String tag) {
        final Fragment dialog = getFragmentManager().findFragmentByTag(tag);
        return dialog instanceof BaseLoaderFragment && !((BaseLoaderFragment) dialog).isLoaderRunning();
    }
}
