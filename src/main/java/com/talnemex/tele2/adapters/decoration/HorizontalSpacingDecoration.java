package com.talnemex.tele2.adapters.decoration;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class HorizontalSpacingDecoration extends RecyclerView.ItemDecoration {

    private int spacing;
    private boolean skipSecond;

    public HorizontalSpacingDecoration(int spacing) {
        this.spacing = spacing;
    }

    /**
     * @param skipSecond skips applying space on the second element
     * @param spacing    spacing in pixels
     */
    public HorizontalSpacingDecoration(boolean skipSecond, int spacing) {
        this.spacing = spacing;
        this.skipSecond = skipSecond;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Views not bound to a position report -1, which is not 0, so they get the offset too.
        int position = parent.getChildAdapterPosition(view);
        // Every item except the first gets a left offset
        if (position != 0) {
            outRect.left = spacing;
        }
        // Checked after the general case so it overrides it: the second item sits flush against
        // the first.
        if (skipSecond && position == 1) {
            outRect.left = 0;
        }
    }

    public int getSpacing() {
        return spacing;
    }
}
