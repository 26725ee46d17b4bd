/*
 * Sets the font of a TextInputEditText from XML attributes or from a later setCustomFont call. The
 * font name comes from the CustomTextView styleable, and a failed lookup keeps the existing
 * typeface.
 */
package com.talnemex.tele2.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.support.design.widget.TextInputEditText;
import android.util.AttributeSet;

import com.talnemex.tele2.R;
import com.talnemex.tele2.util.TypefacesUtils;

public class CustomFontTextInputEditText extends TextInputEditText {

    /**
     * No attributes means no font is read here; call setCustomFont to apply one.
     */
    public CustomFontTextInputEditText(Context context) {
        super(context);
    }

    public CustomFontTextInputEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyCustomFont(context, attrs);
    }

    public CustomFontTextInputEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        applyCustomFont(context, attrs);
    }

    private void applyCustomFont(Context context, AttributeSet attrs) {
        // The attribute at index 0 of the CustomTextView styleable holds the font name, which is
        // null when unset. The TypedArray is recycled once the name is copied out.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CustomTextView);
        String fontName = a.getString(0);
        setCustomFont(fontName);
        a.recycle();
    }

    public void setCustomFont(String fontName) {
        final Typeface customFont = TypefacesUtils.getTypeface(fontName);
        // Skipping a null typeface keeps the field's current font when the name is unknown or
        // missing.
        if (customFont != null) {
            setTypeface(customFont);
        }
    }

}
