/*
 * Bottom control bar of a player. It inflates a controls layout into itself, wires the channel,
 * settings, recommended and play/pause buttons and the seek bar to itself, and forwards clicks and
 * user seeks to one SubtitleView listener. Callers push playback state in through the time,
 * playing-state and progress setters. Switching layouts clears the children and reinflates, and
 * inflateControls copies the selected state, non-empty times and progress from the old views to
 * the new ones.
 */
package com.talnemex.tele2.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.support.annotation.LayoutRes;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.talnemex.tele2.R;
import com.talnemex.tele2.menu.SubtitleView;

public class IviPlayerBottomView extends FrameLayout implements
        View.OnClickListener, SeekBar.OnSeekBarChangeListener {

    private SeekBar progressBar;
    /**
     * Sole receiver of control events; every forward checks it for null, so events before
     * setControlsListener is called are dropped.
     */
    private SubtitleView controlsListener;
    private TextView startTimeView;
    private TextView endTimeView;
    private ImageView playPauseButton;
    private View controlsView;
    private View episodesButton;
    private boolean mIsVodSerial;
    private int defaultLayoutRes = R.layout.ivi_controls_layout;
    /**
     * The layout actually inflated last, which can differ from the one requested;
     * setVodItemIsSerial uses it to pick which view gets the icon.
     */
    private int currentLayoutRes;

    public IviPlayerBottomView(Context context) {
        this(context, null);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public IviPlayerBottomView(Context context, AttributeSet attrs,
                               int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        inflateControls(context, defaultLayoutRes);
    }

    public IviPlayerBottomView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public IviPlayerBottomView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        inflateControls(context, defaultLayoutRes);
    }

    private void inflateControls(Context context, @LayoutRes int layoutRes) {
        // On a phone held in landscape the requested layout is always replaced by the landscape
        // one, so useDefaultLayout there still yields landscape controls.
        boolean isPhone = getResources().getBoolean(R.bool.isPhone);
        boolean isLandscape = getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
        if (isPhone && isLandscape) {
            layoutRes = R.layout.ivi_controls_layout_landscape;
        }

        controlsView = LayoutInflater.from(context)
                .inflate(layoutRes, null, false);
        currentLayoutRes = layoutRes;

        applyEpisodesIcon(layoutRes, controlsView);

        episodesButton = controlsView.findViewById(R.id.img_recommended);

        // Old references are read before they are overwritten: play/pause keeps its selected state
        // only if it was selected, and otherwise the new view starts from the layout's own state.
        if (playPauseButton != null && playPauseButton.isSelected()) {
            playPauseButton = (ImageView) controlsView.findViewById(R.id.img_play_or_pause);
            playPauseButton.setSelected(true);
        } else {
            playPauseButton = (ImageView) controlsView.findViewById(R.id.img_play_or_pause);
        }
        // Time labels carry their text over only when it is non-empty; on the first inflation the
        // fields are null, so the new views are taken as they are.
        if (startTimeView != null && !TextUtils.isEmpty(startTimeView.getText())) {
            final CharSequence text = startTimeView.getText();
            startTimeView = (TextView) controlsView.findViewById(R.id.tv_start_player_time);
            startTimeView.setText(text);
        } else {
            startTimeView = (TextView) controlsView.findViewById(R.id.tv_start_player_time);
        }
        if (endTimeView != null && !TextUtils.isEmpty(endTimeView.getText())) {
            final CharSequence text = endTimeView.getText();
            endTimeView = (TextView) controlsView.findViewById(R.id.tv_end_player_time);
            endTimeView.setText(text);
        } else {
            endTimeView = (TextView) controlsView.findViewById(R.id.tv_end_player_time);
        }
        // Max is restored before progress so the old progress is not clamped by the new bar's
        // initial max; secondary progress is not carried over.
        if (progressBar != null) {
            final int progress = progressBar.getProgress();
            final int maxProgress = progressBar.getMax();
            progressBar = (SeekBar) controlsView.findViewById(R.id.sb_video_time);
            progressBar.setMax(maxProgress);
            progressBar.setProgress(progress);
        } else {
            progressBar = (SeekBar) controlsView.findViewById(R.id.sb_video_time);
        }

        // Every layout inflated here must contain each id looked up in this method, otherwise a
        // null view makes these calls throw.
        controlsView.findViewById(R.id.img_epg_channel).setOnClickListener(this);
        controlsView.findViewById(R.id.img_settings).setOnClickListener(this);
        episodesButton.setOnClickListener(this);
        playPauseButton.setOnClickListener(this);
        progressBar.setOnSeekBarChangeListener(this);

        addView(controlsView);
    }

    /**
     * Acts only when the serial flag is set. It puts the episodes drawable on img_recommended in
     * the default layout or on img_episodes in the landscape one, and ignores any other layout id.
     */
    private void applyEpisodesIcon(@LayoutRes int layoutRes, View controlsView) {
        if (mIsVodSerial) {
            switch (layoutRes) {
                case R.layout.ivi_controls_layout:
                    ImageView imgRecommended = (ImageView) controlsView.findViewById(R.id.img_recommended);
                    imgRecommended.setBackgroundResource(R.drawable.ic_episodes);
                    break;
                case R.layout.ivi_controls_layout_landscape:
                    ImageView imgEpisodes = (ImageView) controlsView.findViewById(R.id.img_episodes);
                    imgEpisodes.setBackgroundResource(R.drawable.ic_episodes);
                    break;
            }
        }
    }

    public void setControlsListener(SubtitleView listener) {
        this.controlsListener = listener;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_epg_channel:
                if (controlsListener != null) {
                    controlsListener.showOptions();
                }
                break;
            case R.id.img_recommended:
                if (controlsListener != null) {
                    controlsListener.setOptionEnabled(episodesButton.getVisibility() == View.VISIBLE);
                }
                break;
            case R.id.img_settings:
                if (controlsListener != null) {
                    controlsListener.hideOptions();
                }
                break;
            case R.id.img_play_or_pause:
                if (controlsListener != null) {
                    // Selected means playing, as setPlayingState sets it, so the listener receives
                    // true when the button currently shows the paused state.
                    final boolean isPlaying = v.isSelected();
                    controlsListener.setOptionChecked(!isPlaying);
                }
                break;
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Only user drags are forwarded; progress set from code reports fromUser false and is not
        // echoed back.
        if (fromUser && controlsListener != null) {
            controlsListener.setOptionIndex(progress);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }

    public void setStartTime(String time) {
        startTimeView.setText(time);
    }

    public void setEndTime(String time) {
        endTimeView.setText(time);
    }

    public void setPlayingState(boolean isPlaying) {
        playPauseButton.setSelected(isPlaying);
    }

    /**
     * Max comes first so a progress above the old max is not clamped; secondary progress is reset
     * on each call.
     */
    public void setProgressAndMax(int progress, int maxProgress) {
        progressBar.setMax(maxProgress);
        progressBar.setProgress(progress);
        progressBar.setSecondaryProgress(0);
    }

    public void setProgress(int progress) {
        progressBar.setProgress(progress);
    }

    /**
     * removeAllViews must come before inflateControls, which only adds, or two bars would stack;
     * the old field references stay readable for the state carry-over.
     */
    public void useLandscapeLayout() {
        this.removeAllViews();
        inflateControls(getContext(), R.layout.ivi_controls_layout_landscape);
    }

    public void useDefaultLayout() {
        this.removeAllViews();
        inflateControls(getContext(), defaultLayoutRes);
    }

    /**
     * Applies now to the current controls and on every later reinflation, since inflateControls
     * also calls applyEpisodesIcon with this flag.
     */
    public void setVodItemIsSerial(boolean isSerial) {
        mIsVodSerial = isSerial;
        applyEpisodesIcon(currentLayoutRes, controlsView);
    }
}
