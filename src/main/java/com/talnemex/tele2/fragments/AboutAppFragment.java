/*
 * Shows the about screen: it records two metrics when its view is created, fills in a version
 * label and a logo, and passes taps on its three buttons to the host activity. The host must
 * implement AboutAppListener. onActivityCreated checks this and throws if it does not, so the
 * listener is set before any click can reach onClick.
 */
package com.talnemex.tele2.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.talnemex.tele2.R;
import com.talnemex.tele2.util.MetricsTracker;

public class AboutAppFragment extends ToolbarDialogFragment implements View.OnClickListener {
    private AboutAppListener listener;

    public static AboutAppFragment onDone() {
        return new AboutAppFragment();
    }

    @Override
    public String getTitle() {
        return getString(R.string.profile_about);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_about_app, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Both metrics calls run every time the view is created, so a view rebuilt from the back
        // stack records the screen again.
        MetricsTracker.trackAboutAppScreen(getActivity());
        MetricsTracker.getInstance().addVisibleFlowScreen2(getTitle());

        view.findViewById(R.id.rate_btn_layout).setOnClickListener(this);
        ((RelativeLayout) view.findViewById(R.id.feedback_btn_layout)).setOnClickListener(this);
        view.findViewById(R.id.logging_btn_layout).setOnClickListener(this);

        TextView tvAppVersion = (TextView)view.findViewById(R.id.tv_app_version);
        // The version shown is the literal in this call, joined to the localized prefix by one
        // space. Nothing here reads it from the installed package.
        tvAppVersion.setText(String.format("%s %s", getString(R.string.about_app_version_short), "5.12.8"));

        final ImageView imageView = (ImageView)view.findViewById(R.id.about_img_logo);
        // Glide.with(this) ties the load to this fragment's lifecycle, so the request is paused
        // and cleared along with the fragment.
        Glide.with(this)
                .load(R.drawable.img_tele2_logo)
                .into(imageView);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Activity activity = getActivity();
        // Failing here at attach time gives a clear message instead of a NullPointerException on
        // the first tap.
        if (!AboutAppListener.class.isInstance(activity)) {
            throw new IllegalArgumentException(" Activity must implement OnOpenPageSelected");
        } else {
            listener = (AboutAppListener) activity;
        }
    }

    @Override
    public void onClick(View view) {
        // Only the three ids wired in onViewCreated are routed; any other id is ignored silently.
        switch (view.getId()) {
            case R.id.rate_btn_layout:
                listener.onRateClick();
                break;
            case R.id.feedback_btn_layout:
                listener.onFeedbackClick();
                break;
            case R.id.logging_btn_layout:
                listener.onLoggingClick();
                break;
        }
    }

    public interface AboutAppListener {
        void onRateClick();
        void onFeedbackClick();
        void onLoggingClick();
    }
}
