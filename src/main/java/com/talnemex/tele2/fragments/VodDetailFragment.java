/*
 * Shared base for video detail screens, typed by the kind of video item. initViews binds the
 * detail widgets and sets up two horizontal lists, related videos and recommended channels, that
 * share one image loader. It then wires the back, search and favorite buttons found in the
 * subclass's root view. Helper methods turn a VodItem into year/country, genre, rating and
 * info-line strings, leaving out any missing field. The host activity must implement four listener
 * interfaces, checked in onActivityCreated, and list clicks pass through the showEmpty debounce
 * before reaching those listeners.
 */
package com.talnemex.tele2.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewAnimator;

import com.bumptech.glide.Glide;
import com.talnemex.tele2.R;
import com.talnemex.tele2.activities.SearchActivity;
import com.talnemex.tele2.adapters.ChannelAdapter2;
import com.talnemex.tele2.adapters.VodHeaderAdapter;
import com.talnemex.tele2.adapters.decoration.HorizontalSpacingDecoration;
import com.talnemex.tele2.menu.ErrorHandlingView;
import com.talnemex.tele2.menu.ProfileView;
import com.talnemex.tele2.menu.PaymentView;
import com.talnemex.tele2.menu.ReloadView;
import com.talnemex.tele2.menu.VodItemView;
import com.talnemex.tele2.menu.VodPageView;
import com.talnemex.tele2.models.app.ChannelItem;
import com.talnemex.tele2.models.app.Indent;
import com.talnemex.tele2.models.app.VodItem;
import com.talnemex.tele2.models.app.VodItemInfo;
import com.talnemex.tele2.models.ivi.CountryIvi;
import com.talnemex.tele2.models.ivi.GenreIvi;
import com.talnemex.tele2.util.AppPreferences;
import com.talnemex.tele2.util.ChannelNavigator;
import com.talnemex.tele2.util.CollectionUtils;
import com.talnemex.tele2.util.ComponentProvider;
import com.talnemex.tele2.util.MetricsTracker;
import com.talnemex.tele2.util.ViewAnimatorUtils;
import com.talnemex.tele2.util.loader.GlideImageLoader;

import java.util.List;

public abstract class VodDetailFragment<T extends VodItem> extends BaseFragment implements ChannelAdapter2.BlockClickListener,
        VodHeaderAdapter.VodHeaderClickListener {

    public static final String TAG = VodDetailFragment.class.getSimpleName();
    /**
     * These four fields all point to the host activity and are set together in onActivityCreated.
     */
    protected PaymentView listener;
    protected ProfileView errorListener;
    protected VodItemView detailListener;
    protected ReloadView infoListener;
    protected ViewAnimator animator;
    protected Button trailerButton;
    protected Button watchButton;
    protected TextView descriptionView;
    protected TextView titleView;
    protected TextView genreView;
    protected TextView ratingView;
    protected TextView yearCountryView;
    protected TextView durationView;
    protected TextView rentTextView;
    /**
     * Created in initViews and released unconditionally in onDestroyView, so initViews must have
     * run for every created view.
     */
    protected GlideImageLoader imageLoader;
    protected RecyclerView alsoWatchList;
    protected VodHeaderAdapter<T> collectionAdapter;
    protected View recommendedContainer;
    protected View recommendedTvShowsContainer;
    protected RecyclerView tvShowsList;
    protected ChannelAdapter2 channelAdapter;
    protected View loadingIndicator;
    protected View errorRoot;
    /**
     * Starts at construction time, so a click within 500 ms of the fragment being created is also
     * rejected.
     */
    private long lastClickTime = System.currentTimeMillis();

    /**
     * Used by setFavoriteState; a null return makes that call do nothing.
     */
    protected abstract VodPageView getVodInfoPresenter();

    /**
     * Searched for the back, search, favorite and separator views. A null root skips their setup
     * and makes setFavoriteIcon do nothing.
     */
    public abstract View getRootView();

    /**
     * Current item; getItemTitle and both click handlers tolerate null.
     */
    public abstract VodItem getVodItem();

    public abstract void onVodIndent(VodItemInfo vodItemInfo, Indent indent);

    public abstract void onFavoriteClicked();

    /**
     * Passed to ComponentProvider together with the activity whenever the favorite state changes.
     */
    public abstract int getFavoriteButtonId();

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        final Activity activity = getActivity();
        // Each interface is checked in turn: PaymentView, ProfileView, VodItemView, ReloadView,
        // each failing with its own message. The casts run only after all four checks pass.
        if (!PaymentView.class.isInstance(activity)) {
            throw new IllegalArgumentException(" Activity must implement OnVideoSelected");
        }
        if (!ProfileView.class.isInstance(activity)) {
            throw new IllegalArgumentException(" Activity must implement OnOpenAuthorization");
        }
        if (!VodItemView.class.isInstance(activity)) {
            throw new IllegalArgumentException(" Activity must implement OnDetailVideoBlurPosterListener");
        }
        if (!ReloadView.class.isInstance(activity)) {
            throw new IllegalArgumentException(" Activity must implement OnNetworkShowError");
        }
        detailListener = (VodItemView) activity;
        listener = (PaymentView) activity;
        infoListener = (ReloadView) activity;
        errorListener = (ProfileView) activity;
    }

    /**
     * Back hides loading through the payment listener, and search opens SearchActivity while
     * attached. Favorite passes the current item, possibly null, to showVodNullable.
     */
    private void onDataRefresh() {
        final View rootContainer = getRootView();
        if (rootContainer != null && isAdded()) {
            final View backView = rootContainer.findViewById(R.id.navigation_back_card_detail);
            final View searchView = rootContainer.findViewById(R.id.search_card_detail);
            final View favoriteView = rootContainer.findViewById(R.id.favorite_card_detail);
            final View separator = rootContainer.findViewById(R.id.separator_toolbar_card_detail);

            // The isPhone resource decides: the separator is visible on phones and INVISIBLE,
            // still taking space, otherwise.
            separator.setVisibility(getResources().getBoolean(R.bool.isPhone) ? View.VISIBLE : View.INVISIBLE);

            if (backView != null) {
                backView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listener.hideLoading();
                    }
                });
            }
            if (searchView != null) {
                searchView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (isAdded()) {
                            final Intent intent = new Intent(getActivity(), SearchActivity.class);
                            startActivity(intent);
                        }
                    }
                });
            }
            if (favoriteView != null) {
                favoriteView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listener.showVodNullable(getVodItem());
                    }
                });
            }
        }
    }

    protected void initViews() {
        // Calls getView(), so it must run after the view is created. Both lists share this loader
        // and one spacing decoration instance.
        imageLoader = new GlideImageLoader(Glide.with(this));
        final View v = getView();
        animator = (ViewAnimator) v.findViewById(R.id.btn_payment_detail_card);
        loadingIndicator = v.findViewById(R.id.loading_clock_indicator);
        errorRoot = v.findViewById(R.id.view_base_error_root);
        titleView = (TextView) v.findViewById(R.id.tv_film_title);
        yearCountryView = (TextView) v.findViewById(R.id.tv_film_year_and_country);
        genreView = (TextView) v.findViewById(R.id.tv_film_genre);
        durationView = (TextView) v.findViewById(R.id.tv_film_duration);
        ratingView = (TextView) v.findViewById(R.id.tv_film_rating);
        descriptionView = (TextView) v.findViewById(R.id.tv_film_description);
        watchButton = (Button) v.findViewById(R.id.btn_see_film);

        alsoWatchList = (RecyclerView) v.findViewById(R.id.also_watch_collection);
        alsoWatchList.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
        collectionAdapter = new VodHeaderAdapter<>(imageLoader, this);
        final int offsetRight = (int) getResources().getDimension(R.dimen.dimen_8dp);
        final HorizontalSpacingDecoration spaceDecoration = new HorizontalSpacingDecoration(true, offsetRight);
        // Index 0 places the spacing ahead of any other decoration on this list.
        alsoWatchList.addItemDecoration(spaceDecoration, 0);
        alsoWatchList.setAdapter(collectionAdapter);

        trailerButton = (Button) v.findViewById(R.id.btn_see_trailer);
        rentTextView = (TextView) v.findViewById(R.id.tv_rent_text);
        recommendedContainer = v.findViewById(R.id.ll_recommended_video_container);
        recommendedTvShowsContainer = v.findViewById(R.id.recommended_tv_shows_container);
        tvShowsList = (RecyclerView) v.findViewById(R.id.tv_shows_collection);
        tvShowsList.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
        tvShowsList.addItemDecoration(spaceDecoration);
        channelAdapter = new ChannelAdapter2(imageLoader, this);
        tvShowsList.setAdapter(channelAdapter);

        // The fades play whenever the payment animator switches between its children.
        animator.setInAnimation(getActivity(), R.anim.fade_in);
        animator.setOutAnimation(getActivity(), R.anim.fade_out);
        onDataRefresh();
    }

    @NonNull
    protected String buildYearAndCountry(VodItem item) {
        // Serials show a year range, e.g. years [2015, 2016, 2018] give "2015 - 2018" and [2015]
        // gives "2015"; films use getYear. A country title appends ", Spain", or just "Spain" when
        // there is no year.
        StringBuilder yearCountryBuilder;
        String year = "";
        if (item.isSerial()) {
            List<String> years = item.getYears();
            if (!CollectionUtils.isEmpty(years)) {
                if (years.size() > 1) {
                    year = String.format("%s - %s", years.get(0), years.get(years.size() - 1));
                } else {
                    year = years.get(0);
                }
            }
        } else {
            if (item.getYear() != null) {
                year = item.getYear();
            }
        }
        yearCountryBuilder = new StringBuilder(year);
        final CountryIvi country = item.getCountry();
        if (country != null) {
            final String countryTitle = country.getTitle();
            if (!TextUtils.isEmpty(countryTitle) && !countryTitle.equals("null")) {
                if (!year.isEmpty()) {
                    yearCountryBuilder.append(", ");
                }
                yearCountryBuilder.append(countryTitle);
            }
        }

        year = yearCountryBuilder.toString();
        // Final guard that turns an empty or literal "null" result into "".
        if (TextUtils.isEmpty(year) || year.equals("null")) {
            year = "";
        }
        return year;
    }

    @NonNull
    protected String buildGenres(VodItem item) {
        // Joins non-empty titles with ", " and skips literal "null" titles, e.g. [Drama, "",
        // Comedy] gives "Drama, Comedy". The genre list itself must be non-null.
        String genres;
        final StringBuilder genreBuilder = new StringBuilder();
        final List<GenreIvi> genreList = item.getGenres();
        for (int i = 0; i < genreList.size(); i++) {
            final String genreTitle = genreList.get(i).getTitle();
            if (!TextUtils.isEmpty(genreTitle) && !genreTitle.equals("null")) {
                genreBuilder.append((genreBuilder.length() == 0) ? "" : ", ").append(genreTitle);
            }
        }

        genres = genreBuilder.toString();
        if (TextUtils.isEmpty(genres) || genres.equals("null")) {
            genres = "";
        }
        return genres;
    }

    @NonNull
    protected String buildRatings(VodItem item) {
        // Each present rating becomes "label - value", and the two are joined by ", " when both
        // exist; with neither, the result is "".
        StringBuilder ratingBuilder = new StringBuilder();
        if (!TextUtils.isEmpty(item.getRatingKinopoisk())) {
            ratingBuilder.append(String.format("%s - %s", getString(R.string.detail_video_kinopoisk),
                    item.getRatingKinopoisk()));
        }
        if (!TextUtils.isEmpty(item.getRatingImdb())) {
            if (ratingBuilder.length() > 0) {
                ratingBuilder.append(", ");
            }
            ratingBuilder.append(String.format("%s - %s", getString(R.string.detail_video_imdb),
                    item.getRatingImdb()));
        }
        return ratingBuilder.toString();
    }

    protected String buildInfoLine(VodItem item) {
        // Each present part carries its own trailing separator, e.g. duration, format "HD" and age
        // "16" give "<duration>, HD, 16+". Without an age limit the result ends in ", ", and with
        // nothing present it is "".
        return String.format("%s%s%s",
                (item.getDuration() != null) ? ViewAnimatorUtils.formatDuration(item.getDuration())
                        .concat(", ") : "",
                (item.getFilmFormat() != null) ? item.getFilmFormat().concat(", ") : "",
                (item.getAgeLimit() != null) ? item.getAgeLimit().concat("+") : "");
    }

    public void setFavoriteState(boolean selected) {
        // Ignored while detached or when there is no presenter; otherwise sends the selected state
        // and a context-id holder built from the favorite button id.
        if (isAdded()) {
            VodPageView vodPresenter = getVodInfoPresenter();
            if (vodPresenter != null) {
                vodPresenter.setVisible(selected);
                vodPresenter.onMediaSource(ComponentProvider.createContextIdHolder(getActivity(), getFavoriteButtonId()));
            }
        }
    }

    public void setFavoriteIcon(boolean selected) {
        final View rootContainer = getRootView();
        // Filled icon when selected, outline otherwise. Nothing changes if the fragment is
        // detached or the root or button is missing.
        final int drawableId = selected ? R.drawable.ico_fav_filled : R.drawable.ico_fav_outline;
        if (rootContainer != null && isAdded()) {
            ImageView favoriteButton = (ImageView) rootContainer.findViewById(R.id.favorite_card_detail);
            if (favoriteButton != null) {
                favoriteButton.setImageResource(drawableId);
            }
        }
    }

    @Nullable
    public String getItemTitle() {
        final VodItem vodItem = getVodItem();
        if (vodItem != null) {
            return vodItem.getTitle();
        }
        return null;
    }

    protected void showChannels(List<ChannelItem> channels) {
        // A null or empty list hides the recommended channels section and clears the adapter;
        // otherwise the section is shown with the new items.
        final boolean shouldBeVisible = !CollectionUtils.isEmpty(channels);
        recommendedTvShowsContainer.setVisibility(!shouldBeVisible ? View.GONE : View.VISIBLE);
        if (shouldBeVisible) {
            channelAdapter.setItems(channels);
        } else {
            channelAdapter.clear();
        }
    }

    @Override
    public void onChannelSelected(ChannelItem item) {
        // Debounced and ignored while detached. The click is tracked with the current item's kind,
        // when there is one, before the channel is opened.
        if (!showEmpty() && isAdded()) {
            VodItem vodItem = getVodItem();
            if (vodItem != null) {
                MetricsTracker.trackChannelClick(getActivity(), vodItem.getKind());
            }
            // Opening a channel requires a stored msisdn; without one, the error listener on the
            // host activity is called instead.
            if (AppPreferences.hasMsisdn(getActivity())) {
                ChannelNavigator.openChannel(getActivity(), item.getId());
            } else {
                errorListener.onError();
            }
        }
    }

    @Override
    public void onItemClick(View v, VodItem item) {
        // Debounced like channel clicks but without an isAdded check. The clicked item's id and
        // kind go to the host activity.
        if (!showEmpty()) {
            VodItem vodItem = getVodItem();
            if ( vodItem != null) {
                MetricsTracker.trackVideoClick(getActivity(), vodItem.getTitle());
            }
            listener.onVideoSelected(item.getId(), item.getKind());
        }
    }

    // Treats clicks within 500 ms of the previous accepted one as repeated
    private boolean showEmpty() {
        // Returns true for a repeated click, and only accepted clicks move lastClickTime. E.g.
        // with clicks at 0, 300 and 600 ms, the one at 300 is rejected (300 < 500) and the one at
        // 600 is accepted (600 - 0 >= 500).
        final boolean timeOutExpired = System.currentTimeMillis() - lastClickTime < 500L;
        if (!timeOutExpired) {
            lastClickTime = System.currentTimeMillis();
        }
        return timeOutExpired;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Releases the loader that initViews created, after the base class has run its own view
        // teardown.
        imageLoader.release();
    }
}
