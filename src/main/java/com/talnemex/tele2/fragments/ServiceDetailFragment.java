/*
 * Displays one service's details: title, description, tariff text, a list of channel names, an
 * activate button and a recharge/refresh panel. The fragment is the passive view of
 * ServiceDetailPresenter. onViewCreated binds all views first, and onActivityCreated then builds
 * the presenter with the service id from the arguments and starts it, so presenter callbacks
 * always find the views bound. The presenter pushes data back through the ServicesView methods.
 * Clicks go either to the presenter or, for recharge, purchase and disable, to the host activity
 * through OnServiceDisableListener.
 */
package com.talnemex.tele2.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewAnimator;

import com.bumptech.glide.Glide;
import com.talnemex.tele2.R;
import com.talnemex.tele2.adapters.ServiceChannelAdapter;
import com.talnemex.tele2.adapters.BaseListAdapter;
import com.talnemex.tele2.menu.ServicesScreen;
import com.talnemex.tele2.models.app.ServiceDescription;
import com.talnemex.tele2.models.app.ServiceItem;
import com.talnemex.tele2.presenter.ServiceDetailPresenter;
import com.talnemex.tele2.util.ComponentProvider;
import com.talnemex.tele2.util.VodParamUtils;
import com.talnemex.tele2.util.ViewAnimatorUtils;
import com.talnemex.tele2.util.loader.GlideImageLoader;
import com.talnemex.tele2.util.loader.ImageLoader;

import java.util.List;

public class ServiceDetailFragment extends BaseLoaderFragment implements View.OnClickListener, ServicesScreen.ServicesView {

    private TextView titleView;
    private TextView descriptionView;
    private TextView tariffView;
    private Button activateButton;
    private ViewGroup purchaseContainer;
    private TextView rechargeText;
    private Button refreshButton;
    private ImageView posterView;
    private BaseListAdapter<String> channelAdapter;
    private OnServiceDisableListener listener;
    private ServicesScreen.ServiceClickListener presenter;
    private ImageLoader imageLoader;
    private ViewAnimator animator;
    private View contentContainer;
    private View channelContainer;

    /**
     * The id is read back in onActivityCreated, which falls back to -1 if it is missing.
     */
    public static ServiceDetailFragment showService(int serviceId) {
        Bundle arg = new Bundle();
        arg.putInt("extraServiceId", serviceId);
        ServiceDetailFragment fragment = new ServiceDetailFragment();
        fragment.setArguments(arg);
        return fragment;
    }

    @Override
    protected int getNavigationIcon() {
        return R.drawable.ico_back_white;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_detail_service, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        channelContainer = view.findViewById(R.id.available_channel_container);

        titleView =(TextView) view.findViewById(R.id.tv_service_package);
        descriptionView = (TextView) view.findViewById(R.id.tv_service_description);
        tariffView = (TextView) view.findViewById(R.id.tv_service_tariff_plan);
        activateButton = (Button) view.findViewById(R.id.btn_service_activate);
        purchaseContainer = (ViewGroup) view.findViewById(R.id.refresh_purchase_container);
        rechargeText = (TextView) view.findViewById(R.id.refresh_purchase_text);
        refreshButton = (Button) view.findViewById(R.id.btn_purchase_refresh);
        posterView = (ImageView) view.findViewById(R.id.img_service_poster);
        RecyclerView rv = (RecyclerView) view.findViewById(R.id.rv_available_channel);
        rv.setNestedScrollingEnabled(false);
        // The animator fades between its children; setServiceState selects the activate-button
        // child by id.
        animator = (ViewAnimator) view.findViewById(R.id.btn_service_animator);
        animator.setInAnimation(getActivity(), R.anim.fade_in);
        animator.setOutAnimation(getActivity(), R.anim.fade_out);

        activateButton.setOnClickListener(this);
        view.findViewById(R.id.refresh_purchase_button_recharge).setOnClickListener(this);
        refreshButton.setOnClickListener(this);

        contentContainer = view.findViewById(R.id.service_content_container);
        rv.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        // Starts with no items; showServiceNames fills the list later.
        channelAdapter = new ServiceChannelAdapter(null);
        rv.setAdapter(channelAdapter);

        getToolbar().setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.colorTransparent));
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        imageLoader = new GlideImageLoader(Glide.with(this));

        Activity activity = getActivity();
        // A host that does not implement OnServiceDisableListener fails with IllegalStateException
        // before the presenter is built.
        if (!(activity instanceof OnServiceDisableListener)) {
            throw new IllegalStateException("Activity must implement OnServiceDisableListener");
        }
        listener = (OnServiceDisableListener) activity;
        // A missing argument bundle or key gives -1, which is passed to the presenter unchanged.
        int serviceId = getArguments() != null ? getArguments().getInt("extraServiceId", -1) : -1;
        // Both components are built from the same activity and default app version, and this
        // fragment is passed in as the view. onStart is called at once, so loading begins as soon
        // as the activity exists.
        presenter = new ServiceDetailPresenter(ComponentProvider.createContextIdHolder(activity, VodParamUtils.getDefaultAppVersion(activity)),
                ComponentProvider.createContextIdComponent(activity, VodParamUtils.getDefaultAppVersion(activity)), this, serviceId, getActivity());
        presenter.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Paired with onSeekEnd in onPause, so every resume has a matching pause call on the
        // presenter.
        presenter.onPrevClick();
    }

    @Override
    public void onPause() {
        super.onPause();
        presenter.onSeekEnd();
    }

    /**
     * Repeats the start call made at creation; it needs onActivityCreated to have run, or
     * presenter is still null.
     */
    public void onDone() {
        presenter.onStart();
    }

    @Override
    public String getTitle() {
        // An empty title leaves the transparent toolbar without text.
        return "";
    }

    @Override
    public void onClick(View v) {
        // Clicks on views other than these three ids are ignored.
        switch (v.getId()) {
            case R.id.btn_service_activate:
                presenter.onSubscribe();
                break;
            case R.id.refresh_purchase_button_recharge:
                listener.onRechargeRequested();
                break;
            case R.id.btn_purchase_refresh:
                presenter.onCancel();
                break;
        }
    }

    public void selectService(int position) {
        // The position is passed on unchanged; the presenter resolves what it refers to.
        presenter.onServiceSelected(position);
    }

    @Override
    public void showServiceDescription(ServiceDescription description) {
        // A null description leaves the texts already shown untouched.
        if (description!= null) {
            titleView.setText(description.getTitle());
            descriptionView.setText(description.getDetailDescription());
            tariffView.setText(description.getDetailSubTitle());
        }
    }

    @Override
    public void showProgress() {
        // The purchase panel is hidden while loading; only showServiceDialog makes it visible
        // again.
        purchaseContainer.setVisibility(View.GONE);
        showLoaderOver(contentContainer);
    }

    @Override
    public void hideProgress() {
        hideLoaderOver(contentContainer);
    }

    @Override
    public void showEmptyState() {

    }

    @Override
    public void hideEmptyState() {

    }

    @Override
    public void setServiceState(String stringFromModel, boolean clearAll) {
        // clearAll hides the whole animator. Otherwise the activate child is looked up, and if
        // findChildIndex returns -1 the animator is shown but neither the displayed child nor the
        // button text changes.
        if (clearAll) {
            animator.setVisibility(View.GONE);
        } else {
            animator.setVisibility(View.VISIBLE);
            int displayed = ViewAnimatorUtils.findChildIndex(animator, R.id.btn_service_activate);
            if (displayed != -1) {
                animator.setDisplayedChild(displayed);
                activateButton.setText(stringFromModel);
            }
        }
    }

    @Override
    public void showService(ServiceItem serviceItem) {
        listener.onServiceDisable(serviceItem);
    }

    @Override
    public void showServiceNames(List<String> names) {
        // The channel section becomes visible on the first delivery of names and is never hidden
        // again here.
        if (channelContainer.getVisibility() != View.VISIBLE)
            channelContainer.setVisibility(View.VISIBLE);
        channelAdapter.setItems(names);
    }

    @Override
    public void showServiceAt(int amount, ServiceItem item) {
        // The item's price is passed as the replenish argument and its title as the service name,
        // in the order the interface declares.
        listener.onServicePurchase(amount, item.getPrice(), item.getTitle());
    }

    @Override
    public void showOption(String text) {
        // Without a view, for example after onDestroyView, the message is dropped.
        if (getView() != null) {
            Snackbar.make(getView(), text, Snackbar.LENGTH_LONG).show();
        }
    }

    @Override
    public void showServiceDialog(String rechargeText, String refreshText, boolean enabledButton) {
        // Example: recharge text "X" with empty refresh text shows the panel and the text but
        // hides the button; if both are empty the whole panel is hidden; enabledButton false hides
        // the button even when it has text.
        purchaseContainer.setVisibility(TextUtils.isEmpty(rechargeText) && TextUtils.isEmpty(refreshText) ? View.GONE : View.VISIBLE);
        this.rechargeText.setText(rechargeText);
        this.rechargeText.setVisibility(TextUtils.isEmpty(rechargeText) ? View.GONE : View.VISIBLE);
        this.refreshButton.setText(refreshText);
        this.refreshButton.setVisibility(TextUtils.isEmpty(refreshText) || !enabledButton ? View.GONE : View.VISIBLE);
    }

    public String getPackageName() {
        // Returns null instead of an empty string when no title has been set yet.
        return TextUtils.isEmpty(titleView.getText()) ? null : titleView.getText().toString();
    }

    /**
     * The host activity must implement this; onActivityCreated enforces it.
     */
    public interface OnServiceDisableListener {
        void onRechargeRequested();

        void onServicePurchase(int amount, int replenish, String serviceName);

        void onServiceDisable(ServiceItem item);
    }
}
