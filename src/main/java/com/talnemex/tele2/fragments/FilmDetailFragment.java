/*
 * Shows the detail card of a single film: title, year and country, genres, ratings, description,
 * poster, trailer and watch buttons, and a recommended list. newInstance stores a VodItemInfo
 * under "extraHolderInfo". onViewCreated reads it back, builds a ContentRepository keyed by
 * getFavoriteButtonId and starts VodItemPresenter. The presenter then calls the view methods here
 * to fill the card, switch the watch area's ViewAnimator, and ask the listener fields for
 * navigation or payment screens. Watch and trailer clicks go to presenter.onContext and onAction.
 * onResume and onPause bracket the visible period with onPrevClick and onSeekEnd.
 */
package com.talnemex.tele2.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.talnemex.tele2.R;
import com.talnemex.tele2.menu.VodCollectionView;
import com.talnemex.tele2.menu.VodPageView;
import com.talnemex.tele2.models.app.ChannelItem;
import com.talnemex.tele2.models.app.Indent;
import com.talnemex.tele2.models.app.ServiceItem;
import com.talnemex.tele2.models.app.VodItem;
import com.talnemex.tele2.models.app.VodItemInfo;
import com.talnemex.tele2.models.ivi.PaymentParameterIvi;
import com.talnemex.tele2.presenter.VodItemPresenter;
import com.talnemex.tele2.repository.ContentRepository;
import com.talnemex.tele2.util.BradburyLogger;
import com.talnemex.tele2.util.CollectionUtils;
import com.talnemex.tele2.util.ComponentProvider;
import com.talnemex.tele2.util.MetricsTracker;
import com.talnemex.tele2.util.SnackbarUtils;
import com.talnemex.tele2.util.ViewAnimatorUtils;

import java.util.List;

public class FilmDetailFragment extends VodDetailFragment<VodItem> implements View.OnClickListener, VodCollectionView<VodItem> {
    private static final String TAG = BradburyLogger.makeLogTag(FilmDetailFragment.class);
    /**
     * Null until onViewCreated; getVodItem needs it set, and getVodInfoPresenter returns null
     * before then.
     */
    private VodPageView presenter;

    public static FilmDetailFragment newInstance(final VodItemInfo vodInfo) {
        final FilmDetailFragment fragment = new FilmDetailFragment();

        final Bundle args = new Bundle();
        args.putParcelable("extraHolderInfo", vodInfo);
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_film_detail, container, false);
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews();

        final VodItemInfo info = getVodInfo();
        // Missing arguments do not stop the screen; the presenter gets an empty VodItemInfo from
        // the builder instead of null.
        final VodItemInfo vodInfo = info != null ? info : new VodItemInfo.Builder().build();
        // Keyed by getFavoriteButtonId, which is the info's appVersion, or -1 when no arguments
        // were set.
        final ContentRepository contentRepository = ComponentProvider.createContextIdComponent(getActivity(), getFavoriteButtonId());
        presenter = new VodItemPresenter(getActivity(), contentRepository, this, vodInfo);
        presenter.onStart();
    }

    @Override
    protected void initViews() {
        // Without a view nothing is bound; click listeners are attached only after
        // super.initViews() has run in the same block.
        if (getView() != null) {
            super.initViews();
            trailerButton.setOnClickListener(this);
            watchButton.setOnClickListener(this);
        }
    }

    @Override
    public void onVodIndent(final VodItemInfo vodInfo, final Indent indent) {
        presenter.onVodIndent(vodInfo, indent);
    }

    @Override
    public void showVod(final VodItem vodItem) {
        // A null item is only logged, and the fields keep whatever they showed before.
        if (vodItem != null) {
            final String title = vodItem.getTitle();
            MetricsTracker.sendIviFilmCardEvent(getActivity(), title);
            MetricsTracker.getInstance().addVisibleFlowScreen2(title);
            detailListener.onVodBound(vodItem);
            this.titleView.setText(title);
            this.yearCountryView.setText(buildYearAndCountry(vodItem));
            this.genreView.setText(buildGenres(vodItem));
            this.ratingView.setText(buildRatings(vodItem));
            this.descriptionView.setText(vodItem.getDescription());
            this.durationView.setText(buildInfoLine(vodItem));
            if (getView() != null) {
                final ImageView posterImageView = (ImageView) getView().findViewById(R.id.vod_item_poster);
                posterImageView.setVisibility(View.VISIBLE);
                imageLoader.loadVod(vodItem, posterImageView);
            }

            // The trailer button is only ever made visible here, never hidden, so it stays shown
            // if a later item has no trailer.
            if (vodItem.getTrailerId() > 0) {
                trailerButton.setVisibility(View.VISIBLE);
            }
        } else {
            BradburyLogger.logError(TAG, "bindVideoData  vodItem=" + null);
        }
    }

    @Override
    public void showVodList(List<VodItem> vodItems) {
        // A null or empty list hides the recommendations. An empty list still reaches the adapter,
        // while a null one leaves the adapter's items unchanged.
        final boolean visible = !CollectionUtils.isEmpty(vodItems);
        recommendedContainer.setVisibility(visible ? View.VISIBLE : View.GONE);
        if (vodItems != null) {
            this.collectionAdapter.setItems(vodItems);
        }
    }


    @Override
    public void onClick(final View view) {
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
            // Both info callbacks are ignored while detached. This one passes 2, and showVodInfo
            // passes 0.
            listener.openVodInfo(vodItem, 2);
        }
    }

    @Override
    public void showVodInfo(VodItemInfo vodItem) {
        if (isAdded()) {
            listener.openVodInfo(vodItem, 0);
        }
    }

    @Override
    public void showOption(String value) {
        rentTextView.setText(value);
        rentTextView.setVisibility(View.VISIBLE);
    }

    @Override
    public void showVodIndent(VodItemInfo vodItem, Indent indent) {
        listener.openVodIndent(vodItem, indent);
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
        listener.onService(serviceItem);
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
        // Looks up the waiting child by id. show=false hides the whole animator. show=true shows
        // it on that child only when the layout contains it (index >= 0); otherwise nothing
        // changes.
        final int index = ViewAnimatorUtils.findChildIndex(animator, R.id.waiting_complete_indent_payment);
        if (!show) {
            animator.setVisibility(View.GONE);
        } else if (index >= 0) {
            animator.setVisibility(View.VISIBLE);
            animator.setDisplayedChild(index);
        }
    }

    @Override
    public void showChannelList(List<ChannelItem> channels) {
        showChannels(channels);
    }

    @Override
    public void hideEmpty() {
        // infoListener is notified before the indicator check, so it is told even when no
        // indicator exists.
        infoListener.onLoadingFinished();
        if (loadingIndicator != null) {
            loadingIndicator.setVisibility(View.GONE);
        }
    }

    @Override
    public void showProgress() {
        if (loadingIndicator != null) {
            // Raised above its siblings first, so it is drawn over the content when shown.
            loadingIndicator.bringToFront();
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
    public void showItemsAt(int days, List<PaymentParameterIvi> paymentParameterIviList) {
        // The day count fills the TVOD label's format argument; for example, 7 gives that label
        // with 7 inserted.
        watchButton.setText(getString(R.string.detail_see_button_label_tvod, days));
        showSeeButton();
    }

    @Override
    public void onDataRefresh() {
        // onDataRefresh, showEmpty and showItemsAt differ only in the label they put on the watch
        // button before calling showSeeButton.
        this.watchButton.setText(R.string.detail_see_button_label_est);
        showSeeButton();
    }

    @Override
    public void showEmpty() {
        this.watchButton.setText(R.string.detail_see_button_label_watch);
        showSeeButton();
    }

    private void showSeeButton() {
        // If the layout has no see-film child, the index is -1 and the animator is left as it was,
        // hidden or not.
        final int index = ViewAnimatorUtils.findChildIndex(animator, R.id.btn_see_film);
        if (index >= 0) {
            animator.setDisplayedChild(index);
            animator.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected VodPageView getVodInfoPresenter() {
        return presenter;
    }

    @Override
    public void onRetry() {
        if (getView()  != null) {
            SnackbarUtils.showGeneralError(getView());
        }
    }

    @Override
    public int getFavoriteButtonId() {
        final VodItemInfo item = getVodInfo();
        // -1 marks missing arguments and reaches createContextIdComponent in onViewCreated as is.
        return item != null ? item.appVersion : -1;
    }

    private VodItemInfo getVodInfo() {
        // Returns null when the fragment was not created through newInstance with arguments.
        return getArguments() != null ? getArguments().<VodItemInfo>getParcelable("extraHolderInfo") : null;
    }

    @Override
    public String getItemTitle() {
        // Falls back to a single space, not an empty string, while the title view is not bound.
        return titleView != null ? titleView.getText().toString() : " ";
    }

    @Override
    public View getRootView() {
        // Null until the view exists.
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
