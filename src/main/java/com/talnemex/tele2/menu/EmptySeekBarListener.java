/*
 * Implements all three SeekBar.OnSeekBarChangeListener callbacks as empty methods, so a subclass
 * can override only the ones it needs.
 */
package com.talnemex.tele2.menu;

import android.widget.SeekBar;

public class EmptySeekBarListener implements SeekBar.OnSeekBarChangeListener {

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }
}
