package com.talnemex.tele2.util;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.talnemex.tele2.adapters.EpgAdapter;
import com.talnemex.tele2.models.app.EpgItem;

public abstract class EpgScrollListener extends RecyclerView.OnScrollListener {
    public static String TAG = EpgScrollListener.class.getSimpleName();

    // The total number of items in the dataset after the last load
    private int previousTotal = 0;
    // True if we are still waiting for the last visible set of data to load.
    private boolean loading = true;
    // The minimum amount of items to have below your current scroll position before loading more.
    private int visibleThreshold = 5;

    int firstVisibleItem, visibleItemCount, totalItemCount;
    private EpgItem lastEpgItem = null;

    private LinearLayoutManager layoutManager;

    public EpgScrollListener(LinearLayoutManager layoutManager) {
        this.layoutManager = layoutManager;
    }

    public abstract void onLastItemReached(EpgItem lastEpgItem);

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);

        visibleItemCount = recyclerView.getChildCount();
        totalItemCount = layoutManager.getItemCount();
        firstVisibleItem = layoutManager.findFirstVisibleItemPosition();

        // loading starts true and clears only when the item count grows past the last recorded
        // total, so an unchanged list never triggers twice.
        if (loading) {
            if (totalItemCount > previousTotal) {
                loading = false;
                previousTotal = totalItemCount;
            }
        }
        // Example: 40 items, 10 visible, first visible at 25 gives 30 <= 30, which triggers.
        if (!loading && (totalItemCount - visibleItemCount)
                <= (firstVisibleItem + visibleThreshold)) {
            final EpgAdapter adapter = (EpgAdapter) recyclerView.getAdapter();
            // Assumes the layout manager's count matches the adapter's, so totalItemCount - 1 is
            // the adapter's last position.
            lastEpgItem = (adapter.isEmpty()) ? null : (EpgItem) adapter.getItem(totalItemCount -1);

            if (lastEpgItem != null) {
                onLastItemReached(lastEpgItem);
            }

            // Set even when no callback fired, so the next trigger waits for the count to grow.
            loading = true;
        }
    }
}
