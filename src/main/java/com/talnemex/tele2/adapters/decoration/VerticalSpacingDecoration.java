/*
 * Puts a fixed vertical gap above each item of a list except the first, setting only the top
 * offset, so spacing appears between items but not before the first one.
 */
package com.talnemex.tele2.adapters.decoration;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class VerticalSpacingDecoration extends RecyclerView.ItemDecoration {

    private int spacing;
    private boolean skipSecond;

    public VerticalSpacingDecoration(int spacing) {
        this.spacing = spacing;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        // Every item except the first gets a top offset
        if (position != 0) {
            // The spacing is in pixels, like every Rect offset.
            outRect.top = spacing;
        }
        if (skipSecond && position == 1) {
            outRect.top = 0;
        }
    }

    public int getSpacing() {
        return spacing;
    }
}
