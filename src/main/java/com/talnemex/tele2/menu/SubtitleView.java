/*
 * Controls an options list: show, hide, enable, check and set its index.
 */
package com.talnemex.tele2.menu;

public interface SubtitleView {

    void showOptions();

    void hideOptions();

    void setOptionEnabled(boolean enabled);

    void setOptionChecked(boolean checked);

    void setOptionIndex(int index);
}
