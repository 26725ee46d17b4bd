/*
 * Collects a contact email and a problem description and sends them, with device details, as a
 * support request. SupportPresenter is started in onViewCreated and fills in the email and device
 * info through updateDevice. The send button calls sendSupportRequest. The presenter drives the
 * screen back through the DeviceView callbacks: onDone covers the form with a loader and disables
 * sending, onDeviceClick undoes that, showOption reports an email error, and onDeviceChanged
 * confirms the send. The keyboard opens on the email field at start and is hidden for both inputs
 * when the view is destroyed.
 */
package com.talnemex.tele2.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.google.common.base.Preconditions;
import com.talnemex.tele2.R;
import com.talnemex.tele2.menu.DeviceView;
import com.talnemex.tele2.models.app.DeviceInfo;
import com.talnemex.tele2.presenter.SupportPresenter;
import com.talnemex.tele2.util.ComponentProvider;
import com.talnemex.tele2.util.KeyboardUtils;
import com.talnemex.tele2.util.MetricsTracker;
import com.talnemex.tele2.util.SnackbarUtils;

public class FeedbackFragment extends BaseLoaderFragment implements View.OnClickListener, DeviceView {
    private View sendButton;
    private EditText emailInput;
    private EditText problemInput;
    private TextView deviceInfoView;
    private SupportPresenter presenter;


    public static FeedbackFragment newInstance() {
        return new FeedbackFragment();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_feedback, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Each view creation sends a feedback event and records the screen title.
        MetricsTracker.sendFeedbackEvent(getActivity());
        MetricsTracker.getInstance().addVisibleFlowScreen2(getTitle());
        emailInput = (EditText) view.findViewById(R.id.et_email_input);
        problemInput = (EditText) view.findViewById(R.id.et_problem_desc_input);
        // Throws NullPointerException with these messages if the layout lacks either input.
        Preconditions.checkNotNull(emailInput," Edit text email must be not null");
        Preconditions.checkNotNull(problemInput ," Edit text body must be not null ");
        deviceInfoView = (TextView) view.findViewById(R.id.tv_device_info);
        sendButton = view.findViewById(R.id.btn_send_feedback);
        sendButton.setOnClickListener(this);
        presenter = new SupportPresenter(getActivity(), ComponentProvider.createAppComponent(getActivity()), this);
        presenter.onStart();
        final Context context = getAppContext();
        // getAppContext may return null, in which case the keyboard is simply not shown.
        if (context != null) {
            KeyboardUtils.showKeyboard(emailInput, context);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        presenter.onPrevClick();
    }

    @Override
    public void onPause() {
        super.onPause();
        presenter.onSeekEnd();
    }


    /**
     * Builds three lines: the app-version label with the version, the device label with model and
     * device joined by a space, and the Android-version label with the version.
     */
    private String buildDeviceInfoText(DeviceInfo info) {
        final StringBuilder strBuffer = new StringBuilder();
        strBuffer.append(getString(R.string.feedback_app_version)).append(info.getAppVersion()).append("\n")
                .append(getString(R.string.feedback_device))
                .append(String.format("%s %s", info.getModel(), info.getDevice())).append("\n")
                .append(getString(R.string.feedback_android_version)).append(info.getAndroidVersion());
        return strBuffer.toString();
    }


    @Override
    public void updateDevice(String email, DeviceInfo deviceInfo) {
        emailInput.setText(email);
        deviceInfoView.setText(buildDeviceInfoText(deviceInfo));
    }

    @Override
    public void onDone() {
        // Stops repeat sends while the loader covers the view; onDeviceClick removes the loader
        // and makes the button clickable again.
        showLoaderOver(getView());
        sendButton.setClickable(false);
    }

    @Override
    public void onDeviceClick() {
        hideLoaderOver(getView());
        sendButton.setClickable(true);
    }

    @Override
    public void showOption(String message) {
        final Context context = getAppContext();
        if (context != null) {
            KeyboardUtils.showKeyboard(emailInput, context);
        }
        // An empty message selects the empty-email error, and anything else selects the
        // invalid-email error. Either way, the keyboard is shown on the email field first.
        if (message.isEmpty()) {
            if (getView() != null) {
                SnackbarUtils.showMessage(getView(), getString(R.string.feedback_empty_email_error));
            }
        } else {
            if (getView() != null) {
                SnackbarUtils.showMessage(getView(), getString(R.string.feedback_invalid_email_error));
            }
        }
    }

    @Override
    public void onDeviceChanged() {
        if (getView() != null) {
            SnackbarUtils.showMessage(getView(), getString(R.string.feedback_feedback_sent));
        }
        getAppContext();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_send_feedback:
                final String email = emailInput.getText().toString().trim();
                // The body is the trimmed description, then a space and a newline, then the device
                // info text currently on screen.
                final String message = String.format("%s \n%s",
                        problemInput.getText().toString().trim(), deviceInfoView.getText());
                presenter.sendSupportRequest(email, message);
                break;
            default:
                break;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Hides the keyboard for both inputs, since focus may be on either one.
        final Context context = getAppContext();
        if (context != null) {
            KeyboardUtils.hideKeyboard(emailInput, context);
            KeyboardUtils.hideKeyboard(problemInput, context);
        }
    }

    @Override
    public String getTitle() {
        return getResources().getString(R.string.about_feedback);
    }
}
