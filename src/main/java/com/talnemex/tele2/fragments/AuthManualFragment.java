/*
 * Lets the user type a phone number and request an SMS code for it through an
 * ActivationCodePresenter, which reports back through the ErrorDialogCallback methods. The number
 * is read from a PhoneNumberWatcher built in each onResume. Submissions by button, keyboard Send
 * or a local try-again broadcast all pass the same empty check before reaching onSmsCode. Results
 * and errors go to the host activity through authListener, and the loader fades over the content
 * container during requests. onResume and onPause pair up to add and remove the receiver, the text
 * watcher and the soft keyboard.
 */
package com.talnemex.tele2.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Editable;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.talnemex.tele2.R;
import com.talnemex.tele2.menu.ErrorDialogView;
import com.talnemex.tele2.models.app.command.GetSmsCodeCommand;
import com.talnemex.tele2.presenter.ActivationCodePresenter;
import com.talnemex.tele2.util.BradburyLogger;
import com.talnemex.tele2.util.ComponentProvider;
import com.talnemex.tele2.util.KeyboardUtils;
import com.talnemex.tele2.util.MetricsTracker;
import com.talnemex.tele2.util.PhoneNumberWatcher;
import com.talnemex.tele2.util.SnackbarUtils;

public class AuthManualFragment extends BaseLoaderFragment implements ErrorDialogView.ErrorDialogCallback {

    private static final String LOG_TAG2 = BradburyLogger.makeLogTag("AuthManualFragment");
    /**
     * Argument key for a number to prefill; newInstance sets it only when the number is non-null.
     */
    private static final String PHONE_NUMBER = "phone_number";

    private ErrorDialogView.ErrorDialogListener authPresenter;

    private Button yesButton;
    private View termsView;
    private PhoneNumberWatcher phoneTextWatcher;
    private View contentContainer;
    private ManualClickListener clickListener;
    private BroadcastReceiver tryAgainReceiver;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_authorization_manual, parent, false);
    }

    private EditText phoneInput;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        MetricsTracker.getInstance().addVisibleFlowScreen2(getTitle());
        // The presenter gets this fragment as its callback, so its progress, error and result
        // calls land in the overrides below.
        authPresenter = new ActivationCodePresenter(ComponentProvider.createAppComponent(getActivity()), this);
        yesButton = (Button) view.findViewById(R.id.auth_manual_button_yes);
        termsView = view.findViewById(R.id.auth_start_terms_of_use);
        clickListener = new ManualClickListener();
        yesButton.setOnClickListener(clickListener);
        termsView.setOnClickListener(clickListener);
        phoneInput = (EditText) view.findViewById(R.id.auth_manual_ed_phone_number);
        // A fragment made with a null number has no arguments at all, hence both checks.
        if (getArguments() != null && getArguments().getString(PHONE_NUMBER) != null) {
            phoneInput.setText(getArguments().getString(PHONE_NUMBER));
        }
        phoneInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView view, int actionId, KeyEvent keyEvent) {
                // Returning true consumes the Send action so the editor does nothing more; with a
                // usable number the request is made and false lets the default handling run.
                boolean consume = false;
                if (actionId == EditorInfo.IME_ACTION_SEND) {
                    // The watcher is created in onResume, so before that this is null and counts
                    // as empty.
                    final String phoneNumber = phoneTextWatcher != null ? phoneTextWatcher.getPhoneNumber() : null;
                    if (!TextUtils.isEmpty(phoneNumber)) {
                        authPresenter.onSmsCode(phoneNumber);
                    } else {
                        consume = true;
                    }
                }
                return consume;
            }
        });
        contentContainer = view.findViewById(R.id.auth_manual_content_container);
    }

    private void sendSmsCode() {
        // Same rule as the keyboard path: nothing is sent while the watcher is missing or reports
        // an empty number.
        final String phoneNumber = phoneTextWatcher != null ? phoneTextWatcher.getPhoneNumber() : null;
        BradburyLogger.logDebug(LOG_TAG2, " send sms password by phone: " + phoneNumber);
        if (!TextUtils.isEmpty(phoneNumber)) {
            authPresenter.onSmsCode(phoneNumber);
        }
    }

    @Override
    public String getTitle() {
        return getString(R.string.auth_start_top_message);
    }

    @Override
    protected int getNavigationIcon() {
        return R.drawable.ic_close;
    }

    @Override
    public void showOption(String toast) {
        // Records the SMS-code metric before handing the message text to the activity.
        MetricsTracker.sendSmsCodeEvent(getActivity());
        authListener.showText(toast);
    }

    @Override
    public void showProgress() {
        showLoaderOver(contentContainer);
        // Also hides the keyboard while the request runs.
        setDialogVisible(false);
    }

    @Override
    public void hideProgress() {
        hideLoaderOver(contentContainer);
    }

    @Override
    public void showEmptyState() {
        // The tag names the screen and method so the activity can tell where the GetSmsCodeCommand
        // error came from; no Error or Throwable is attached.
        String tag = getTitle() + " (AuthManualFragment#showError)";
        authListener.onCommandError(new GetSmsCodeCommand(tag), null, null);
    }

    @Override
    public void showDialogThrowable(Throwable throwable) {
        String tag = getTitle() + " (AuthManualFragment#showError(Throwable))";
        authListener.onCommandError(new GetSmsCodeCommand(tag), null, throwable);
    }

    @Override
    public void hideEmptyState() {
        throw new UnsupportedOperationException(" class doesn't support hideError ");
    }

    @Override
    public void setDialogVisible(boolean isShow) {
        final Context ctx = getAppContext();
        // Does nothing when getAppContext returns null.
        if (ctx != null) {
            if (isShow) {
                KeyboardUtils.showKeyboard(phoneInput, ctx);
            } else {
                KeyboardUtils.hideKeyboard(phoneInput, ctx);
            }
        }
    }

    @Override
    public void showDialogError(com.talnemex.tele2.models.app.Error error) {
        // Restores the content in every case, including a null error.
        contentContainer.setVisibility(View.VISIBLE);
        if (error != null) {
            switch (error.getStatusCode()) {
                // Status 429 shows a too-many-SMS-codes snackbar, but only while the view still
                // exists; other codes show nothing more.
                case 429:
                    if (getView() != null) {
                        SnackbarUtils.showTooManySmsCodeError(getView());
                    }
                    break;
                default:
                    // skip;
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        authPresenter.onPrevClick();

        final Context ctx = getAppContext();
        if (ctx != null) {
            BradburyLogger.logDebug(LOG_TAG2, " register TryAgainReceiver ");
            tryAgainReceiver = new TryAgainReceiver();
            // Registered only while resumed; onPause unregisters it, so a try-again broadcast sent
            // while paused triggers no request.
            LocalBroadcastManager.getInstance(ctx)
                    .registerReceiver(tryAgainReceiver, new IntentFilter("com.talnemex.tele2.fragments.ACTION_TRY_AGAIN_SMS_SEND"));
        }

        if (phoneInput != null) {
            final Editable phoneText = phoneInput.getText();
            final String oldPhoneText = phoneText != null ? phoneText.toString() : null;
            // A fresh watcher is made on each resume because onPause removes the old one from the
            // input.
            phoneTextWatcher = new PhoneNumberWatcher(yesButton, phoneInput);
            phoneInput.addTextChangedListener(phoneTextWatcher);
            if (!TextUtils.isEmpty(oldPhoneText)) {
                // Setting the same text again runs the new watcher over text that was typed or
                // prefilled before it was attached, such as a number from the arguments.
                phoneInput.setText(oldPhoneText);
            }
        }
        setDialogVisible(true);
    }

    @Override
    public void onPause() {
        super.onPause();
        authPresenter.onSeekEnd();
        final Context ctx = getAppContext();
        if (tryAgainReceiver != null && ctx != null) {
            BradburyLogger.logDebug(LOG_TAG2, " unregister TryAgainReceiver ");
            LocalBroadcastManager.getInstance(ctx).unregisterReceiver(tryAgainReceiver);
            // Clearing the field keeps a second onPause from unregistering the receiver twice.
            tryAgainReceiver = null;
        }
        if (phoneInput != null && phoneTextWatcher != null) {
            BradburyLogger.logDebug(LOG_TAG2, " unregister mEnableBtnWatcher ");
            // Only the listener is removed; the field keeps the old watcher until the next
            // onResume replaces it.
            phoneInput.removeTextChangedListener(phoneTextWatcher);
        }
        setDialogVisible(false);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Drops the click listeners from views the fragment no longer shows.
        clickListener = null;
        termsView.setOnClickListener(null);
        yesButton.setOnClickListener(null);
    }

    public static AuthManualFragment onDone() {
        // The cast picks the String overload; the null number leaves the fragment without
        // arguments.
        return newInstance((String) null);
    }

    public static AuthManualFragment newInstance(final String phoneNumber) {
        AuthManualFragment fragment = new AuthManualFragment();
        if (phoneNumber != null) {
            Bundle arg = new Bundle();
            arg.putString(PHONE_NUMBER, phoneNumber);
            fragment.setArguments(arg);
        }
        return fragment;
    }

    private final class ManualClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.auth_manual_button_yes:
                    sendSmsCode();
                    break;
                case R.id.auth_start_terms_of_use:
                    // The terms link is not handled here but handed to the activity through
                    // hideRetry.
                    authListener.hideRetry();
                    break;
                default:
                    break;
            }
        }
    }

    private final class TryAgainReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // nullToEmpty makes a broadcast with no action fail the match instead of throwing.
            if (intent != null && com.google.common.base.Strings.nullToEmpty(intent.getAction())
                    .equals("com.talnemex.tele2.fragments.ACTION_TRY_AGAIN_SMS_SEND")) {
                sendSmsCode();
            }
        }
    }
}
