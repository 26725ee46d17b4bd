/*
 * Shows the authorization entry layout and forwards a MsisdnPresenter's results to the host
 * activity, which it uses as an ErrorHandlingView. The presenter is created with this fragment as
 * its listener. A found number goes to showMsisdn, while the empty state records a phone-auth
 * metric and calls showMsisdn with null. The presenter exists from onActivityCreated onward:
 * onResume calls onPrevClick then onStart, and onPause calls onSeekEnd.
 */
package com.talnemex.tele2.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.talnemex.tele2.R;
import com.talnemex.tele2.menu.ErrorHandlingView;
import com.talnemex.tele2.menu.MsisdnContract;
import com.talnemex.tele2.models.bradbury.Msisdn;
import com.talnemex.tele2.presenter.MsisdnPresenter;
import com.talnemex.tele2.util.ComponentProvider;
import com.talnemex.tele2.util.MetricsTracker;

public class AuthEntryPointFragment extends BaseLoaderFragment implements MsisdnContract.MsisdnListener {

    private ErrorHandlingView entryPointListener;
    private MsisdnPresenter authPresenter;

    /**
     * Factory with no arguments, since the fragment reads none.
     */
    public static AuthEntryPointFragment onDone() {
        return new AuthEntryPointFragment();
    }

    public AuthEntryPointFragment() {
    }

    @Override
    public String getTitle() {
        return "";
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_authorization_entry_point, parent, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The super call has already thrown unless the activity is an ErrorHandlingView, so by
        // here the activity is also stored in entryPointListener, the same object as authListener.
        if (ErrorHandlingView.class.isInstance(getActivity())) {
            entryPointListener = (ErrorHandlingView) getActivity();
            authPresenter = new MsisdnPresenter(ComponentProvider.createAppComponent(getActivity()), this);
        } else {
            throw new IllegalArgumentException(" Activity must implement OnAuthEntryPoint");
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        authPresenter.onPrevClick();
        authPresenter.onStart();

    }

    @Override
    public void onPause() {
        super.onPause();
        authPresenter.onSeekEnd();
    }


    @Override
    public void onMsisdn(Msisdn msisdn) {
        entryPointListener.showMsisdn(msisdn);
    }

    @Override
    public void showProgress() {
        // Passing null as the content means only the loader overlay fades in while the toolbar
        // fades out.
        showLoaderOver(null);
    }

    @Override
    public void hideProgress() {
    }

    @Override
    public void showEmptyState() {
        MetricsTracker.sendPhoneAuthEvent(getActivity());
        entryPointListener.showMsisdn(null);
    }

    @Override
    public void hideEmptyState() {

    }
}
