package com.talnemex.tele2.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

import com.talnemex.tele2.R;
import com.talnemex.tele2.util.TypefacesUtils;

/**
 * TextView whose typeface comes from the font name in the CustomTextView styleable.
 */
public class CustomTextView extends TextView {

    /**
     * No attributes are read here, so no font is applied; call setCustomFont afterwards.
     */
    public CustomTextView(Context context) {
        super(context);
    }

    public CustomTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyCustomFont(context, attrs);
    }

    public CustomTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        applyCustomFont(context, attrs);
    }

    @TargetApi(21)
    public CustomTextView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        applyCustomFont(context, attrs);
    }

    private void applyCustomFont(Context context, AttributeSet attrs) {
        // Only index 0 is read, and a missing attribute gives a null name. Recycle after reading.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CustomTextView);
        String fontName = a.getString(0);
        setCustomFont(fontName);
        a.recycle();
    }

    public void setCustomFont(String fontName) {
        final Typeface customFont = TypefacesUtils.getTypeface(fontName);
        if (customFont != null) {
            setTypeface(customFont);
        }
    }

}
