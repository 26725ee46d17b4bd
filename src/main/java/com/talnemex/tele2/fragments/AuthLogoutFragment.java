/*
 * Shows a two-button confirmation layout and passes each button click to the host activity through
 * OnLogoutListener. onActivityCreated binds that listener, so the activity must implement it or
 * the fragment throws.
 */
package com.talnemex.tele2.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.talnemex.tele2.R;
import com.talnemex.tele2.util.BradburyLogger;

/**
 * Asks the user to confirm or cancel logout.
 */
public class AuthLogoutFragment extends BaseFragment implements View.OnClickListener {

    private static final String LOG_TAG = BradburyLogger.makeLogTag(AuthLogoutFragment.class);

    private OnLogoutListener logoutListener;

    public AuthLogoutFragment() {
    }

    public static AuthLogoutFragment newInstance() {
        return new AuthLogoutFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Both buttons share this fragment as their click listener, and onClick tells them apart
        // by view id.
        final View rootView = inflater.inflate(R.layout.fragment_auth_logout, container, false);
        rootView.findViewById(R.id.btn_confirm).setOnClickListener(this);
        rootView.findViewById(R.id.btn_cancel).setOnClickListener(this);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Fails as soon as the activity is attached when the host cannot receive the result,
        // instead of failing later on the first click.
        if (!OnLogoutListener.class.isInstance(getActivity())) {
            throw new IllegalArgumentException(" Activity must implement AuthLogoutFragment.OnLogoutListener");
        }
        logoutListener = (OnLogoutListener) getActivity();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_confirm:
                logoutListener.onLogoutConfirmed();
                break;
            case R.id.btn_cancel:
                logoutListener.onLogoutCancelled();
                break;
            // Any other view id only logs a warning and calls no listener method.
            default:
                BradburyLogger.logWarning(LOG_TAG, "Unknown click by view " + view);
        }
    }

    /**
     * Implemented by the host activity; exactly one of the two methods runs per button press.
     */
    public interface OnLogoutListener {
        void onLogoutConfirmed();

        void onLogoutCancelled();
    }
}
