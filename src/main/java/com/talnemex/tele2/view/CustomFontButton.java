/*
 * Gives an AppCompatButton a font chosen in its XML attributes, using the same CustomTextView
 * styleable as the text views. The attribute constructors read the name once, and setCustomFont
 * can switch fonts later at runtime.
 */
package com.talnemex.tele2.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.support.v7.widget.AppCompatButton;
import android.util.AttributeSet;

import com.talnemex.tele2.R;
import com.talnemex.tele2.util.TypefacesUtils;

public class CustomFontButton extends AppCompatButton {

    /**
     * A button built in code gets no attribute lookup and keeps its default typeface.
     */
    public CustomFontButton(Context context) {
        super(context);
    }

    public CustomFontButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyCustomFont(context, attrs);
    }

    public CustomFontButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        applyCustomFont(context, attrs);
    }

    private void applyCustomFont(Context context, AttributeSet attrs) {
        // The first styleable entry is the font name, which is null if absent; the TypedArray goes
        // back to its pool after the read.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CustomTextView);
        String fontName = a.getString(0);
        setCustomFont(fontName);
        a.recycle();
    }

    public void setCustomFont(String fontName) {
        final Typeface customFont = TypefacesUtils.getTypeface(fontName);
        // When TypefacesUtils finds nothing, the button keeps its current typeface instead of
        // having it replaced.
        if (customFont != null) {
            setTypeface(customFont);
        }
    }

}
