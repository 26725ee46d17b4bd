/*
 * A DescriptionItem for a profile settings row that carries a click listener, a checked flag and a
 * control type fixed at construction. The type is meant to be CONTROL_TYPE_IMAGE or
 * CONTROL_TYPE_SWITCH, but the constructor stores any int without checking it.
 */
package com.talnemex.tele2.models.app;

import android.view.View;

public class ProfilePreference extends DescriptionItem {
    public static final int CONTROL_TYPE_IMAGE = 0;
    public static final int CONTROL_TYPE_SWITCH = 1;

    private View.OnClickListener onClickListener;
    private final int mControlType;
    private boolean isChecked;

    public ProfilePreference(int type) {
        mControlType = type;
    }

    public View.OnClickListener getOnClickListener() {
        return onClickListener;
    }

    public void setOnClickListener(View.OnClickListener onClickListener) {
        this.onClickListener = onClickListener;
    }

    public int getControlType() {
        return mControlType;
    }

    public boolean isChecked() {
        return isChecked;
    }

    public void setChecked(boolean checked) {
        isChecked = checked;
    }
}
