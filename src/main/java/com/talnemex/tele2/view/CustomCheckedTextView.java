/*
 * Applies a font named in XML layout attributes to a CheckedTextView. Each constructor that
 * receives attributes reads the font name from the CustomTextView styleable and hands it to
 * setCustomFont. setCustomFont looks the font up through TypefacesUtils and keeps the current
 * typeface when the lookup returns null.
 */
package com.talnemex.tele2.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.CheckedTextView;

import com.talnemex.tele2.R;
import com.talnemex.tele2.util.TypefacesUtils;

public class CustomCheckedTextView extends CheckedTextView {

    /**
     * Without attributes no font is read, so callers must call setCustomFont themselves.
     */
    public CustomCheckedTextView(Context context) {
        super(context);
    }

    public CustomCheckedTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyCustomFont(context, attrs);
    }

    public CustomCheckedTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        applyCustomFont(context, attrs);
    }

    @TargetApi(21)
    public CustomCheckedTextView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        applyCustomFont(context, attrs);
    }

    private void applyCustomFont(Context context, AttributeSet attrs) {
        // Index 0 is the first attribute of the CustomTextView styleable, and getString returns
        // null when the layout does not set it. The array is recycled right after reading and must
        // not be used again.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CustomTextView);
        String fontName = a.getString(0);
        setCustomFont(fontName);
        a.recycle();
    }

    public void setCustomFont(String fontName) {
        final Typeface customFont = TypefacesUtils.getTypeface(fontName);
        // A null lookup result leaves the typeface from the theme or style unchanged.
        if (customFont != null) {
            setTypeface(customFont);
        }
    }

}
