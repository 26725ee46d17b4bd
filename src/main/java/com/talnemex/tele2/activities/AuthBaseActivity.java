/*
 * Abstract base activity that drives the authorization dialogs. Menu, error-handling and auth
 * fragment callbacks each put the matching fragment into the dialog container, and the
 * FragmentStack in dialogNavigator records the ones shown with it. Subclasses handle back presses
 * through hasDialogBackStack and onRendererReady, which pop one recorded entry at a time and reset
 * through onRefresh once the stack is empty. Command failures split two ways: network errors open
 * a retryable no-connection dialog, and other errors are reported and shown as an error dialog. A
 * FinishAllActivitiesReceiver is registered in onCreate and unregistered in onDestroy.
 */
package com.talnemex.tele2.activities;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;

import com.talnemex.tele2.R;
import com.talnemex.tele2.fragments.AuthConfirmFragment;
import com.talnemex.tele2.fragments.AuthEntryPointFragment;
import com.talnemex.tele2.fragments.AuthLogoutFragment;
import com.talnemex.tele2.fragments.AuthManualFragment;
import com.talnemex.tele2.fragments.AuthSmsKeyFragment;
import com.talnemex.tele2.fragments.AuthStartFragment;
import com.talnemex.tele2.fragments.AuthTermsFragment;
import com.talnemex.tele2.fragments.NoConnectionFragment;
import com.talnemex.tele2.menu.ErrorHandlingView;
import com.talnemex.tele2.menu.MenuView;
import com.talnemex.tele2.receivers.FinishAllActivitiesReceiver;
import com.talnemex.tele2.models.app.command.Command;
import com.talnemex.tele2.models.app.command.GetSmsCodeCommand;
import com.talnemex.tele2.models.app.command.RegisterDeviceCommand;
import com.talnemex.tele2.models.bradbury.Message;
import com.talnemex.tele2.models.bradbury.Msisdn;
import com.talnemex.tele2.util.BradburyLogger;
import com.talnemex.tele2.util.CacheUtils;
import com.talnemex.tele2.util.FragmentStack;
import com.talnemex.tele2.util.FragmentTagListener;
import com.talnemex.tele2.util.NetworkUtils2;
import com.talnemex.tele2.util.ServiceLauncher;
import com.talnemex.tele2.util.SnackbarUtils;
import com.talnemex.tele2.util.crashlytics.CrashReporter;

public abstract class AuthBaseActivity extends OrientationActivity implements MenuView,
        ErrorHandlingView, AuthConfirmFragment.AuthConfirmListener, NoConnectionFragment.NoConnectionListener,
        AuthLogoutFragment.OnLogoutListener {

    private final static String TAG = BradburyLogger.makeLogTag(AuthBaseActivity.class);

    /**
     * Holds the tags of auth fragments passed to showFragment or showDialog together with it, so
     * they can be popped one by one or all at once. Calls that leave it out are not counted here.
     */
    private FragmentTagListener dialogNavigator = new FragmentStack();
    private FinishAllActivitiesReceiver authStateHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Kept in a field so that onDestroy can unregister the same instance.
        authStateHelper = new FinishAllActivitiesReceiver(this);
        authStateHelper.register(this);
    }

    @Override
    public void onError() {
        // Shown with a null tag and without the navigator, so this entry point is not counted by
        // hasDialogBackStack.
        showFragment(AuthEntryPointFragment.onDone(), null);
    }

    @Override
    public void showMsisdn(Msisdn msisdn) {
        // An entry point fragment still in the dialog container is removed before the next auth
        // step is shown.
        Fragment fragment = getFragmentManager().findFragmentById(getDialogContainerId());
        if (fragment instanceof AuthEntryPointFragment) {
            removeFragment(fragment);
        }
        // With a known number, the start fragment is offered for it. With null, the flow falls
        // back to manual entry through hideErrors.
        if (msisdn != null){
            showFragment(AuthStartFragment.showOption(msisdn.getMsisdn()), getString(R.string.frag_tag_authorization_start), dialogNavigator);
        } else {
            hideErrors();
        }
    }

    @Override
    public void hideErrors() {
        showFragment(AuthManualFragment.onDone(), getString(R.string.frag_tag_authorization_manual), dialogNavigator);
    }

    @Override
    public void showText(String msisdn) {
        hideNoConnectionDialog();
        // Uses the same tag string as the manual fragment in hideErrors.
        showFragment(AuthSmsKeyFragment.showOption(msisdn), getString(R.string.frag_tag_authorization_manual), dialogNavigator);
    }

    @Override
    public void showMessage(Message message) {
        hideNoConnectionDialog();
        showDialog(AuthConfirmFragment.createMessageInfoType0(message), getString(R.string.frag_tag_authorization_gift), dialogNavigator);
    }

    @Override
    public void onRetryAction() {
        // do nothing
    }

    @Override
    public void showRetry() {
        // The snackbar is attached to the window's root view. Without a content view only the
        // tablet reset below runs.
        View contentView = findViewById(android.R.id.content);
        if (contentView != null) {
            View rootView = contentView.getRootView();
            if (rootView != null) {
                SnackbarUtils.showReEntryMessage(rootView);
            }
        }
        hideTabletDialog();
    }

    @Override
    public void onCommandError(Command command, com.talnemex.tele2.models.app.Error error, Throwable err) {
        // A network failure keeps the command inside the no-connection dialog so it can be retried
        // later. Any other failure is reported and ends in an error dialog.
        if (NetworkUtils2.isNetworkError(err)) {
            showNoConnectionDialog(command);
        } else {
            // Example: a command whose initial screen is "Home" gives "Home (AuthBaseActivity)",
            // and a null command gives just "AuthBaseActivity".
            String cs = command != null ? (command.getInitialScreen() + " (AuthBaseActivity)") : "AuthBaseActivity";
            CrashReporter.getInstance(this).reportException(err, cs, "openAuthError (" + (command != null ? command : "command null"));
            showDialog(AuthConfirmFragment.createInfoType1(), getString(R.string.frag_tag_authorization_gift), dialogNavigator);
        }
    }

    @Override
    public void hideRetry() {
        showFragment(AuthTermsFragment.showOption(""), getString(R.string.frag_tag_authorization_terms), dialogNavigator);
    }

    @Override
    public void onRetryCommand(Command command, long identifier) {
        BradburyLogger.logDebug(TAG, " tryAgainCommand called: " + (command == null ? "null" : command));
        // SMS code retries first notify local listeners by broadcast and then call
        // CacheUtils.retryRequest with 1. Device registration uses 2. Other commands are only
        // logged.
        if (command instanceof GetSmsCodeCommand) {
            LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("com.talnemex.tele2.fragments.ACTION_TRY_AGAIN_SMS_SEND"));
            CacheUtils.retryRequest(this, 1);
        } else if (command instanceof RegisterDeviceCommand) {
            CacheUtils.retryRequest(this, 2);
        } else {
            BradburyLogger.logError(TAG, " tryAgainCommand unknown command: " + (command == null ? "null" : command));
        }
    }

    @Override
    public void onTryAgain() {
        onBackPressed();
    }

    @Override
    public void onRefresh() {
        hideNoConnectionDialog();
        // Pops every recorded auth fragment before hiding any dialogs that remain.
        dialogNavigator.popAll(getFragmentManager());
        hideDialogs();
    }

    @Override
    public void onPrimaryAction() {
        // Handled exactly like onRefresh, so the whole auth stack is cleared.
        onRefresh();
    }

    @Override
    public void onSecondaryAction() {
        // do nothing
    }


    public void onCloseDialogTable(View view) {
        dialogNavigator.popAll(getFragmentManager());
        hideDialogs();
    }

    /**
     * Pops one recorded auth entry per call and hides the info dialog, then calls onRefresh if
     * that pop emptied the stack. Returns true only when something was popped, so a back handler
     * knows the press was used.
     */
    protected boolean onRendererReady() {
        if (!dialogNavigator.isEmpty()) {
            dialogNavigator.popLast(getFragmentManager());
            hideInfoDialog();
            if (dialogNavigator.isEmpty()) {
                onRefresh();
            }
            return true;
        }
        return false;
    }

    protected boolean hasDialogBackStack() {
        return !dialogNavigator.isEmpty();
    }

    protected void hideTabletDialog() {
        // Runs only where isPhone is false. Here the stack is reset instead of popped, and then
        // the dialogs are hidden.
        if (!getResources().getBoolean(R.bool.isPhone)) {
            if (dialogNavigator != null) {
                dialogNavigator.reset();
                hideDialogs();
            }
        }
    }


    @Override
    public void showMenu() {
        onBackPressed();
    }

    /**
     * The service clears the user from prefs, database and menu cache, then broadcasts
     * ACTION_CLEAR_USER_INFO. The logout dialog, shown with showDialog and a tag, is closed.
     */
    @Override
    public void onLogoutConfirmed() {
        ServiceLauncher.clearUserInfo(this);
        closeLogoutDialog();
    }

    @Override
    public void onLogoutCancelled() {
        closeLogoutDialog();
    }

    /**
     * Used by both confirm and cancel, so the logout dialog closes the same way on either path.
     */
    private void closeLogoutDialog() {
        hideDialogs();
        getFragmentManager().popBackStack();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The field is nulled after unregistering, so this block runs at most once.
        if (authStateHelper != null) {
            authStateHelper.unregister(this);
            authStateHelper = null;
        }
    }
}
