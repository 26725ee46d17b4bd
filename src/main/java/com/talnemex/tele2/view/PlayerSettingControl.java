/*
 * Setting row made of a title, a seek bar and increase and decrease buttons inflated from one
 * layout. The buttons move the bar by 5 within 0 and maxProgress. Every bar change, whether from
 * dragging, the buttons or setCurrentProgress, reaches the ProgressChangeListener with the seek
 * bar's own user flag. Touches on the bar stop ancestors from intercepting, so an enclosing
 * scrolling or drawer layout does not take over a drag.
 */
package com.talnemex.tele2.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.talnemex.tele2.R;
import com.talnemex.tele2.menu.EmptySeekBarListener;

public class PlayerSettingControl extends FrameLayout {
    private ProgressChangeListener progressListener;
    private SeekBar progressBar;
    private TextView titleView;
    private ImageView increaseButton;
    private ImageView decreaseButton;
    /**
     * Upper bound for button steps; starts at 100 to match SeekBar's default max and is kept in
     * step with the bar by setMaxProgress.
     */
    private int maxProgress = 100;

    private OnClickListener buttonClickListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.img_increase_control:
                    // Progress set from code reaches the listener with isUserInteraction false,
                    // and button taps never trigger onStopTracking.
                    progressBar.setProgress(adjustProgress(true));
                    break;
                case R.id.img_decrease_control:
                    progressBar.setProgress(adjustProgress(false));
                    break;

            }
        }
    };

    public interface ProgressChangeListener {
        public void onProgressChanged2(int progress, boolean isUserInteraction);

        public void onStopTracking(SeekBar seekBar);
    }

    public PlayerSettingControl(Context context) {
        super(context);
        setupViews(context, null);
    }

    public PlayerSettingControl(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupViews(context, attrs);
    }

    public PlayerSettingControl(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setupViews(context, attrs);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public PlayerSettingControl(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        setupViews(context, attrs);
    }

    /**
     * Example with max 100: progress 98 increased gives 103, capped to 100; progress 3 decreased
     * gives -2, raised to 0.
     */
    private int adjustProgress(boolean isIncrease) {
        int currentProgress = progressBar.getProgress();
        int delta = 5;
        int increase = isIncrease ? currentProgress + delta : currentProgress - delta;
        int increaseProgress = (increase > maxProgress) ? maxProgress : increase;
        increaseProgress = (increaseProgress < 0) ? 0 : increaseProgress;
        return increaseProgress;
    }

    private void setupViews(Context context, AttributeSet attrs) {
        View controlView = LayoutInflater.from(context).inflate(R.layout.settings_control_layout, null, false);
        titleView = (TextView) controlView.findViewById(R.id.tv_control_title);
        increaseButton = (ImageView) controlView.findViewById(R.id.img_increase_control);
        decreaseButton = (ImageView) controlView.findViewById(R.id.img_decrease_control);
        increaseButton.setOnClickListener(buttonClickListener);
        decreaseButton.setOnClickListener(buttonClickListener);
        progressBar = (SeekBar) controlView.findViewById(R.id.sb_progress);
        progressBar.setOnSeekBarChangeListener(new EmptySeekBarListener() {

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (progressListener != null) {
                    progressListener.onProgressChanged2(progress, fromUser);
                }
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (progressListener != null) {
                    progressListener.onStopTracking(seekBar);
                }
            }
        });
        progressBar.setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Called on each touch event, and ViewGroup passes the request up the whole
                // ancestor chain; returning false leaves the seek bar's normal handling in place.
                progressBar.getParent().requestDisallowInterceptTouchEvent(true);
                return false;
            }
        });
        addView(controlView);
    }

    public void setTitle(String title) {
        if (titleView != null) {
            titleView.setText(title);
        }
    }

    public void setTitle(int stringRes) {
        setTitle(getContext().getString(stringRes));
    }

    public void setProgressChangeListener(ProgressChangeListener listener) {
        progressListener = listener;
    }

    public void setCurrentProgress(final int progress) {
        if (progressBar != null) {
            // Posted, so the change lands on a later pass of the UI thread's queue; getProgress
            // called right after still returns the old value.
            progressBar.post(new Runnable() {
                @Override
                public void run() {
                    progressBar.setProgress(progress);
                }
            });
        }
    }

    public void setMaxProgress(int maxProgress) {
        // Updating the field keeps button steps capped at the same max the bar uses; SeekBar
        // clamps the current progress to the new max.
        this.maxProgress = maxProgress;
        if (progressBar != null) {
            progressBar.setMax(maxProgress);
        }
    }

    public int getProgress() {
        return (progressBar == null) ? 0 : progressBar.getProgress();
    }
}
