/*
 * Shows a modal error with a message, a hint, a confirm button and a cancel button, configured by
 * an error type read from the arguments. Type 0 is a reconnect prompt with only a confirm button.
 * Types 1 to 3 are not-enough-money variants that show both buttons and may format a price into
 * the hint. For types 1 to 3, onCreate pins the activity's orientation and onDestroy releases it.
 * Host listeners are taken only when the activity implements them. The confirm and cancel handlers
 * check for the listener they need when tapped and throw if it is missing.
 */
package com.talnemex.tele2.fragments;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talnemex.tele2.R;
import com.talnemex.tele2.util.MetricsTracker;

public class ModalErrorFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Either listener may stay null after attach. Each is required only when a button for its
     * error type is tapped.
     */
    private ReconnectListener reconnectListener;
    private ErrorHandleListener errorListener;

    private int errorType;
    /**
     * Holds -1 when no price was passed, as for type 0. Only positive values are written into the
     * hint.
     */
    private int price;

    /** Reconnect error */
    public static ModalErrorFragment createReconnectDialog() {
        return createWithErrorType(0);
    }

    /** Price error */
    public static ModalErrorFragment createRentPriceError(int price, boolean isRentPrice) {
        // isRentPrice selects between the rent and purchase hint formats for type 1.
        final ModalErrorFragment fragment = new ModalErrorFragment();
        final Bundle args = new Bundle();
        args.putInt("extra_error_type", 1);
        args.putInt("extra_price", price);
        args.putBoolean("extraRent", isRentPrice);
        fragment.setArguments(args);
        return fragment;
    }

    /** Price purchase error */
    public static ModalErrorFragment createPurchasePriceError(int price) {
        final ModalErrorFragment fragment = new ModalErrorFragment();
        final Bundle args = new Bundle();
        args.putInt("extra_error_type", 2);
        args.putInt("extra_price", price);
        fragment.setArguments(args);
        return fragment;
    }

    /** Create with explicit error type */
    private static ModalErrorFragment createWithErrorType(int errorType) {
        final ModalErrorFragment fragment = new ModalErrorFragment();
        final Bundle args = new Bundle();
        args.putInt("extra_error_type", errorType);
        fragment.setArguments(args);
        return fragment;
    }

    private TextView messageView;
    private TextView hintView;
    private Button confirmButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final Bundle args = getArguments();
        if (args != null) {
            errorType = args.getInt("extra_error_type");
            // The -1 default marks a missing price. The positive-only checks in onViewCreated
            // treat it like zero.
            price = args.getInt("extra_price", -1);
        }
        // For types 1, 2 and 3, shouldLockOrientation returns false, so the activity is fixed to
        // its current landscape or portrait orientation. Type 0 leaves orientation alone here.
        if (!shouldLockOrientation()) {
            // Configuration orientation values differ from ActivityInfo screen orientation values
            int orientation = getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE
                    ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
                    : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
            getActivity().setRequestedOrientation(orientation);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        Activity activity = getActivity();
        // A missing listener is not an error at this point. onConfirmAction and onCancelAction
        // throw only when the matching type's button is tapped.
        if (activity instanceof ReconnectListener) {
            reconnectListener = (ReconnectListener) activity;
        }
        if (activity instanceof ErrorHandleListener) {
            errorListener = (ErrorHandleListener) activity;
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_modal_error1, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        confirmButton = (Button) view.findViewById(R.id.btn_confirm);
        confirmButton.setOnClickListener(this);

        view.findViewById(R.id.btn_cancel).setOnClickListener(this);

        messageView = (TextView) view.findViewById(R.id.tv_error_text);
        hintView = (TextView) view.findViewById(R.id.tv_error_hint_text);

        switch (errorType) {
            // on reconnect error
            case 0:
                messageView.setText(getString(R.string.dialog_no_connection_title));
                hintView.setText(getString(R.string.fragment_modal_error_hint));
                confirmButton.setText(getString(R.string.fragment_modal_error_confirm));

                // The cast assumes the confirm button's parent in the layout is a LinearLayout;
                // any other parent makes it throw ClassCastException.
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) confirmButton.getLayoutParams();
                params.topMargin = (int) getResources().getDimension(R.dimen.fragment_no_connection_error_confirm_top_margin);
                confirmButton.setLayoutParams(params);

                // Type 0 hides cancel, which is why onCancelAction has no case for it.
                view.findViewById(R.id.btn_cancel).setVisibility(View.GONE);
                MetricsTracker.trackNoConnectionScreen(getActivity());
                break;

            // on error on restricted VOD presentation
            case 1:
                messageView.setText(getString(R.string.general_error_enough_money_info));

                // Only createRentPriceError stores this flag. Without it the default false selects
                // the purchase format.
                boolean isRentVideo = getArguments().getBoolean("extraRent", false);
                int formatRes;
                if (isRentVideo) {
                    formatRes = R.string.error_enough_money_vod_rent;
                } else {
                    formatRes = R.string.error_enough_money_vod_purchase;
                }

                // When the price is zero or less the hint is not set at all, so it keeps the
                // layout's own text. For example, createRentPriceError(0, true) leaves it
                // unchanged.
                if (price > 0) {
                    String s = getString(formatRes, price);
                    hintView.setText(s);
                }

                confirmButton.setText(getString(R.string.general_error_enough_money_confirm_text));
                view.findViewById(R.id.btn_cancel).setVisibility(View.VISIBLE);
                MetricsTracker.trackNotEnoughMoneyScreen(getActivity());
                break;

            // on error on restricted service purchase in dialog
            case 2:
                messageView.setText(getString(R.string.general_error_enough_money_info));
                if (price > 0) {
                    // The price is passed as a string here. For example,
                    // createPurchasePriceError(150) fills the format with "150". A price of zero
                    // or less clears the hint instead.
                    hintView.setText(getString(R.string.service_enough_money_info_format, String.valueOf(price)));
                } else {
                    hintView.setText("");
                }

                confirmButton.setText(getString(R.string.general_error_enough_money_confirm_text));
                view.findViewById(R.id.btn_cancel).setVisibility(View.VISIBLE);
                MetricsTracker.trackNotEnoughMoneyScreen(getActivity());
                break;

            // on error on restricted service purchase at activate screen
            case 3:
                // Type 3 has no message line; only the hint and both buttons are shown.
                messageView.setVisibility(View.GONE);
                hintView.setText(getString(R.string.service_enough_money_service));

                confirmButton.setText(getString(R.string.general_error_enough_money_confirm_text));
                view.findViewById(R.id.btn_cancel).setVisibility(View.VISIBLE);
                MetricsTracker.trackNotEnoughMoneyScreen(getActivity());
                break;
        }
    }

    /**
     * Returns false only for types 1, 2 and 3, and true for 0 and any unlisted type. onCreate pins
     * the orientation and onDestroy restores it on the false branch.
     */
    public boolean shouldLockOrientation() {
        return errorType != 1 && errorType != 2 && errorType != 3;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_confirm:
                onConfirmAction();
                break;
            case R.id.btn_cancel:
                onCancelAction();
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // On phones the orientation returns to user choice for every type, including type 0, which
        // never pinned it. Elsewhere the types that pinned it return to sensor landscape.
        if (getResources().getBoolean(R.bool.isPhone)) {
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
        } else if (!shouldLockOrientation()) {
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        }
    }

    /**
     * Type 0 needs ReconnectListener and types 1 to 3 need ErrorHandleListener. A missing one
     * throws at tap time. Other types do nothing.
     */
    private void onConfirmAction() {
        switch (errorType) {
            case 0:
                if (reconnectListener == null) {
                    throw new IllegalArgumentException(" Activity must implement OnReconnectListener");
                }
                reconnectListener.onReconnect();
                break;

            case 1:
            case 2:
            case 3:
                if (errorListener == null) {
                    throw new IllegalArgumentException(" Activity must implement OnErrorHandleListener");
                }
                errorListener.onConfirmError();
                break;
        }
    }

    /**
     * Type 0 has no case because its cancel button is hidden. Types 1 to 3 need
     * ErrorHandleListener, just as confirm does.
     */
    private void onCancelAction() {
        switch (errorType) {
            case 1:
            case 2:
            case 3:
                if (errorListener == null) {
                    throw new IllegalArgumentException(" Activity must implement OnErrorHandleListener");
                }
                errorListener.onCancelError();
                break;
        }
    }

    /** Interface that should be implemented to react on reconnect / retry action */
    public interface ReconnectListener {
        void onReconnect();
    }

    /** Interface that should be implemented to react on confirm / cancel of errors */
    public interface ErrorHandleListener {
        void onConfirmError();

        void onCancelError();
    }
}
