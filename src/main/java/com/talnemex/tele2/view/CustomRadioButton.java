package com.talnemex.tele2.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.RadioButton;

import com.talnemex.tele2.R;
import com.talnemex.tele2.util.TypefacesUtils;

/**
 * RadioButton with its typeface set from the CustomTextView styleable font name.
 */
public class CustomRadioButton extends RadioButton {

    /**
     * Buttons created from code read no attributes and keep the default typeface.
     */
    public CustomRadioButton(Context context) {
        super(context);
    }

    public CustomRadioButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyCustomFont(context, attrs);
    }

    public CustomRadioButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        applyCustomFont(context, attrs);
    }

    @TargetApi(21)
    public CustomRadioButton(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        applyCustomFont(context, attrs);
    }

    private void applyCustomFont(Context context, AttributeSet attrs) {
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CustomTextView);
        String fontName = a.getString(0);
        setCustomFont(fontName);
        a.recycle();
    }

    public void setCustomFont(String asset) {
        // There is no null check here: whatever TypefacesUtils returns, null included, is passed
        // to setTypeface.
        setTypeface(TypefacesUtils.getTypeface(asset));
    }

}
