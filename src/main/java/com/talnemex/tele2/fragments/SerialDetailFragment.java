/*
 * Shows the detail card of a series. It fills the same fields as the film card through
 * SerialPresenter, plus one collapsible block per season holding a horizontal episode list. The
 * presenter calls showSeason once per season. addSeasonBlock inflates each block, registers its
 * list in seasonViews by season number and appends it to seasonsContainer. Arrow or block taps
 * toggle the lists accordion-style, and episode taps go to presenter.playEpisode with the season
 * number. Navigation, payment and loading requests are relayed to the listener fields; unlike the
 * film card, showService goes back to the presenter.
 */
package com.talnemex.tele2.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talnemex.tele2.R;
import com.talnemex.tele2.adapters.EpisodeAdapter;
import com.talnemex.tele2.adapters.decoration.HorizontalSpacingDecoration;
import com.talnemex.tele2.menu.VodListView;
import com.talnemex.tele2.menu.VodPageView;
import com.talnemex.tele2.models.app.ChannelItem;
import com.talnemex.tele2.models.app.Indent;
import com.talnemex.tele2.models.app.SerialEpisode;
import com.talnemex.tele2.models.app.SerialItem;
import com.talnemex.tele2.models.app.SerialSeason;
import com.talnemex.tele2.models.app.ServiceItem;
import com.talnemex.tele2.models.app.VodItem;
import com.talnemex.tele2.models.app.VodItemInfo;
import com.talnemex.tele2.models.ivi.PaymentParameterIvi;
import com.talnemex.tele2.presenter.SerialPresenter;
import com.talnemex.tele2.util.BradburyLogger;
import com.talnemex.tele2.util.CollectionUtils;
import com.talnemex.tele2.util.ComponentProvider;
import com.talnemex.tele2.util.MetricsTracker;
import com.talnemex.tele2.util.SnackbarUtils;
import com.talnemex.tele2.util.ViewAnimatorUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class SerialDetailFragment extends VodDetailFragment<SerialItem> implements View.OnClickListener, VodListView<SerialItem> {
    private static final String TAG = BradburyLogger.makeLogTag(SerialDetailFragment.class);
    /**
     * Null until onViewCreated; the episode click handler and getVodItem both use it.
     */
    private VodPageView presenter;
    private LinearLayout seasonsContainer;
    /**
     * Maps each season number to its episode list; both arrow-handler branches read it. A repeated
     * season number replaces the earlier entry, while both blocks stay in the container.
     */
    private HashMap<Integer, RecyclerView> seasonViews;

    public static SerialDetailFragment newInstance(final VodItemInfo info) {
        final SerialDetailFragment fragment = new SerialDetailFragment();

        final Bundle args = new Bundle();
        args.putParcelable("extraHolderInfo", info);
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_serial_detail, container, false);
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        initViews();

        final VodItemInfo info = getVodInfo();
        // An empty VodItemInfo replaces missing arguments, so the presenter never receives null.
        final VodItemInfo vodInfo = info != null ? info : new VodItemInfo.Builder().build();
        // The repository is keyed by getFavoriteButtonId, which is appVersion, or -1 without
        // arguments.
        presenter = new SerialPresenter(ComponentProvider.createContextIdComponent(getActivity(), getFavoriteButtonId()), this, getActivity(), vodInfo);
        presenter.onStart();
    }


    @Override
    protected void initViews() {
        if (getView() != null) {
            super.initViews();
            seasonsContainer = (LinearLayout) getView().findViewById(R.id.ll_seasons_container);
            // Reset together with the container below, so lists from an earlier view are never
            // toggled.
            seasonViews = new HashMap<>();
            watchButton.setOnClickListener(this);
            trailerButton.setOnClickListener(this);
            // Clears any blocks left in the container before the presenter adds seasons again.
            seasonsContainer.removeAllViews();
        }
    }


    @Override
    public void showVod(final VodItem vodItem) {
        if (vodItem != null) {
            final String title = vodItem.getTitle();
            MetricsTracker.sendIviSerialCardEvent(getActivity(), title);
            MetricsTracker.getInstance().addVisibleFlowScreen2(title);
            detailListener.onVodBound(vodItem);
            titleView.setText(title);
            yearCountryView.setText(buildYearAndCountry(vodItem));
            genreView.setText(buildGenres(vodItem));
            descriptionView.setText(vodItem.getDescription());
            ratingView.setText(buildRatings(vodItem));
            durationView.setText(buildInfoLine(vodItem));
            if (getView() != null) {
                final ImageView posterImageView = (ImageView) getView().findViewById(R.id.vod_item_poster);
                posterImageView.setVisibility(View.VISIBLE);
                imageLoader.loadVod(vodItem, posterImageView);
            }
            // The trailer button is only ever made visible here, never hidden.
            if (vodItem.getTrailerId() > 0) {
                trailerButton.setVisibility(View.VISIBLE);
            }
        } else {
            // A null item is only logged, and the fields keep their previous contents.
            BradburyLogger.logError(TAG, "bindVideoData() called with: vodItem = [" + vodItem + "]");
        }
    }

    private void addSeasonBlock(final SerialSeason season) {
        // With a null root the attachToRoot flag has no effect; the inflated block is returned
        // unattached and added to seasonsContainer at the end.
        final View seasonView = LayoutInflater.from(getActivity()).inflate(R.layout.detail_serial_season_block, null, true);
        final ImageView moreButton = (ImageView) seasonView.findViewById(R.id.more_btn_block);
        final RecyclerView seasonList;
        // Tapping anywhere on the block runs the arrow's handler, so both behave the same.
        seasonView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                moreButton.performClick();
            }
        });
        TextView titleText = (TextView) seasonView.findViewById(R.id.title_group);
        seasonList = (RecyclerView) seasonView.findViewById(R.id.serials_season);
        // Seasons numbered 0 or 1 start expanded with the up arrow; every other season keeps the
        // visibility the layout gives it.
        if (season.getSeason() == 1 || season.getSeason() == 0) {
            seasonList.setVisibility(View.VISIBLE);
            moreButton.setImageResource(R.drawable.ico_arrow_up_green);
        }
        // The season number is boxed into the arrow's tag and unboxed by the cast in the handler
        // below.
        moreButton.setTag(season.getSeason());
        // Each list carries its own arrow, so the loop can flip the icons of other seasons.
        seasonList.setTag(R.id.toggle_season_icon_key, moreButton);
        moreButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                int seasonId = (int) v.getTag();
                // When the season's registered list is showing, only this block is toggled and
                // other seasons are left as they are.
                if (seasonViews.get(seasonId).getVisibility() == View.VISIBLE) {
                    ImageView btnStatus = (ImageView) v;
                    if (seasonList.getVisibility() == View.VISIBLE) {
                        seasonList.setVisibility(View.GONE);
                        btnStatus.setImageResource(R.drawable.ico_arrow_down_green);
                    } else {
                        seasonList.setVisibility(View.VISIBLE);
                        btnStatus.setImageResource(R.drawable.ico_arrow_up_green);
                    }
                } else {
                    // Opening a collapsed season collapses every other season
                    for (Map.Entry<Integer, RecyclerView> entry : seasonViews.entrySet()) {
                        RecyclerView list = seasonViews.get(entry.getKey());
                        ImageView btnStatus = (ImageView) list.getTag(R.id.toggle_season_icon_key);
                        if (entry.getKey() != seasonId) {
                            list.setVisibility(View.GONE);
                            if (btnStatus != null) {
                                btnStatus.setImageResource(R.drawable.ico_arrow_down_green);
                            }
                        } else {
                            // Example: season 1 is open and season 2 is collapsed. Tapping season
                            // 2's arrow takes this loop, which hides season 1 with the down arrow
                            // and shows season 2 with the up arrow.
                            if (list.getVisibility() == View.VISIBLE) {
                                list.setVisibility(View.GONE);
                                if (btnStatus != null) {
                                    btnStatus.setImageResource(R.drawable.ico_arrow_down_green);
                                }
                            } else {
                                list.setVisibility(View.VISIBLE);
                                if (btnStatus != null) {
                                    btnStatus.setImageResource(R.drawable.ico_arrow_up_green);
                                }
                            }
                        }
                    }
                }
            }
        });

        // Season 0 is labelled as 1, so seasons numbered 0 and 1 both read "... 1", while season 3
        // reads "... 3".
        final int seasonNum = season.getSeason() == 0 ? 1 : season.getSeason();
        // The number is formatted with the device's default locale.
        titleText.setText(String.format(Locale.getDefault(), "%s %d", getString(R.string.detail_serial_season_title), seasonNum));
        final EpisodeAdapter adapter = new EpisodeAdapter(imageLoader, new EpisodeAdapter.EpisodeClickListener() {
            @Override
            public void onEpisodeClick(View view, SerialEpisode episode) {
                // Episode taps while detached are dropped, since getActivity() would not supply an
                // activity.
                if (isAdded()) {
                    // The raw season number goes to the presenter, so season 0 is passed as 0 even
                    // though it is labelled 1.
                    presenter.playEpisode(episode, season.getSeason(), getActivity());
                }
            }
        });

        seasonList.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayout.HORIZONTAL, false));
        // The 8dp spacing decoration is inserted at index 0, ahead of any other decoration on the
        // list.
        seasonList.addItemDecoration(new HorizontalSpacingDecoration(true, (int) getResources().getDimension(R.dimen.dimen_8dp)),
                0);
        seasonList.setAdapter(adapter);

        adapter.setEpisodes(season.getEpisodes());
        // Registered before the block joins the container, so the handler's lookup by season
        // number succeeds on the first tap.
        seasonViews.put(season.getSeason(), seasonList);
        seasonsContainer.addView(seasonView);
    }

    @Override
    public void showVodList(List<SerialItem> serialItems) {
        final boolean visible = !CollectionUtils.isEmpty(serialItems);
        recommendedContainer.setVisibility(visible ? View.VISIBLE : View.GONE);
        // Unlike the film card, a null list is passed to the adapter as well.
        collectionAdapter.setItems(serialItems);
    }

    @Override
    public void showSeason(SerialSeason season) {
        // Each call appends one more block; only initViews clears the container.
        addSeasonBlock(season);
    }

    @Override
    public void refreshList() {

    }

    @Override
    public void showChannelList(List<ChannelItem> channels) {
        showChannels(channels);
    }

    @Override
    public void hideEmpty() {
        // infoListener is notified even when there is no loading indicator.
        infoListener.onLoadingFinished();
        if (loadingIndicator != null) {
            loadingIndicator.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_see_film:
                presenter.onContext(getActivity());
                break;
            case R.id.btn_see_trailer:
                presenter.onAction();
                break;
        }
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
    public void showVodInfoDetails(VodItemInfo vodItem) {
        if (isAdded()) {
            listener.openVodInfo(vodItem, 2);
        }
    }

    @Override
    public void showVodInfo(VodItemInfo vodItem) {
        if (isAdded()) {
            // Passes 1 here, where the film card passes 0; showVodInfoDetails passes 2.
            listener.openVodInfo(vodItem, 1);
        }
    }

    @Override
    public void showOption(String value) {
        rentTextView.setText(value);
        rentTextView.setVisibility(View.VISIBLE);
    }

    @Override
    public void showVodIndent(VodItemInfo info, Indent indent) {
        listener.openVodIndent(info, indent);
    }

    @Override
    public void showItemDetails(String itemId, String catalogId, int appVersion) {
        listener.openItemDetails(itemId, catalogId, appVersion);
    }

    @Override
    public void showItemCount(String itemId, int appVersion) {
        listener.openItemCount(itemId, appVersion);
    }

    @Override
    public void showVodPayment(VodItem vodItem, List<PaymentParameterIvi> paymentParameterIviList) {
        String id = vodItem != null ? vodItem.getTitle() : "";
        listener.openVodPayment(vodItem, paymentParameterIviList);
    }

    @Override
    public void showService(ServiceItem serviceItem) {
        // The service is handed back to the presenter rather than to the listener.
        // showServiceRange below is what forwards a service, with bonus days and GB, to the
        // listener.
        presenter.onServiceSelected(serviceItem);
    }

    @Override
    public void showServiceRange(final ServiceItem service, final int bonusDays, final int bonusGb) {
        listener.openServiceRange(service, bonusDays, bonusGb);
    }

    @Override
    public void setLoadingVisible(boolean isLoading) {
        listener.setLoadingVisible(isLoading);
    }

    @Override
    public void setRefreshing(boolean isRefreshing) {
        errorListener.setRefreshing(isRefreshing);
    }


    @Override
    public void setItemsVisible(boolean show) {
        final int index = ViewAnimatorUtils.findChildIndex(animator, R.id.waiting_complete_indent_payment);
        if (!show) {
            animator.setVisibility(View.GONE);
        } else if (index >= 0) {
            animator.setVisibility(View.VISIBLE);
            animator.setDisplayedChild(index);
        }
    }

    @Override
    public void showProgress() {
        if (loadingIndicator != null) {
            // Unlike the film card, the indicator is not brought to the front before showing.
            loadingIndicator.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void hideProgress() {
        if (loadingIndicator != null) {
            loadingIndicator.setVisibility(View.GONE);
        }
    }

    @Override
    public void showEmptyState() {
        if (errorRoot != null) {
            errorRoot.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void hideEmptyState() {
        if (errorRoot != null) {
            errorRoot.setVisibility(View.GONE);
        }
    }


    @Override
    public void showItemsAt(int countDays, List<PaymentParameterIvi> paymentParameterIviList) {
        // countDays fills the TVOD label's format argument before the see button is shown.
        watchButton.setText(getString(R.string.detail_see_button_label_tvod, countDays));
        showSeeButton();
    }


    @Override
    public void onDataRefresh() {
        watchButton.setText(R.string.detail_see_button_label_est);
        showSeeButton();
    }

    @Override
    public void showEmpty() {
        this.watchButton.setText(R.string.detail_see_button_label_watch);
        showSeeButton();
    }

    @Override
    public void onRetry() {
        if (getView()  != null) {
            SnackbarUtils.showGeneralError(getView());
        }
    }

    @Override
    protected VodPageView getVodInfoPresenter() {
        return presenter;
    }


    private void showSeeButton() {
        final int index = ViewAnimatorUtils.findChildIndex(animator, R.id.btn_see_film);
        // A missing see-film child gives -1, and the animator is then left unchanged.
        if (index >= 0) {
            animator.setVisibility(View.VISIBLE);
            animator.setDisplayedChild(index);
        }
    }

    @Override
    public void onVodIndent(VodItemInfo vodInfo, Indent indent) {
        presenter.onVodIndent(vodInfo, indent);
    }

    @Override
    public int getFavoriteButtonId() {
        final VodItemInfo item = getVodInfo();
        // -1 marks missing arguments and is passed to createContextIdComponent as is.
        return item != null ? item.appVersion : -1;
    }

    private VodItemInfo getVodInfo() {
        // Null when the fragment was not created through newInstance with arguments.
        return getArguments() != null ? getArguments().<VodItemInfo>getParcelable("extraHolderInfo") : null;
    }

    @Override
    public String getItemTitle() {
        // A single space is returned while the title view is not bound.
        return titleView != null ? titleView.getText().toString() : " ";
    }

    @Override
    public View getRootView() {
        return getView() != null ? getView().findViewById(R.id.custom_toolbar_card_detail) : null;
    }

    @Override
    public VodItem getVodItem() {
        // Delegates to the presenter, so it must be called after onViewCreated.
        return presenter.getVodItem();
    }

    @Override
    public void onFavoriteClicked() {
        // Re-runs the presenter's start and resume hooks on the same instance after a favorite
        // toggle.
        presenter.onStart();
        presenter.onPrevClick();
    }
}
