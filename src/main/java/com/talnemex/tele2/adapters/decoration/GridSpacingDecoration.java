/*
 * Adds equal gaps between the cells of a grid list, working out each cell's column from its
 * adapter position and spanCount. With includeEdge the outer edges get a gap too; without it only
 * the space between cells does.
 */
package com.talnemex.tele2.adapters.decoration;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class GridSpacingDecoration extends RecyclerView.ItemDecoration {

    private int spanCount;
    private int spacing;
    private boolean includeEdge;

    public GridSpacingDecoration(int spanCount, int spacing, boolean includeEdge) {
        this.spanCount = spanCount;
        this.spacing = spacing;
        this.includeEdge = includeEdge;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view); // item position
        // Assumes every item takes one span, so position 7 with 3 spans is column 1.
        int column = position % spanCount; // item column

        // Split the spacing between neighbouring columns so that all columns get the same width
        if (includeEdge) {
            // With 3 columns and 30 px, the columns get left/right 30/10, 20/20 and 10/30. That is
            // 40 px each, so the cells keep equal widths.
            outRect.left = spacing - column * spacing / spanCount;
            outRect.right = (column + 1) * spacing / spanCount;

            if (position < spanCount) { // top edge
                outRect.top = spacing;
            }
            outRect.bottom = spacing; // item bottom
        } else {
            // With 3 columns and 30 px this gives 0/20, 10/10 and 20/0, 20 px each, and
            // neighbouring gaps add up to 30.
            outRect.left = column * spacing / spanCount;
            outRect.right = spacing - (column + 1) * spacing / spanCount;
            // Only rows after the first get a top gap here, so the grid's top edge stays flush.
            if (position >= spanCount) {
                outRect.top = spacing; // item top
            }
        }
    }
}
