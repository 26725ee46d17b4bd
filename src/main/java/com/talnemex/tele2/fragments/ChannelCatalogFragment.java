/*
 * Lists TV channels in a RecyclerView, as a grid in tablet mode and a vertical list otherwise.
 * Channel taps and searches go to TvCatalogPresenter as a payment check. Its answers (indent
 * details, an option or an error) are forwarded to the host's ChannelCatalogListener.
 * onViewCreated sets up the adapter, presenter and a broadcast receiver for channel updates.
 * onDestroyView unregisters that receiver and cancels EPG alarms. Channels the presenter adds or
 * updates are merged into the adapter and get an EPG alarm through the EpgAlarmManager singleton.
 * That singleton also maps channel ids to ChannelItems for updates and broadcasts.
 */
package com.talnemex.tele2.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.bumptech.glide.Glide;
import com.talnemex.tele2.R;
import com.talnemex.tele2.adapters.TvCatalogAdapter;
import com.talnemex.tele2.menu.IndentView;
import com.talnemex.tele2.models.app.ChannelItem;
import com.talnemex.tele2.models.app.Indent;
import com.talnemex.tele2.presenter.TvCatalogPresenter;
import com.talnemex.tele2.util.AppPreferences;
import com.talnemex.tele2.util.BradburyLogger;
import com.talnemex.tele2.util.ComponentProvider;
import com.talnemex.tele2.util.EpgAlarmManager;
import com.talnemex.tele2.util.VodParamUtils;
import com.talnemex.tele2.util.loader.GlideImageLoader;

public class ChannelCatalogFragment extends BaseFragment
        implements TvCatalogAdapter.ChannelClickListener, IndentView, Refreshable {

    private ChannelCatalogListener listener;
    private TvCatalogAdapter channelAdapter;
    private boolean tabletMode;
    private View errorRoot;
    private ProgressBar progressBar;
    private TvCatalogPresenter presenter;
    private ChannelUpdateReceiver updateReceiver;

    public static ChannelCatalogFragment newInstance(boolean tabletMode) {
        Bundle arguments = new Bundle();
        arguments.putBoolean("TabletMode", tabletMode);

        ChannelCatalogFragment catalogFragment = new ChannelCatalogFragment();
        catalogFragment.setArguments(arguments);
        return catalogFragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_tv_catalog, container, false);
    }

    @Override
    public void onViewCreated(final View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The host check runs here, not in onAttach, so a wrong host fails as soon as the view is
        // built.
        if (!ChannelCatalogListener.class.isInstance(getActivity())) {
            throw new IllegalArgumentException(" Activity must implement OnChannelSelected");
        }
        listener = (ChannelCatalogListener) getActivity();

        // Registered once per view creation and unregistered in onDestroyView, keeping the pair
        // balanced across view recreation.
        updateReceiver = new ChannelUpdateReceiver();
        getActivity().registerReceiver(updateReceiver, new IntentFilter("com.tv.catalog.android.UPDATE_ACTION"));

        Bundle arguments = getArguments();
        if (arguments != null) {
            tabletMode = arguments.getBoolean("TabletMode");
        }

        channelAdapter = new TvCatalogAdapter(
                new GlideImageLoader(Glide.with(this)), this);
        // The adapter formats times in the user's stored zone; refresh re-reads it so a changed
        // zone takes effect.
        channelAdapter.setTimeZone(AppPreferences.getUserTimeZone(getActivity()));

        errorRoot = view.findViewById(R.id.view_base_error_root);
        progressBar = (ProgressBar) view.findViewById(R.id.pb_loading_indicator);
        final RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.rv_channel_catalog);

        if (tabletMode) {
            // The column count comes from resources, so it can differ per device configuration.
            final int countSpan = getResources().getInteger(R.integer.number_tv_catalog_columns_grid_group);
            recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), countSpan, GridLayoutManager.VERTICAL, false));
        } else {
            final LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
            recyclerView.setLayoutManager(layoutManager);
        }
        recyclerView.setAdapter(channelAdapter);

        final int version = VodParamUtils.getDefaultAppVersion(getActivity());
        presenter = new TvCatalogPresenter(
                ComponentProvider.createContextIdComponent(getActivity(), version),
                ComponentProvider.createContextIdHolder(getActivity(), version),
                this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each resume calls onPrevClick and then onStart, so the catalog reloads every time the
        // fragment becomes visible again.
        presenter.onPrevClick();
        presenter.onStart();
    }

    @Override
    public void onPause() {
        super.onPause();
        presenter.onSeekEnd();
    }

    @Override
    public void onChannelClicked(ChannelItem channelItem) {
        presenter.checkChannelPayment(channelItem.getId());
    }

    @Override
    public void hideEmptyState() {
        errorRoot.setVisibility(View.GONE);
    }

    @Override
    public boolean isIndentVisible() {
        // A missing adapter, before onViewCreated, counts as empty.
        return channelAdapter == null
                || channelAdapter.isEmpty();
    }

    @Override
    public void showIndentDetails(Indent indent, String videoId) {
        // Drops presenter results that arrive after the view is gone or the fragment is detached.
        if (getView() != null && isAdded()) {
            listener.onChannelIndent(videoId, indent);
        }
    }

    @Override
    public void showOption(String articleId) {
        listener.onChannelAction(articleId);
    }

    @Override
    public void showIndentError(String message, Throwable error) {
        listener.onChannelError(message, error);
    }

    @Override
    public void onChannelAdded(ChannelItem channel) {
        // Null channels and channels already in the adapter are ignored, so repeated loads do not
        // duplicate rows or alarms.
        if (channel != null && channelAdapter.indexOfItem(channel) == -1) {
            channelAdapter.addItem(channel);
            EpgAlarmManager.getInstance().scheduleEpgAlarm(getActivity(), channel);
        }
    }

    @Override
    public void onChannelUpdated(ChannelItem channel) {
        // The adapter lookup needs the stored instance, so the previous item is fetched by id from
        // EpgAlarmManager; channel itself must not be null because getId is called on it. If the
        // manager does not know the id or the adapter lacks the item, nothing changes.
        ChannelItem oldChannel = EpgAlarmManager.getInstance().getChannel(channel.getId());
        if (oldChannel != null && channelAdapter.indexOfItem(oldChannel) != -1) {
            final int oldPosition = channelAdapter.indexOfItem(oldChannel);
            channelAdapter.replaceItem(oldPosition, channel);
            EpgAlarmManager.getInstance().scheduleEpgAlarm(getActivity(), channel);
        }
    }

    /**
     * A search result goes through the same payment check as a tap on a channel.
     */
    public void applySearch(final String videoId) {
        presenter.checkChannelPayment(videoId);
    }

    @Override
    public void refresh() {
        channelAdapter.setTimeZone(AppPreferences.getUserTimeZone(getActivity()));
        // Clearing first is required because onChannelAdded skips items already present, so a
        // reload would otherwise keep stale entries.
        channelAdapter.clear();
        presenter.onStart();
    }

    public interface ChannelCatalogListener {
        void onChannelIndent(String channelId, Indent indent);

        void onChannelError(String channelTitle, Throwable error);

        void onChannelAction(String articleId);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        getActivity().unregisterReceiver(updateReceiver);
        EpgAlarmManager.getInstance().cancelEpgAlarm(getActivity());
    }

    private class ChannelUpdateReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Ids that EpgAlarmManager does not know are ignored; known ones are reselected
            // through the presenter.
            String videoId = intent.getStringExtra("ID_EXTRA_KEY");
            ChannelItem channelItem = EpgAlarmManager.getInstance().getChannel(videoId);
            if (channelItem != null) {
                presenter.selectChannel(channelItem);
                BradburyLogger.logInfo("TvCatalogFragment", " start update ".concat(channelItem.getTitle()));
            }
        }
    }

    @Override
    public void showProgress() {
        progressBar.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideProgress() {
        progressBar.setVisibility(View.GONE);
    }

    @Override
    public void showEmptyState() {
        errorRoot.setVisibility(View.VISIBLE);
    }
}
