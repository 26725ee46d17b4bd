/*
 * Shows an app-update prompt whose layout and buttons depend on two flags fixed at creation. A
 * forced update gets its own layout. Only an update that is neither forced nor critical has its
 * title replaced and its cancel button shown. Confirm opens the store page through
 * ChannelNavigator. Cancel reports to the host activity through AppUpdateListener. A metrics event
 * recording the update type is sent when the activity is created.
 */
package com.talnemex.tele2.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.talnemex.tele2.R;
import com.talnemex.tele2.util.BradburyLogger;
import com.talnemex.tele2.util.ChannelNavigator;
import com.talnemex.tele2.util.MetricsTracker;

public class AppUpdateFragment extends BaseFragment implements View.OnClickListener {

    private static final String logTag = BradburyLogger.makeLogTag(AppUpdateFragment.class);

    private AppUpdateListener listener;

    /**
     * Both flags default to false when no arguments were supplied, which selects the non-critical
     * optional prompt.
     */
    private boolean forceUpdate, criticalUpdate;

    public static AppUpdateFragment newInstance(final boolean updateType, final boolean isCriticalUpdate) {
        final AppUpdateFragment fragment = new AppUpdateFragment();
        final Bundle bundle = new Bundle();
        bundle.putBoolean("extraUpdateType", updateType);
        bundle.putBoolean("extraIsCritical", isCriticalUpdate);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final Bundle args = getArguments();
        if (args != null) {
            forceUpdate = args.getBoolean("extraUpdateType");
            criticalUpdate = args.getBoolean("extraIsCritical");
        }
        BradburyLogger.logDebug(logTag, "mIsForceUpdate: " + forceUpdate
                + " mIsCriticalUpdate: " + criticalUpdate);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        // Example: forceUpdate true picks the force layout; forceUpdate false with criticalUpdate
        // true picks the regular layout but skips the block below, so cancel keeps whatever
        // visibility the layout declares.
        final int layoutResId = forceUpdate ? R.layout.fragment_update_force_app : R.layout.fragment_update_app;
        final View view = inflater.inflate(layoutResId, container, false);
        final Button confirmButton = (Button) view.findViewById(R.id.btn_confirm);
        confirmButton.setOnClickListener(this);
        if (!forceUpdate && !criticalUpdate) {
            final TextView titleText = (TextView) view.findViewById(R.id.info_dialog_title);
            titleText.setText(R.string.fragment_update_app_text_update_non_critical);
            final View cancelButton = view.findViewById(R.id.btn_cancel);
            cancelButton.setVisibility(View.VISIBLE);
            cancelButton.setOnClickListener(this);
        }
        return view;
    }

    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        MetricsTracker.sendUpdateEvent(getActivity(), forceUpdate);
        // The listener is only needed for cancel, which is shown only in the non-forced,
        // non-critical case.
        listener = (AppUpdateListener) getActivity();
    }

    @Override
    public void onClick(final View v) {
        switch (v.getId()) {
            case R.id.btn_confirm:
                openUpdate();
                break;
            case R.id.btn_cancel:
                listener.onUpdateSkipped();
                break;
            default:
                BradburyLogger.logWarning(logTag, "Unknown click by view " + v);
        }
    }

    private void openUpdate() {
        // Guards against clicks delivered after detachment, when getActivity would no longer
        // return the host.
        if (isAdded()) {
            ChannelNavigator.openAppStorePage(getActivity());
        }
    }

    public interface AppUpdateListener {
        void onUpdateSkipped();
    }

    /**
     * Lets callers tell which kind of prompt this instance shows.
     */
    public boolean isForceUpdate() {
        return forceUpdate;
    }
}
