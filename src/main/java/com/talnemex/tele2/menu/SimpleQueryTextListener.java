package com.talnemex.tele2.menu;

import android.support.v7.widget.SearchView;

/**
 * Query listener that handles nothing by default; both callbacks return false.
 */
public class SimpleQueryTextListener implements SearchView.OnQueryTextListener {

    @Override
    public boolean onQueryTextSubmit(String query) {
        return false;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        return false;
    }
}
