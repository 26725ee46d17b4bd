/*
 * Shows a phone number passed in as an argument, formatted for display, and asks the user to
 * confirm it; a yes sends that number to a DeviceRegistrationPresenter through onSmsCode. The
 * presenter reports back through the SmsScreenView methods, which forward to the host activity's
 * authListener: a sent SMS goes to showRetry, messages go to showMessage and completion goes to
 * onRefresh. The number is read in onCreate and the presenter is built in onViewCreated. onResume
 * and onPause call the presenter's onPrevClick and onSeekEnd.
 */
package com.talnemex.tele2.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.talnemex.tele2.R;
import com.talnemex.tele2.menu.SmsView;
import com.talnemex.tele2.models.bradbury.Message;
import com.talnemex.tele2.presenter.DeviceRegistrationPresenter;
import com.talnemex.tele2.util.ComponentProvider;
import com.talnemex.tele2.util.MetricsTracker;
import com.talnemex.tele2.util.ViewAnimatorUtils;

public class AuthStartFragment extends BaseLoaderFragment implements View.OnClickListener, SmsView.SmsScreenView {

    private SmsView.SmsListener authPresenter;

    /**
     * Factory storing the number under the key AuthPhoneNumber; a null number leaves the fragment
     * without arguments, so phoneNumber stays null.
     */
    public static AuthStartFragment showOption(String msisdn) {
        AuthStartFragment fragment = new AuthStartFragment();
        if(msisdn!=null) {
            Bundle argument = new Bundle();
            argument.putString("AuthPhoneNumber", msisdn);
            fragment.setArguments(argument);
        }
        return fragment;
    }

    private String phoneNumber;

    public AuthStartFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final Bundle bundle = getArguments();
        if (bundle != null) {
            phoneNumber = bundle.getString("AuthPhoneNumber");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_authorization_start, container, false);
    }

    @Override
    public void onViewCreated(final View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        MetricsTracker.getInstance().addVisibleFlowScreen2(getTitle());

        TextView msisdn = (TextView) view.findViewById(R.id.auth_start_phone_number);
        // formatPhoneNumber receives the raw argument, which may be null.
        msisdn.setText(ViewAnimatorUtils.formatPhoneNumber(phoneNumber));
        view.findViewById(R.id.auth_start_button_yes).setOnClickListener(this);
        view.findViewById(R.id.auth_start_button_no).setOnClickListener(this);
        view.findViewById(R.id.auth_start_terms_of_use).setOnClickListener(this);

        authPresenter = new DeviceRegistrationPresenter(getActivity(),
                ComponentProvider.createAppComponent(getActivity()), this);
    }

    @Override
    public String getTitle() {
        return getString(R.string.auth_start_top_message);
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.auth_start_button_yes:
                // Sends the number as stored, which is null if none was passed in.
                authPresenter.onSmsCode(phoneNumber);
                break;
            case R.id.auth_start_button_no:
                // The no button and the terms link are not handled here but passed to the activity
                // as hideErrors and hideRetry.
                authListener.hideErrors();
                break;
            case R.id.auth_start_terms_of_use:
                authListener.hideRetry();
                break;
        }
    }

    @Override
    public void onSmsSent() {
        authListener.showRetry();
    }

    @Override
    public void showSmsError(com.talnemex.tele2.models.app.Error errorCode) {

    }

    @Override
    public void showSmsMessage(Message messages) {
        authListener.showMessage(messages);
    }

    @Override
    public void onDone() {
        authListener.onRefresh();
    }

    @Override
    public void showProgress() {
        // Uses the plain loader: the container becomes visible at once, with no fade and no
        // toolbar change.
        showLoader();
    }

    @Override
    public void hideProgress() {
        hideLoader();
    }

    @Override
    public void showEmptyState() {

    }

    @Override
    public void hideEmptyState() {
        // Throws every time, so callers must not call hideEmptyState on this screen.
        throw new UnsupportedOperationException(" class doesn't support hideError ");
    }

    @Override
    public void onResume() {
        super.onResume();
        // The presenter is already set here because onViewCreated runs before onResume.
        authPresenter.onPrevClick();
    }

    @Override
    public void onPause() {
        super.onPause();
        authPresenter.onSeekEnd();
    }
}
