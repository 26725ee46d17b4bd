/*
 * Screen for entering the SMS confirmation code for a phone number passed in as an argument.
 * onCreate reads the number and formats it, and onViewCreated shows it in a prompt. A code can
 * reach the presenter three ways: the code input calls onCodeSubmitted, the resend button asks for
 * a new code, or a local broadcast triggers submission. An incoming SMS whose text matches can
 * also fill the input. The fragment hands itself to the presenter as its view and implements the
 * view methods to show progress, toggle the keyboard, clear the input, and pass errors or
 * completion to authListener. Both broadcast receivers exist only between onStart and onStop.
 */
package com.talnemex.tele2.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.telephony.SmsMessage;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.talnemex.tele2.R;
import com.talnemex.tele2.menu.MessageView;
import com.talnemex.tele2.models.app.Error;
import com.talnemex.tele2.models.app.command.GetSmsCodeCommand;
import com.talnemex.tele2.models.app.command.RegisterDeviceCommand;
import com.talnemex.tele2.models.bradbury.Message;
import com.talnemex.tele2.presenter.SmsAuthPresenter;
import com.talnemex.tele2.util.BradburyLogger;
import com.talnemex.tele2.util.ComponentProvider;
import com.talnemex.tele2.util.KeyboardUtils;
import com.talnemex.tele2.util.MetricsTracker;
import com.talnemex.tele2.util.NetworkUtils2;
import com.talnemex.tele2.util.SnackbarUtils;
import com.talnemex.tele2.util.ViewAnimatorUtils;
import com.talnemex.tele2.view.PhoneEditText;

public class AuthSmsKeyFragment extends BaseLoaderFragment implements MessageView.MessageScreenView,
        PhoneEditText.CodeSubmitListener {

    /**
     * Raw number sent to the presenter. It stays empty when there are no arguments, and it becomes
     * "X" when the argument key is absent.
     */
    private String phoneNumber = "";
    /**
     * Number as shown in the prompt. It is "X" when formatting yields an empty string, and empty
     * when no usable number was given.
     */
    private String phoneDisplay = "";
    private PhoneEditText codeInput;
    private View contentView;
    /**
     * Both receivers are non-null only between onStart and onStop. onStop nulls them after
     * unregistering, so a later stop does not unregister them a second time.
     */
    private AuthSmsKeyReceiver localReceiver;
    private SmsReceiver smsReceiver;
    /**
     * Created in onViewCreated. onStart and onStop call into it, so they rely on the view having
     * been created first.
     */
    private MessageView.MessageListener presenter;

    /**
     * Stores the number in the arguments bundle so it survives fragment recreation; onCreate reads
     * it back under the same key.
     */
    public static AuthSmsKeyFragment showOption(String phoneNumber) {
        final AuthSmsKeyFragment fragment = new AuthSmsKeyFragment();
        fragment.setArguments(putArguments(phoneNumber));
        return fragment;
    }

    private static Bundle putArguments(String phoneNumber) {
        final Bundle args = new Bundle();
        args.putString("SmskeyPhoneNumber", phoneNumber);
        return args;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final Bundle args = getArguments();
        if (args != null) {
            // The "X" default marks a missing key, and formatting is skipped for it, so
            // phoneDisplay stays "". A present number is formatted, and an empty formatting result
            // falls back to "X".
            phoneNumber = args.getString("SmskeyPhoneNumber", "X");
            if (!phoneNumber.equals("X")) {
                phoneDisplay = ViewAnimatorUtils.formatPhoneNumber(phoneNumber);
                if (TextUtils.isEmpty(phoneDisplay)) {
                    phoneDisplay = "X";
                }
            }
        }
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_authorization_smskey, container, false);
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        MetricsTracker.getInstance().addVisibleFlowScreen2(getTitle());
        View repeatButton = view.findViewById(R.id.auth_sms_key_button_Repeat);
        codeInput = (PhoneEditText) view.findViewById(R.id.et_auth_sms_key_code);
        codeInput.setSendListener(this);
        contentView = view.findViewById(R.id.auth_sms_key_content);
        TextView phoneMessageView = (TextView) view.findViewById(R.id.auth_sms_key_phone_message);
        // Built from phoneDisplay, which onCreate has already set.
        phoneMessageView.setText(getString(R.string.auth_sms_key_user_message, phoneDisplay));

        repeatButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Resend requests a new code for the same number and clears whatever was typed.
                // The isAdded check ignores clicks once the fragment is detached.
                if (isAdded()) {
                    presenter.onMessageClick(phoneNumber);
                    codeInput.clearText();
                }
            }
        });

        // Passing this as the view means presenter results arrive through the overridden view
        // methods below.
        presenter = new SmsAuthPresenter(getActivity(), ComponentProvider.createAppComponent(getActivity()), this);
    }

    /**
     * Called by codeInput when a code is completed, and by the local receiver for action 1; sends
     * the number and code to the presenter.
     */
    @Override
    public void onCodeSubmitted(String code) {
        presenter.onMessageSent(phoneNumber, code);
    }

    @Override
    public void showMessageDetail(Message message) {
        // These three callbacks forward straight to authListener, which is inherited and not set
        // in this class, with no handling of their own.
        authListener.showMessage(message);
    }

    @Override
    public void onDone() {
        authListener.onRefresh();
    }

    @Override
    public void onMessageRefresh() {
        authListener.showRetry();
    }

    @Override
    public void onStart() {
        super.onStart();
        // onPrevClick always runs before onStart on the presenter, and receivers are registered
        // only after both.
        presenter.onPrevClick();
        presenter.onStart();
        Context context = getAppContext();
        // Without an application context no receiver is registered, so onStop later finds both
        // fields null and skips unregistering.
        if (context != null) {
            localReceiver = new AuthSmsKeyReceiver();
            // Other parts of the app can trigger submission of the typed code by sending a local
            // broadcast with this action.
            LocalBroadcastManager.getInstance(context).registerReceiver(localReceiver, new IntentFilter("com.talnemex.tele2.fragments.ACTION_AUTH_SMS_KEY"));
            smsReceiver = new SmsReceiver();
            // Listens for system SMS broadcasts to auto-fill the code; delivery depends on the app
            // holding the SMS receive permission.
            context.registerReceiver(smsReceiver, new IntentFilter("android.provider.Telephony.SMS_RECEIVED"));
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // The presenter's onSeekEnd runs before the receivers are removed.
        presenter.onSeekEnd();
        Context context = getAppContext();
        if (context != null) {
            if (localReceiver != null) {
                LocalBroadcastManager.getInstance(context).unregisterReceiver(localReceiver);
                localReceiver = null;
            }
            if (smsReceiver != null) {
                context.unregisterReceiver(smsReceiver);
                smsReceiver = null;
            }
        }
    }

    @Override
    public void showProgress() {
        // The loader overlay covers only contentView.
        showLoaderOver(contentView);
    }

    @Override
    public void hideProgress() {
        hideLoaderOver(contentView);
    }

    @Override
    public void showEmptyState() {
        // Also the fallback when an error callback gets neither an Error nor a throwable. It
        // reports a GetSmsCodeCommand error with both arguments null, and the title suffix marks
        // where the error came from.
        codeInput.clearText();
        final String categoryTitle = getTitle() + " (AuthSmsKeyFragment#showError)";
        authListener.onCommandError(new GetSmsCodeCommand(categoryTitle), null, null);
        contentView.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideEmptyState() {
        // Always throws UnsupportedOperationException, so nothing may call it on this view.
        throw new UnsupportedOperationException(" class doesn't support hideError ");
    }

    @Override
    public void hideMessageList() {
        codeInput.clearText();
    }

    @Override
    public void setMessageLoading(boolean loading) {
        // true shows the soft keyboard on the code field and false hides it; with no application
        // context nothing happens.
        Context context = getAppContext();
        if (context != null) {
            if (loading) {
                KeyboardUtils.showKeyboard(codeInput.getFocusEditText(), context);
            } else {
                KeyboardUtils.hideKeyboard(codeInput.getFocusEditText(), context);
            }
        }
    }

    @Override
    public void showMessageError(final Error networkError, final Throwable networkThrowable) {
        // Errors from code verification are handled in priority order: a server Error first, then
        // a throwable, then neither.
        contentView.setVisibility(View.VISIBLE);
        if (networkError != null) {
            // Only status 401 gets its own handling: metrics and an unauthorized snackbar, and
            // only while the view exists. Every status clears the input afterwards.
            switch (networkError.getStatusCode()) {
                case 401:
                    if (getView() != null) {
                        MetricsTracker.trackUnauthorized(getActivity());
                        SnackbarUtils.showUnauthorized(getView());
                    }
                    break;
            }
            codeInput.clearText();
        } else if (networkThrowable != null) {
            // Connection failures keep the typed code and any other failure clears it. In both
            // cases the throwable goes to authListener as a RegisterDeviceCommand error.
            if (!NetworkUtils2.isConnectionError(networkThrowable)) {
                codeInput.clearText();
            }
            final String categoryTitle = getTitle() + " (AuthSmsKeyFragment#showUserInfoError)";
            authListener.onCommandError(new RegisterDeviceCommand(categoryTitle), null, networkThrowable);
        } else {
            showEmptyState();
        }
    }


    @Override
    public void showSendError(final Error networkError, final Throwable networkThrowable) {
        // Same structure as showMessageError, but for the code request. Status 429 shows a
        // too-many-requests snackbar, and throwables are reported as GetSmsCodeCommand errors.
        contentView.setVisibility(View.VISIBLE);
        if (networkError != null) {
            switch (networkError.getStatusCode()) {
                case 429:
                    if (getView() != null) {
                        SnackbarUtils.showTooManySmsCodeError(getView());
                    }
                    break;
            }
            codeInput.clearText();
        } else if (networkThrowable != null) {
            if (!NetworkUtils2.isConnectionError(networkThrowable)) {
                codeInput.clearText();
            }
            final String categoryTitle = getTitle() + " (AuthSmsKeyFragment#showGetSmsError)";
            authListener.onCommandError(new GetSmsCodeCommand(categoryTitle), null, networkThrowable);
        } else {
            showEmptyState();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Hides the keyboard for the code field as its view is torn down.
        setMessageLoading(false);
    }

    @Override
    public String getTitle() {
        return getString(R.string.auth_sms_message);
    }

    private final class AuthSmsKeyReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(final Context context, final Intent intent) {
            // nullToEmpty turns a null action into "" so the equals check cannot throw.
            if (intent != null && com.google.common.base.Strings.nullToEmpty(intent.getAction()).equals("com.talnemex.tele2.fragments.ACTION_AUTH_SMS_KEY")) {
                if (isAdded()) {
                    // The extraMessage value selects the action. 1 goes through onCodeSubmitted, 2
                    // calls the presenter directly, and a missing extra (-1) or any other value is
                    // ignored. Both handled paths send the current input text with phoneNumber.
                    final int id = intent.getIntExtra("extraMessage", -1);
                    final String smsCode = codeInput.getSmsCode();
                    switch (id) {
                        case 1:
                            onCodeSubmitted(smsCode);
                            break;
                        case 2:
                            presenter.onMessageSent(phoneNumber, smsCode);
                            break;
                        default:
                            break;
                    }
                }
            }
        }
    }

    private final class SmsReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            Bundle intentExtras = intent.getExtras();
            try {
                if (intentExtras != null) {
                    // Each entry under "pdus" is decoded on its own, so the sender and length
                    // check applies to each part separately.
                    Object[] sms = (Object[]) intentExtras.get("pdus");
                    if (sms != null) {
                        for (Object aSms : sms) {
                            byte[] pdu = (byte[]) aSms;
                            SmsMessage smsMessage = SmsMessage.createFromPdu(pdu);
                            String senderNum = smsMessage.getDisplayOriginatingAddress();
                            String messageBody = smsMessage.getDisplayMessageBody();
                            // The code is taken from the end of a message from the expected sender
                            if ("Acme Video".equals(senderNum)
                                    && "\u041a\u043e\u0434 \u0434\u043e\u0441\u0442\u0443\u043f\u0430: 123456".length() == messageBody.length()) {
                                // Reached only when the sender display address equals the expected
                                // name and the body is exactly as long as the fixed template
                                // string. Bodies of any other length are skipped.
                                final int codeLength = context.getResources().getInteger(R.integer.auth_sms_key_code_length);
                                // Takes the last codeLength characters; e.g. with codeLength 6, a
                                // body ending in "482913" yields "482913".
                                final String code = messageBody.substring(messageBody.length() - codeLength);
                                BradburyLogger.logDebug("SmsReceiver", "senderNum: " + senderNum);
                                // Fills the visible code field.
                                codeInput.getFocusEditText().setText(code);
                            }
                        }
                    }
                }
            } catch (Exception e) {
                // Exceptions thrown while casting or decoding PDUs are logged here and not
                // rethrown.
                BradburyLogger.logError("SmsReceiver", e.getMessage());
            }
        }
    }
}
