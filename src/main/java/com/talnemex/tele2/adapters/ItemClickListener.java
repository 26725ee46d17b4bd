package com.talnemex.tele2.adapters;

import android.view.View;

/**
 * Click on a list row, given with its adapter position.
 */
public interface ItemClickListener {

    void onItemClick(View view, int position);
}
