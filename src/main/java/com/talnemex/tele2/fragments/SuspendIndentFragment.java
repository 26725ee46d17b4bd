/*
 * Lets the user confirm a refresh of a suspended Indent and shows the result. The Indent given at
 * creation fills a price line and a confirm button. Confirm shows a loader and starts
 * ServiceLauncher.refreshIndent, and the outcome comes back as a broadcast. The receiver is
 * registered between onStart and onStop. It hides the loader, then either hands an active Indent
 * and the optional back Bundle to the host's SuspendIndentListener, or shows a toast chosen from
 * the Indent status or an error code. The listener is optional: it is set only when the host
 * implements it and is cleared on detach, so every use checks for null.
 */
package com.talnemex.tele2.fragments;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.talnemex.tele2.R;
import com.talnemex.tele2.models.app.Indent;
import com.talnemex.tele2.util.ChannelNavigator;
import com.talnemex.tele2.util.ServiceLauncher;

public class SuspendIndentFragment extends BaseLoaderFragment implements View.OnClickListener {

    private Indent indent;
    private Button confirmButton;
    private TextView purchaseText;
    private View content;
    @Nullable
    private SuspendIndentListener listener;

    private final BroadcastReceiver statusReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            hideContent();
            Indent indent = intent.getParcelableExtra("extraIndent");
            // A missing status code reads as 0, the success path.
            int statusCode = intent.getIntExtra("extraStatusCode", 0);
            if (statusCode == 0) {
                // Example: code 0 with an Indent whose status is on is delivered to the host; code
                // 0 with a null Indent falls to showStatusMessage and its generic error text.
                if (indent != null && indent.isStatusOn()) {
                    deliverIndent(indent);
                } else {
                    showStatusMessage(indent);
                }
            } else {
                showErrorForCode(statusCode);
            }
        }
    };

    @NonNull
    public static SuspendIndentFragment newInstance(@NonNull Indent indent) {
        return SuspendIndentFragment.newInstance(indent, null);
    }

    @NonNull
    public static SuspendIndentFragment newInstance(@NonNull Indent indent, @Nullable Bundle backBundle) {
        SuspendIndentFragment fragment = new SuspendIndentFragment();

        Bundle args = new Bundle();
        args.putParcelable("indent", indent);
        // backBundle may be null; it is stored untouched and returned to the listener in
        // deliverIndent.
        args.putParcelable("extras", backBundle);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(false);
        Bundle args = getArguments();
        // Assumes the arguments exist, which holds only when built through newInstance; a null
        // Indent is rejected immediately.
        Indent indent = args.getParcelable("indent");
        if (indent == null) {
            throw new IllegalArgumentException("Indent should not be null");
        } else {
            this.indent = indent;
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Activity parent = getActivity();
        if (parent instanceof SuspendIndentListener) {
            this.listener = (SuspendIndentListener) parent;
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_suspend_indent, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        content = view.findViewById(R.id.suspend_indent_content);

        view.findViewById(R.id.refresh_indent_button_recharge).setOnClickListener(this);
        purchaseText = (TextView) view.findViewById(R.id.refresh_purchase_text);
        confirmButton = (Button) view.findViewById(R.id.btn_confirm);
        confirmButton.setOnClickListener(this);

        view.findViewById(R.id.btn_cancel).setOnClickListener(this);

        bindIndent(indent);
    }

    private void bindIndent(@NonNull Indent indent) {
        String price = indent.getRefreshText();
        purchaseText.setText(price);
        // The price line is hidden when the refresh text is null or empty.
        purchaseText.setVisibility(!TextUtils.isEmpty(price) ? View.VISIBLE : View.GONE);

        String buttonText = indent.getRefreshButton();
        boolean buttonVisible = indent.isButtonVisible();
        confirmButton.setText(buttonText);
        // The button shows only when it has non-empty text and the Indent marks it visible; either
        // condition alone hides it.
        confirmButton.setVisibility(!TextUtils.isEmpty(buttonText) && buttonVisible ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Results that arrive while the fragment is stopped are not received, because registration
        // lasts only from here to onStop.
        getActivity().registerReceiver(statusReceiver, new IntentFilter("com.talnemex.tele2.services.ACTION_INDENT_REFRESHED"));
    }

    @Override
    public String getTitle() {
        return null;
    }

    public void onDone() {
        showLoaderOver(content);
    }

    public void deliverIndent(@NonNull Indent indent) {
        if (listener != null) {
            Bundle backBundle = getArguments().getParcelable("extras");
            listener.onIndentUpdated(indent, backBundle);
        }
    }

    public void showMessage(String message, boolean dialogDismiss) {
        if (getView() != null) {
            Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
        }
        // Dismissal is requested even when there is no view to show the toast.
        if (dialogDismiss && listener != null) {
            listener.onDismissRequested();
        }
    }

    public void hideContent() {
        hideLoaderOver(content);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_cancel:
                if (listener != null) {
                    listener.onDismissRequested();
                }
                break;
            case R.id.btn_confirm:
                confirmIndent(indent);
                break;
            case R.id.refresh_indent_button_recharge:
                // Recharge opens the payment URL from string resources and leaves the dialog open.
                ChannelNavigator.openUrl(getActivity(), getString(R.string.payment_url));
                break;
        }
    }

    private void confirmIndent(@NonNull Indent indent) {
        onDone();
        ServiceLauncher.refreshIndent(getActivity(), indent);
    }

    private void showStatusMessage(@Nullable Indent indent) {
        // Checks run in order: on gives a connected message, off or pending off a disconnected
        // message with the title, alert or processing the Indent's own error message, and any
        // other status or a null Indent the generic change error.
        String text = indent != null ?
                indent.isStatusOn() ? getString(R.string.service_connected, indent.getTitle())
                        : indent.isStatusOff() ? getString(R.string.service_disconnected, indent.getTitle())
                        : indent.isStatusAlert() ? indent.getErrorMessage()
                        : indent.isStatusPendingOff() ? getString(R.string.service_disconnected, indent.getTitle())
                        : indent.isStatusProcessing() ? indent.getErrorMessage()
                        : getString(R.string.service_error_change)
                : getString(R.string.service_error_change);
        showMessage(text, true);
    }

    private void showErrorForCode(int errorCode) {
        switch (errorCode) {
            // 402 shows the no-money message without dismissing, so the recharge button stays
            // reachable; 404 and every other code dismiss after the toast.
            case 402:
                showMessage(getString(R.string.service_error_no_money), false);
                break;
            case 404:
                showMessage(getString(R.string.service_error_unknown_number), true);
                break;
            default:
                showMessage(getString(R.string.service_error_change), true);
        }
    }

    @Override
    public void onStop() {
        // Unregisters before super.onStop, pairing with the registration in onStart.
        getActivity().unregisterReceiver(statusReceiver);
        super.onStop();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    public interface SuspendIndentListener {
        void onDismissRequested();
        void onIndentUpdated(Indent indent, @Nullable Bundle backBundle);
    }
}
