/*
 * Asks the user to confirm turning off a service. The factory packs the id, name and cost into the
 * arguments, onCreate reads them back, and onCreateView shows a caption with the name or a generic
 * text. The confirm and cancel buttons report to the host activity, which must implement
 * OnServiceTurnOffListener.
 */
package com.talnemex.tele2.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.talnemex.tele2.R;
import com.talnemex.tele2.util.BradburyLogger;

public class ServiceTurnOffFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Tag used for the warning about unknown clicks.
     */
    private static final String TAG = BradburyLogger.makeLogTag(ServiceTurnOffFragment.class);

    private OnServiceTurnOffListener listener;
    private int serviceId;
    private double cost;
    private String serviceName;

    public static ServiceTurnOffFragment newInstance(int serviceId, String serviceName, double cost) {
        Bundle args = new Bundle();
        args.putInt("extra_service_id", serviceId);
        args.putString("extra_service_name", serviceName);
        args.putDouble("extra_cost", cost);
        ServiceTurnOffFragment fragment = new ServiceTurnOffFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Expects arguments set by newInstance; a missing id reads as -1, a missing cost as 0 and
        // a missing name as null.
        Bundle args = getArguments();
        serviceId = args.getInt("extra_service_id", -1);
        cost = args.getDouble("extra_cost", 0d);
        serviceName = args.getString("extra_service_name");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_service_turn_off, container, false);
        TextView caption = (TextView) view.findViewById(R.id.info_dialog_title);

        // A null name picks the generic caption; otherwise the name is inserted into the caption's
        // format string.
        if (serviceName == null) {
            caption.setText(R.string.fragment_service_off_caption_text_empty);
        } else {
            caption.setText(getString(R.string.fragment_service_off_caption_text, serviceName));
        }
        view.findViewById(R.id.btn_confirm).setOnClickListener(this);
        view.findViewById(R.id.btn_cancel).setOnClickListener(this);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // A host that does not implement OnServiceTurnOffListener fails with
        // IllegalArgumentException.
        if (!OnServiceTurnOffListener.class.isInstance(getActivity())) {
            throw new IllegalArgumentException(" Activity must implement OnAuthInfo");
        }
        listener = (OnServiceTurnOffListener) getActivity();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_confirm:
                // Passes the name and id read in onCreate.
                listener.onConfirm(serviceName, serviceId);
                break;
            case R.id.btn_cancel:
                listener.onCancel();
                break;
            default:
                // Clicks from any other view only log a warning.
                BradburyLogger.logWarning(TAG, "Unknown click by view " + v);
        }
    }

    public interface OnServiceTurnOffListener {
        void onConfirm(String serviceName, int serviceId);
        void onCancel();
    }
}
