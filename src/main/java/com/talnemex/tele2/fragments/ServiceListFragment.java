/*
 * Shows the list of services in a RecyclerView, with a loading indicator and an error view, as the
 * view of ServiceListPresenter. onViewCreated sends screen metrics, binds the views and creates
 * the presenter; onResume and onPause then call its hooks. An item click flows from the adapter to
 * this fragment and on to the host activity, which onActivityCreated requires to be a
 * ServiceItemListener.
 */
package com.talnemex.tele2.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.talnemex.tele2.R;
import com.talnemex.tele2.adapters.ServiceListAdapter;
import com.talnemex.tele2.menu.ServiceItemListener;
import com.talnemex.tele2.menu.ServiceListView;
import com.talnemex.tele2.models.app.ServiceItem;
import com.talnemex.tele2.presenter.ServiceListPresenter;
import com.talnemex.tele2.util.ComponentProvider;
import com.talnemex.tele2.util.MetricsTracker;
import com.talnemex.tele2.util.VodParamUtils;

import java.util.List;

public class ServiceListFragment extends ToolbarDialogFragment implements ServiceListView, ServiceItemListener {
    private ServiceListAdapter channelAdapter;
    private ServiceItemListener selectListener;
    private ServiceListPresenter presenter;

    private View loadingIndicator;
    private View errorRoot;

    /**
     * Returns a new instance with no arguments.
     */
    public static ServiceListFragment onDone() {
        return new ServiceListFragment();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_service_list, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Both metrics calls run every time the view is created, and the second uses the localized
        // title from getTitle.
        MetricsTracker.sendSubscriptionListEvent(getActivity());
        MetricsTracker.getInstance().addVisibleFlowScreen2(getTitle());
        // The fragment itself is the adapter's click listener, so onServiceClick below receives
        // item clicks.
        channelAdapter = new ServiceListAdapter(this);
        RecyclerView rv = (RecyclerView) view.findViewById(R.id.rv_services);
        loadingIndicator = view.findViewById(R.id.pb_loading_indicator);
        errorRoot = view.findViewById(R.id.view_base_error_root);
        rv.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        rv.setAdapter(channelAdapter);
        final Activity activity = getActivity();
        // Created with the view already bound, so the presenter can call showProgress and
        // showServices right away.
        presenter = new ServiceListPresenter(ComponentProvider.createContextIdHolder(activity, VodParamUtils.getDefaultAppVersion(activity)), this);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // A host that is not a ServiceItemListener fails here with IllegalArgumentException.
        if (!ServiceItemListener.class.isInstance(getActivity())) {
            throw new IllegalArgumentException(" Activity must implement OnServiceSelected");
        }
        selectListener = (ServiceItemListener) getActivity();
    }

    @Override
    public void showServices(List<ServiceItem> services) {
        channelAdapter.setItems(services);
    }

    @Override
    public void onServiceClick(ServiceItem service) {
        // Forwards the click unchanged; selectListener is set only in onActivityCreated.
        selectListener.onServiceClick(service);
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
    public String getTitle() {
        return getString(R.string.profile_services);
    }

    @Override
    public void showProgress() {
        // The loading indicator is only shown while there is nothing in the list
        if (channelAdapter.isEmpty()) {
            loadingIndicator.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void hideProgress() {
        // Hides the indicator whether or not showProgress actually showed it.
        loadingIndicator.setVisibility(View.GONE);
    }

    @Override
    public void showEmptyState() {
        // The error view also serves as the empty state.
        errorRoot.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideEmptyState() {
        errorRoot.setVisibility(View.GONE);
    }
}
