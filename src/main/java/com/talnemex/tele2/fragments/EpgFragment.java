/*
 * Shows a TV programme guide: a list of channels beside or above a list of programmes for the
 * selected channel, with sticky date headers. A ChannelEpgPresenter drives the screen. It calls
 * back through the EpgScreenView methods to fill the channels, replace or extend the programme
 * list, and toggle the progress and error views. Taps on channels go back to the presenter, and
 * taps on programmes go up to the host activity. The channel list's direction, spacing decoration
 * and layout params are rebuilt on each configuration change, and the selected channel is then
 * scrolled towards the middle using an offset derived from the screen size.
 */
package com.talnemex.tele2.fragments;

import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.timehop.stickyheadersrecyclerview.StickyRecyclerHeadersDecoration;
import com.talnemex.tele2.R;
import com.talnemex.tele2.adapters.ChannelAdapter;
import com.talnemex.tele2.adapters.EpgAdapter;
import com.talnemex.tele2.adapters.EpgHeaderAdapter;
import com.talnemex.tele2.adapters.decoration.HorizontalSpacingDecoration;
import com.talnemex.tele2.adapters.decoration.VerticalSpacingDecoration;
import com.talnemex.tele2.menu.EpgView;
import com.talnemex.tele2.models.app.ChannelItem;
import com.talnemex.tele2.models.app.ChannelWrapper;
import com.talnemex.tele2.models.app.EpgItem;
import com.talnemex.tele2.presenter.ChannelEpgPresenter;
import com.talnemex.tele2.util.AppPreferences;
import com.talnemex.tele2.util.BradburyLogger;
import com.talnemex.tele2.util.ComponentProvider;
import com.talnemex.tele2.util.EpgScrollListener;
import com.talnemex.tele2.util.MetricsTracker;
import com.talnemex.tele2.util.VodParamUtils;
import com.talnemex.tele2.util.loader.GlideImageLoader;

import java.util.List;

public class EpgFragment extends BaseFragment implements
        EpgAdapter.EpgItemListener,
        ChannelAdapter.OnChannelSelectedListener,
        EpgView.EpgScreenView{

    /**
     * Implemented by the host activity, which is checked in onActivityCreated. It receives the
     * programme the user tapped, paired with the channel the presenter currently has selected.
     */
    public interface OnEpgOrientationListener {
        void onEpgItemSelected(EpgItem epgItem, ChannelItem channel);
    }

    private static final String LOG_TAG = BradburyLogger.makeLogTag(EpgFragment.class);

    private RecyclerView channelsRecyclerView;
    private RecyclerView epgRecyclerView;

    private ChannelAdapter channelAdapter;
    private EpgHeaderAdapter epgAdapter;

    private LinearLayoutManager epgLayoutManager;
    private LinearLayoutManager channelLayoutManager;

    private Toolbar toolbar;
    private View loadingIndicator;
    private View errorRoot;
    private View toolbarContainer;

    private EpgView.EpgClickListener epgPresenter;
    private HorizontalSpacingDecoration channelItemDecoration;
    private VerticalSpacingDecoration epgItemDecoration;

    /**
     * Index of the selected channel, as given by the presenter or by the channel adapter's tap
     * callback. scrollToChannel converts it with getRealPosition before scrolling.
     */
    private int currentChannelPosition;
    private OnEpgOrientationListener listener;
    /**
     * Screen size read by computeChannelOffset. It is refreshed in onViewCreated and on every
     * configuration change, so the offset follows the current width and height.
     */
    private DisplayMetrics displayMetrics;

    public static EpgFragment newInstance() {
        return new EpgFragment();
    }

    /**
     * The channel stored under "arg_channel" makes onViewCreated start on that channel instead of
     * calling the presenter's onStart.
     */
    public static EpgFragment newInstanceForChannel(ChannelItem channelItem) {
        final EpgFragment fragment = new EpgFragment();
        final Bundle args = new Bundle();
        args.putParcelable("arg_channel", channelItem);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        setHasOptionsMenu(true);
        return layoutInflater.inflate(R.layout.fragment_epg, viewGroup, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setupToolbar();
        // One spacing value feeds both decorations. Both must exist before applyOrientation runs,
        // because it removes one and adds the other on the channel list.
        final int itemDecorationSize = (int) getResources()
                .getDimension(R.dimen.horizontal_spacing_between_block_items);
        channelItemDecoration = new HorizontalSpacingDecoration(itemDecorationSize);
        epgItemDecoration = new VerticalSpacingDecoration(itemDecorationSize);
        initDisplayMetrics();
        loadingIndicator = view.findViewById(R.id.pb_loading_indicator);
        errorRoot = view.findViewById(R.id.view_base_error_root);
        toolbarContainer = view.findViewById(R.id.epg_toolbar_container);
        channelsRecyclerView = (RecyclerView) view.findViewById(R.id.rv_epg_channels);
        channelsRecyclerView.setHasFixedSize(true);

        // Portrait gives a horizontal channel strip, and any other orientation a vertical column.
        // For the orientations applyOrientation handles, it replaces this layout manager with a
        // new one of the same direction.
        final int orientation = orientationToLayout(getResources().getConfiguration().orientation);
        channelLayoutManager = new LinearLayoutManager(getActivity(), orientation, false);
        channelsRecyclerView.setLayoutManager(channelLayoutManager);
        channelAdapter = new ChannelAdapter(new GlideImageLoader(Glide.with(getActivity())), this);
        channelsRecyclerView.setAdapter(channelAdapter);
        epgRecyclerView = (RecyclerView) view.findViewById(R.id.rv_epg);
        epgLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        epgRecyclerView.setLayoutManager(epgLayoutManager);
        // Groups programmes under sticky headers. The adapter is given the "today" title, this
        // fragment as the click listener and the user's time zone.
        epgAdapter = new EpgHeaderAdapter(
                getString(R.string.epg_today_header_title),
                this,
                AppPreferences.getUserTimeZone(getActivity()));
        final StickyRecyclerHeadersDecoration decoration = new StickyRecyclerHeadersDecoration(epgAdapter);
        epgRecyclerView.addItemDecoration(decoration);
        epgRecyclerView.setAdapter(epgAdapter);
        // Must exist before the argument check below, which either hands it the start channel or
        // calls onStart.
        epgPresenter = new ChannelEpgPresenter(ComponentProvider.createContextIdComponent(
                getActivity(), VodParamUtils.getDefaultAppVersion(getActivity())), this);
        applyOrientation(getResources().getConfiguration().orientation);
        final Bundle args = getArguments();
        // With arguments, the channel goes to the presenter even when it is null; only a non-null
        // channel sets the toolbar title. Without arguments, the presenter's onStart sets up the
        // initial state.
        if (args != null) {
            final ChannelItem channel = args.getParcelable("arg_channel");
            if (channel != null) {
                showOption(channel.getTitle());
            }
            epgPresenter.onChannelSelected(channel);
        } else {
            epgPresenter.onStart();
        }
    }

    private void initDisplayMetrics() {
        displayMetrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
    }

    /**
     * Portrait goes to applyLandscapeLayout, which lays the channels out as a horizontal strip
     * above the programmes. Undefined, landscape and the value 6 go to applyPortraitLayout, which
     * puts a vertical column on the left. Any other value leaves the layout as it is.
     */
    private void applyOrientation(int newOrientation) {
        switch (newOrientation) {
            case Configuration.ORIENTATION_PORTRAIT:
                applyLandscapeLayout(newOrientation);
                break;
            case Configuration.ORIENTATION_UNDEFINED:
            case Configuration.ORIENTATION_LANDSCAPE:
            case 6: {
                applyPortraitLayout(newOrientation);
                break;
            }
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The listener is required: a host activity that does not implement
        // OnEpgOrientationListener makes this throw IllegalStateException.
        if (getActivity() instanceof OnEpgOrientationListener) {
            listener = (OnEpgOrientationListener) getActivity();
        } else {
            throw new IllegalStateException("Activity must be implemented OnEpgChangeOrientation");
        }
    }
    @Override
    public void onResume() {
        super.onResume();
        epgPresenter.onPrevClick();
    }

    @Override
    public void onPause() {
        super.onPause();
        epgPresenter.onSeekEnd();
    }

    /**
     * Called from onViewCreated. When a view exists, the navigation button acts as back, and the
     * title shows the default EPG caption until a channel title replaces it.
     */
    private void setupToolbar() {
        final View view = getView();
        if (view != null) {
            toolbar = (Toolbar) view.findViewById(R.id.toolbar);
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getActivity().onBackPressed();
                }
            });
            toolbar.setNavigationIcon(ContextCompat.getDrawable(getActivity(), R.drawable.ico_back));
            showOption(getString(R.string.epg_toolbar_def_title));
        }
    }

    /**
     * Sets the toolbar's title TextView. It does nothing if the toolbar is not set up or has no
     * R.id.toolbar_title child.
     */
    protected void showOption(String title) {
        if (toolbar != null) {
            final TextView toolbarTitle = (TextView) toolbar.findViewById(R.id.toolbar_title);
            if (toolbarTitle != null) {
                toolbarTitle.setText(title);
            }
        }
    }

    /**
     * Maps a Configuration orientation to a LinearLayoutManager direction: portrait gives
     * HORIZONTAL, and every other value gives VERTICAL.
     */
    private int orientationToLayout(int newOrientation) {
        return newOrientation == Configuration.ORIENTATION_PORTRAIT
                ? LinearLayoutManager.HORIZONTAL : LinearLayoutManager.VERTICAL;
    }

    @Override
    public void showChannelWrappers(List<ChannelWrapper> channelWrappers, int selectedChannelIndex) {
        channelAdapter.setItems(channelWrappers);
        currentChannelPosition = selectedChannelIndex;
        scrollToChannel(computeChannelOffset(getResources().getConfiguration().orientation));
    }

    @Override
    public void showEpg(List<EpgItem> epgList) {
        BradburyLogger.logDebug(LOG_TAG, "swapEpg " + epgList);
        epgAdapter.setItems(epgList);
        // Each call installs a new listener, replacing the previous one. When the last item is
        // reached, that item goes to the presenter's onEpgSelected. appendEpg is the callback that
        // adds programmes to the end of the adapter.
        epgRecyclerView.setOnScrollListener(new EpgScrollListener(epgLayoutManager) {
            @Override
            public void onLastItemReached(EpgItem epgItem) {
                BradburyLogger.logDebug(LOG_TAG, "onLoadMore " + epgItem);
                epgPresenter.onEpgSelected(epgItem);
            }
        });
        // Puts the item two before the adapter's current position 24dp from the top. The current
        // programme then appears as the third row, with two earlier programmes above it.
        epgLayoutManager.scrollToPositionWithOffset(epgAdapter.getCurrentPosition() - 2,
                (int) getResources().getDimension(R.dimen.dimen_24dp));
    }

    @Override
    public void appendEpg(List<EpgItem> epgList) {
        BradburyLogger.logDebug(LOG_TAG, "loadedMoreEpg " + epgList);
        epgAdapter.addItems(epgList);
    }

    @Override
    public void onChannelSelected(ChannelWrapper channel, int position) {
        currentChannelPosition = position;
        showOption(channel.channelItem.getTitle());
        epgPresenter.onChannelWrapperSelected(channel);
        scrollToChannel(computeChannelOffset(getResources().getConfiguration().orientation));
        MetricsTracker.sendChannelSwitchEpgEvent(getActivity());
    }

    @Override
    public void showProgress() {
        loadingIndicator.setVisibility(View.VISIBLE);
        hideEmptyState();
    }

    @Override
    public void hideProgress() {
        loadingIndicator.setVisibility(View.GONE);
    }

    @Override
    public void showEmptyState() {
        errorRoot.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideEmptyState() {
        errorRoot.setVisibility(View.GONE);
    }

    @Override
    public void showEpgLoading() {
        if (epgAdapter != null) {
            epgAdapter.clear();
        }
    }

    @Override
    public void onEpgSelected(EpgItem epgItem) {
        final ChannelItem channel = epgPresenter.getSelectedChannel().channelItem;
        listener.onEpgItemSelected(epgItem, channel);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Metrics are read again before the offset is computed, because width and height swap when
        // the screen rotates.
        initDisplayMetrics();
        applyOrientation(newConfig.orientation);
        scrollToChannel(computeChannelOffset(newConfig.orientation));
    }

    // Channels as a horizontal strip above the EPG list.
    private void applyLandscapeLayout(int orientation) {
        // The other decoration is removed before this one is added, so switching layouts leaves
        // only the spacing that matches this direction.
        channelsRecyclerView.removeItemDecoration(epgItemDecoration);
        channelsRecyclerView.addItemDecoration(channelItemDecoration);
        final int newOrientation = orientationToLayout(orientation);
        channelLayoutManager = new LinearLayoutManager(getActivity(), newOrientation, false);
        channelsRecyclerView.setLayoutManager(channelLayoutManager);
        // The channel strip spans the full width below the toolbar. The programme list fills the
        // rest of the space below the strip. Both get the same top margin.
        final RelativeLayout.LayoutParams firstParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        firstParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
        firstParams.addRule(RelativeLayout.BELOW, toolbarContainer.getId());
        firstParams.topMargin = getResources()
                .getDimensionPixelSize(R.dimen.epg_channel_top_margin);
        channelsRecyclerView.setLayoutParams(firstParams);
        final RelativeLayout.LayoutParams secondParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        // Relies on the channel list having an id, so the programme list can be placed below it.
        secondParams.addRule(RelativeLayout.BELOW, channelsRecyclerView.getId());
        secondParams.topMargin = getResources()
                .getDimensionPixelSize(R.dimen.epg_channel_top_margin);
        epgRecyclerView.setLayoutParams(secondParams);
    }

    // Channels as a vertical column to the left of the EPG list.
    private void applyPortraitLayout(int orientation) {
        final int newOrientation = orientationToLayout(orientation);
        // Mirrors applyLandscapeLayout: the vertical spacing replaces the horizontal one.
        channelsRecyclerView.removeItemDecoration(channelItemDecoration);
        channelsRecyclerView.addItemDecoration(epgItemDecoration);
        channelLayoutManager = new LinearLayoutManager(getActivity(), newOrientation, false);
        channelsRecyclerView.setLayoutManager(channelLayoutManager);
        // The channel column wraps its width and fills the height below the toolbar, with left and
        // right margins. The programme list sits to its right, also below the toolbar.
        final RelativeLayout.LayoutParams firstParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        firstParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
        firstParams.addRule(RelativeLayout.BELOW, toolbarContainer.getId());
        firstParams.leftMargin = getResources()
                .getDimensionPixelSize(R.dimen.epg_channel_left_margin);
        firstParams.rightMargin = getResources()
                .getDimensionPixelSize(R.dimen.epg_channel_right_margin);
        channelsRecyclerView.setLayoutParams(firstParams);
        final RelativeLayout.LayoutParams secondParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        secondParams.addRule(RelativeLayout.BELOW, toolbarContainer.getId());
        secondParams.addRule(RelativeLayout.RIGHT_OF, channelsRecyclerView.getId());
        epgRecyclerView.setLayoutParams(secondParams);
    }



    private void scrollToChannel(int offset) {
        // Converts the stored index with the adapter's getRealPosition, then scrolls so that item
        // starts offset pixels from the list's leading edge.
        final int newPosition = channelAdapter.getRealPosition(currentChannelPosition);
        channelLayoutManager.scrollToPositionWithOffset(newPosition, offset);
        BradburyLogger.logDebug(LOG_TAG, " scroll to(real position): " + currentChannelPosition
                + " offset: " + offset + " scroll to(virtual position): " + newPosition);
    }

    // Offset that brings the selected channel towards the middle of the channel list.
    private int computeChannelOffset(int orientation) {
        int offset = 0;
        // Returns 0 when the fragment is not attached, because resources are needed to measure.
        if (isAdded()) {
            final int channelSize = getResources().getDimensionPixelSize(R.dimen.epg_channel_size);
            final int screenWidth = displayMetrics.widthPixels;
            final int screenHeight = displayMetrics.heightPixels;
            // Portrait measures along the width with the horizontal strip's spacing. Any other
            // orientation measures along the height with the vertical spacing.
            final int screenDimension = orientation == Configuration.ORIENTATION_PORTRAIT ? screenWidth : screenHeight;
            final int decorationSize = orientation == Configuration.ORIENTATION_PORTRAIT
                    ? channelItemDecoration.getSpacing() : epgItemDecoration.getSpacing();
            // Spacing is counted on both sides of each item.
            final int itemSize = channelSize + (decorationSize * 2);
            final int visibleChannelCount = screenDimension / itemSize;
            // Uses integer division. For example, with channelSize 100, spacing 8 and a 1080-pixel
            // width: itemSize is 116, visibleChannelCount is 9, and offset is 9 / 2 * 116 - 58 =
            // 406. The selected item therefore starts 406 pixels in.
            offset = visibleChannelCount / 2 * itemSize - itemSize / 2;
        }
        return offset;
    }
}
