/*
 * Shows a confirm/cancel dialog and, on confirm, asks an IndentStatusPresenter to act on the
 * indent id given at creation. The title and indent id travel in the arguments Bundle and are read
 * back in onCreate. The host activity must implement AlertStatusListener. It receives either the
 * cancel or the Indent that the presenter later reports through showIndentSelected. The presenter
 * is built in onActivityCreated and gets onPrevClick in onResume and onSeekEnd in onPause.
 * Progress is a loader drawn over the content view.
 */
package com.talnemex.tele2.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.talnemex.tele2.R;
import com.talnemex.tele2.menu.IndentStatusContract;
import com.talnemex.tele2.models.app.Indent;
import com.talnemex.tele2.presenter.IndentStatusPresenter;
import com.talnemex.tele2.util.ComponentProvider;
import com.talnemex.tele2.util.VodParamUtils;

public class AlertStatusFragment extends BaseLoaderFragment implements View.OnClickListener, IndentStatusContract.IndentCallback {

    private String title;
    private int indentId;

    private AlertStatusListener listener;

    private View content;
    private TextView titleView;

    private IndentStatusContract.IndentClickListener presenter;

    /**
     * Stores the arguments under the same keys that onCreate reads, so the values survive the
     * fragment being recreated.
     */
    public static AlertStatusFragment newInstance(String title, int indentId) {
        AlertStatusFragment fragment = new AlertStatusFragment();

        Bundle args = new Bundle();
        args.putString("extra_title", title);
        args.putInt("extra_indent_id", indentId);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();

        // Without arguments, title stays null and indentId stays 0, and that 0 is what a later
        // confirm sends to the presenter.
        if (args != null) {
            title = args.getString("extra_title");
            indentId = args.getInt("extra_indent_id");
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Activity activity = getActivity();

        // Fails fast here because the cancel button and showIndentSelected both call listener with
        // no null check.
        if (!(activity instanceof AlertStatusListener)) {
            throw new IllegalStateException("Activity must implement OnAlertStatusListener");
        }

        listener = (AlertStatusListener) activity;

        // The presenter needs the activity for its context id holder, so it is created here and
        // not in onCreate; onResume, which runs later, depends on it being set.
        int version = VodParamUtils.getDefaultAppVersion(getActivity());
        presenter = new IndentStatusPresenter(ComponentProvider.createContextIdHolder(getActivity(), version), this);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_video_alert_status, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        view.findViewById(R.id.btn_confirm).setOnClickListener(this);
        view.findViewById(R.id.btn_cancel).setOnClickListener(this);

        titleView = (TextView) view.findViewById(R.id.tv_error_text);
        // A null title, when no arguments were given, leaves the text view empty.
        titleView.setText(title);

        content = view.findViewById(R.id.video_alert_status_content);
    }

    @Override
    public String getTitle() {
        return "";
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

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Confirm does not notify the listener directly; the chosen Indent comes back
            // asynchronously via showIndentSelected.
            case R.id.btn_confirm:
                presenter.onIndentClick(indentId);
                break;
            case R.id.btn_cancel:
                listener.onAlertStatusCancelled();
                break;
        }
    }

    @Override
    public void showIndentSelected(Indent indent) {
        listener.onAlertConfirmed(indent);
    }

    @Override
    public void showProgress() {
        showLoaderOver(content);
    }

    @Override
    public void hideProgress() {
        hideLoaderOver(content);
    }

    /**
     * There is no separate empty view, so both empty-state callbacks only clear the loader over
     * content.
     */
    @Override
    public void showEmptyState() {
        hideProgress();
    }

    @Override
    public void hideEmptyState() {
        hideProgress();
    }

    public interface AlertStatusListener {
        void onAlertStatusCancelled();
        void onAlertConfirmed(Indent indent);
    }
}
