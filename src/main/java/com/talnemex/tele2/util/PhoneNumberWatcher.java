package com.talnemex.tele2.util;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

/**
 * Follows a phone number field and enables the send button only while the field holds a whole
 * number: ten digits, or eleven starting with 7 or 8 (e.g. "8 900 123-45-67").
 */
public class PhoneNumberWatcher implements TextWatcher {

    private static final int NUMBER_LENGTH = 11;

    private final View sendButton;
    private final EditText input;

    public PhoneNumberWatcher(@NonNull View sendButton, @NonNull EditText input) {
        this.sendButton = sendButton;
        this.input = input;
        sendButton.setEnabled(getPhoneNumber() != null);
    }

    /**
     * The number as eleven digits starting with 7, e.g. "79001234567", or null while incomplete.
     */
    @Nullable
    public String getPhoneNumber() {
        final CharSequence text = input.getText();
        final StringBuilder digits = new StringBuilder();
        if (text != null) {
            for (int i = 0; i < text.length(); i++) {
                if (Character.isDigit(text.charAt(i))) {
                    digits.append(text.charAt(i));
                }
            }
        }
        if (digits.length() == NUMBER_LENGTH - 1) {
            digits.insert(0, '7');
        } else if (digits.length() == NUMBER_LENGTH && digits.charAt(0) == '8') {
            digits.setCharAt(0, '7');
        }
        return digits.length() == NUMBER_LENGTH && digits.charAt(0) == '7' ? digits.toString() : null;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        sendButton.setEnabled(getPhoneNumber() != null);
    }
}
