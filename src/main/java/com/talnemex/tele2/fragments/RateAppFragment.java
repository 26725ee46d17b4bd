/*
 * Shows a star-rating screen whose caption, hint and buttons change with the chosen rating, and
 * passes the user's choice to the hosting activity. The factory stores an optional string in the
 * arguments, and onCreateView binds the views and their listeners. onActivityCreated then requires
 * a SettingsView host, reports the initial caption and creates the presenter. The action button
 * sends the rating through the presenter and then calls the host: feedback for fewer than four
 * stars, onSettingsRetry otherwise. The presenter exists only after onActivityCreated, so
 * onResume, onPause and sendRating all depend on that step having run.
 */
package com.talnemex.tele2.fragments;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RatingBar;
import android.widget.TextView;

import com.talnemex.tele2.R;
import com.talnemex.tele2.menu.ContextView;
import com.talnemex.tele2.menu.SettingsView;
import com.talnemex.tele2.presenter.MessagePresenter2;
import com.talnemex.tele2.util.MetricsTracker;

public class RateAppFragment extends BaseFragment implements View.OnClickListener, RatingBar.OnRatingBarChangeListener{

    private SettingsView rateViewListener;
    private ContextView.ContextActionListener presenter;
    private Button actionButton;
    private TextView closeButton;
    private RatingBar ratingBar;
    private TextView captionView;
    private TextView hintView;

    /**
     * Delegates with null, which getRatingForPlayer later turns into an empty string.
     */
    public static RateAppFragment showOption() {
        return showOption(null);
    }

    /**
     * The key written here must match the one read in getRatingForPlayer; a null value is stored
     * as is.
     */
    public static RateAppFragment showOption(String ratingForPlayer) {
        RateAppFragment fragment = new RateAppFragment();
        Bundle arg = new Bundle();
        arg.putString("argRatingForPlayer", ratingForPlayer);
        fragment.setArguments(arg);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_rate_app, container, false);
        actionButton = (Button) view.findViewById(R.id.btn_rating_action);
        closeButton = (TextView) view.findViewById(R.id.btn_rating_close);
        ratingBar = (RatingBar) view.findViewById(R.id.rating_bar);
        captionView = (TextView) view.findViewById(R.id.rating_caption);
        hintView = (TextView) view.findViewById(R.id.rating_hint);

        actionButton.setOnClickListener(this);
        closeButton.setOnClickListener(this);
        ratingBar.setOnRatingBarChangeListener(this);

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // A host that is not a SettingsView fails here with IllegalArgumentException, before any
        // listener call can be made.
        if (!SettingsView.class.isInstance(getActivity())) {
            throw new IllegalArgumentException(" Activity must implement IRateViewListener");
        }
        rateViewListener = (SettingsView) getActivity();
        // The caption is reported as a metrics event only when it has text; an empty caption sends
        // nothing.
        CharSequence caption = captionView.getText();
        if (!TextUtils.isEmpty(caption)) {
            MetricsTracker.sendMessageEvent(getActivity(), caption.toString());
        }
        // Created here rather than in onCreateView, so the lifecycle hooks and sendRating rely on
        // this having run; skipRating checks for null instead.
        presenter = new MessagePresenter2();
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
        switch (v.getId()){
            case R.id.btn_rating_action:
                // Ratings below four stars ask for feedback
                if (ratingBar.getRating() < 4.0) {
                    // The rating is sent before the host changes screens. For example, 3.5 stars
                    // takes this branch and 4.0 takes the else branch.
                    sendRating();
                    rateViewListener.showMenu();
                    rateViewListener.onFeedbackClick();
                } else {
                    sendRating();
                    rateViewListener.onSettingsRetry();
                }
                break;
            case R.id.btn_rating_close:
                // Closing records the rating cast to int (3.5 becomes 3) as a metrics event but
                // does not pass it to the presenter.
                MetricsTracker.sendRateAppValueEvent(getActivity(), (int)ratingBar.getRating());
                rateViewListener.showMenu();
                break;
            default:
                break;
        }
    }

    @Override
    public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
        // Three visual states follow from the value: 0 hides the action button (INVISIBLE keeps
        // its space), 0.5 to 3.5 shows the "why bad" texts, and 4 or more shows the thanks texts.
        // fromUser is ignored, so changes made in code also update the texts.
        if (rating <= 0) {
            actionButton.setVisibility(View.INVISIBLE);
            captionView.setText(R.string.rating_fragment_caption_rate);
            hintView.setText(R.string.rating_fragment_hint_start);
            closeButton.setText(R.string.rating_fragment_close_button_cancel);
        } else if (rating < 4.0) {
            actionButton.setVisibility(View.VISIBLE);
            actionButton.setText(R.string.rating_fragment_action_button_blame);
            captionView.setText(R.string.rating_fragment_caption_why_bad);
            hintView.setText(R.string.rating_fragment_hint_why_bad);
            closeButton.setText(R.string.rating_fragment_close_button_close);
        } else {
            actionButton.setVisibility(View.VISIBLE);
            actionButton.setText(R.string.rating_fragment_action_button_rate);
            captionView.setText(R.string.rating_fragment_caption_thanks);
            hintView.setText(R.string.rating_fragment_hint_thanks);
            closeButton.setText(R.string.rating_fragment_close_button_close);
        }
    }

    private void sendRating() {
        // isAdded keeps getActivity from being used while detached; the float rating is truncated
        // to int.
        if(isAdded())
            presenter.onContextAction(getActivity(), (int)ratingBar.getRating(), getRatingForPlayer());
    }

    private String getRatingForPlayer() {
        // Returns an empty string when the arguments or the key are missing.
        return com.google.common.base.Strings.nullToEmpty(getArguments() != null ? getArguments().getString("argRatingForPlayer") : null);
    }

    /**
     * Sends a rating of 0 whatever the bar shows; the null check covers calls made before
     * onActivityCreated has created the presenter.
     */
    public void skipRating() {
        if(presenter != null && isAdded()) {
            presenter.onContextAction(getActivity(), 0, getRatingForPlayer());
        }
    }
}
