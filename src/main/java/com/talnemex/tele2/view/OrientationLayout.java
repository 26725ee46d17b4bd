/*
 * Frame that inflates one of two layouts named by its XML attributes, the portrait one at
 * construction, and swaps between them on request by clearing and reinflating. A resource id of
 * zero or below counts as unset: a missing landscape id falls back to the portrait one, and when
 * neither is usable an error is logged and the frame stays empty.
 */
package com.talnemex.tele2.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.support.annotation.LayoutRes;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.talnemex.tele2.util.BradburyLogger;

public class OrientationLayout extends FrameLayout {
    private final static String TAG = BradburyLogger.makeLogTag(OrientationLayout.class);

    private int landscapeLayoutRes;

    private int portraitLayoutRes;

    public OrientationLayout(Context context) {
        // With no attributes both ids stay 0, so this path logs an error and leaves the frame
        // empty until a setter and a use call follow.
        this(context, null);
    }

    public OrientationLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public OrientationLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // NO_ID is -1 and so invalid, which makes the first inflation fall back to the portrait
        // attribute.
        inflateLayout(NO_ID, attrs, context);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public OrientationLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        inflateLayout(NO_ID, attrs, context);
    }

    private void inflateLayout(@LayoutRes int inputLayoutRes, AttributeSet attrs, Context context) {
        if (attrs != null) {
            TypedArray typedArray = context.obtainStyledAttributes(attrs, com.talnemex.tele2.R.styleable.OrientationLayout);

            // index 1: portrait layout, index 0: landscape layout
            if (typedArray.hasValue(1)) {
                setLayoutPortrait(typedArray.getResourceId(1, 0));
            }
            if (typedArray.hasValue(0)) {
                setLayoutLandscape(typedArray.getResourceId(0, 0));
            }
            typedArray.recycle();
        }
        // Example: useLandscapeLayout with landscapeLayoutRes 0 switches to the portrait id; if
        // that is also 0 the log reports 0 and nothing is added after removeAllViews.
        if (isInvalidLayout(inputLayoutRes)) {
            inputLayoutRes = portraitLayoutRes;
        }
        if (isInvalidLayout(inputLayoutRes)) {
            BradburyLogger.logError(TAG, " Error layout resource input: " + inputLayoutRes);
        } else {
            final View view = LayoutInflater.from(context)
                    .inflate(inputLayoutRes, null, false);
            addView(view);
        }
    }

    /**
     * Setters only record the id; the change shows at the next useLandscapeLayout or
     * usePortraitLayout call.
     */
    public void setLayoutPortrait(@LayoutRes int layoutResRes) {
        portraitLayoutRes = layoutResRes;
    }

    public void setLayoutLandscape(@LayoutRes int layoutResRes) {
        landscapeLayoutRes = layoutResRes;
    }

    public void useLandscapeLayout() {
        this.removeAllViews();
        inflateLayout(landscapeLayoutRes, null, getContext());
    }

    public void usePortraitLayout() {
        this.removeAllViews();
        inflateLayout(portraitLayoutRes, null, getContext());
    }

    private boolean isInvalidLayout(int inputLayoutRes) {
        return inputLayoutRes <= 0;
    }
}
