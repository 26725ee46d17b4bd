/*
 * SMS code entry box. An EditText child holds the typed code while two rows of cells mirror it,
 * each position showing either a filled cell with its character or an empty placeholder. The code
 * goes to the CodeSubmitListener once the text reaches the configured length, on an Enter key
 * press, or on the keyboard's send action when complete. Tapping the frame shows the keyboard, and
 * detaching drops the watcher, the key listener and the submit listener.
 */
package com.talnemex.tele2.view;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talnemex.tele2.R;
import com.talnemex.tele2.menu.SimpleTextWatcher;
import com.talnemex.tele2.util.KeyboardUtils;

public class PhoneEditText extends RelativeLayout implements View.OnClickListener, View.OnKeyListener {
    /**
     * Required code length read from resources; used both for auto-submit and for the send-action
     * check.
     */
    private int codeLength;
    private EditText editText;
    private LinearLayout filledCodeViews;
    private LinearLayout emptyCodeViews;
    private CodeSubmitListener submitListener;
    private TextWatcher textWatcher;

    public PhoneEditText(final Context context, AttributeSet attrs) {
        super(context, attrs);
        codeLength = context.getResources().getInteger(R.integer.auth_sms_key_code_length);
        this.setOnClickListener(this);
    }

    public PhoneEditText(final Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        codeLength = context.getResources().getInteger(R.integer.auth_sms_key_code_length);
        // Tapping the frame opens the keyboard.
        this.setOnClickListener(this);
    }

    /**
     * This constructor registers no click listener, so tapping the frame does nothing for views
     * built this way.
     */
    public PhoneEditText(final Context context) {
        super(context);
        codeLength = context.getResources().getInteger(R.integer.auth_sms_key_code_length);
    }

    public void setSendListener(CodeSubmitListener submitListener) {
        this.submitListener = submitListener;
    }

    @Override
    protected void onFinishInflate() {
        // Relies on child order from XML: 0 is the EditText, 1 the filled-cell row, 2 the
        // empty-cell row, and both rows need the same number of cells.
        super.onFinishInflate();
        editText = (EditText) getChildAt(0);
        filledCodeViews = (LinearLayout) getChildAt(1);
        emptyCodeViews = (LinearLayout) getChildAt(2);
        textWatcher = new CodeTextWatcher();
        editText.addTextChangedListener(textWatcher);
        editText.setOnKeyListener(this);
        editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                // Send with a complete code submits and returns false, leaving the action
                // unconsumed; an incomplete code returns true, consuming the action so nothing
                // else runs.
                if (actionId == EditorInfo.IME_ACTION_SEND) {
                    String code = getSmsCode();
                    if (isCodeComplete(code)) {
                        submitCode();
                    } else {
                        return true;
                    }
                }
                return false;
            }
        });
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        // Enter submits on key down whatever the length, unlike the send action, and consumes the
        // event.
        if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_ENTER) {
            submitCode();
            return true;
        }
        return false;
    }

    private void submitCode() {
        if (submitListener != null) {
            final String code = getSmsCode();
            submitListener.onCodeSubmitted(code);
        }
    }

    private final class CodeTextWatcher extends SimpleTextWatcher {
        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
            // Example with 4 cells and text "12": cells 0 and 1 show filled with 1 and 2, and
            // cells 2 and 3 show empty placeholders; characters beyond the cell count are not
            // displayed.
            final int length = charSequence.length();
            final int count = filledCodeViews.getChildCount();
            for (int j = 0; j < count; j++) {
                final TextView tvFilledCode = (TextView) filledCodeViews.getChildAt(j);
                final View tvEmptyCode = emptyCodeViews.getChildAt(j);
                if (j < length) {
                    tvEmptyCode.setVisibility(INVISIBLE);
                    tvFilledCode.setVisibility(VISIBLE);
                    tvFilledCode.setText(String.valueOf(charSequence.charAt(j)));
                } else {
                    tvFilledCode.setVisibility(INVISIBLE);
                    tvEmptyCode.setVisibility(VISIBLE);
                }
            }
            // Uses >= so a paste longer than the code still submits; deletions that drop below the
            // length never submit.
            if (length >= codeLength) {
                submitCode();
            }
        }
    }

    @Override
    public void onClick(View v) {
        KeyboardUtils.showKeyboard(editText, getContext().getApplicationContext());
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        editText.removeTextChangedListener(textWatcher);
        editText.setOnKeyListener(null);
        submitListener = null;
    }

    public EditText getFocusEditText() {
        return editText;
    }

    public void clearText() {
        editText.setText("");
    }

    public String getSmsCode() {
        Editable code = editText.getText();
        // Null or empty text becomes the empty string, never null.
        return !TextUtils.isEmpty(code) ? code.toString() : "";
    }

    private boolean isCodeComplete(String code) {
        // Exact match: a longer or a shorter code counts as incomplete.
        return !TextUtils.isEmpty(code) && code.length() == codeLength;
    }

    public interface CodeSubmitListener {
        void onCodeSubmitted(String code);
    }
}
