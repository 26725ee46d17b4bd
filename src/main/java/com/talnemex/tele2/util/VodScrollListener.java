package com.talnemex.tele2.util;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.talnemex.tele2.adapters.VodAdapter;
import com.talnemex.tele2.models.app.VodItem;

public abstract class VodScrollListener extends RecyclerView.OnScrollListener {
    public static String TAG = VodScrollListener.class.getSimpleName();

    // The total number of items in the dataset after the last load
    private int previousTotal = 0;
    // True if we are still waiting for the last visible set of data to load.
    private boolean loading = true;
    // The minimum amount of items to have below your current scroll position before loading more.
    private int visibleThreshold = 5;

    int firstVisibleItem, visibleItemCount, totalItemCount;
    // The current offset index of data you have loaded
    private int currentPage = 1;

    private LinearLayoutManager layoutManager;
    private VodItem currentItem = null;

    private boolean autoLoad = false; // Load next page items automatically

    public VodScrollListener(LinearLayoutManager layoutManager) {
        this.layoutManager = layoutManager;
    }

    public VodScrollListener(boolean autoLoadInfo, LinearLayoutManager layoutManager) {
        this(layoutManager);
        this.autoLoad = autoLoadInfo;
    }

    public abstract void onVodPageRequested(int currentPage, int kind, VodAdapter<VodItem> adapter);

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);

        // Without autoLoad the listener does nothing; the one-argument constructor leaves it off.
        if (this.autoLoad) {
            visibleItemCount = recyclerView.getChildCount();
            totalItemCount = layoutManager.getItemCount();
            firstVisibleItem = layoutManager.findFirstVisibleItemPosition();

            if (loading) {
                if (totalItemCount > previousTotal) {
                    loading = false;
                    previousTotal = totalItemCount;
                }
            }
            if (!loading && (totalItemCount - visibleItemCount)
                    <= (firstVisibleItem + visibleThreshold)) {
                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                // With any other adapter type loading stays false, so the check repeats on every
                // scroll.
                if (adapter instanceof VodAdapter) {
                    VodAdapter vodAdapter = (VodAdapter) adapter;

                    // Keeps totalItemCount - 1 a valid position: the count must be non-zero and
                    // not exceed the adapter's count.
                    if (totalItemCount <= vodAdapter.getItemCount() && totalItemCount != 0) {
                        this.currentItem = (VodItem) vodAdapter.getItem(totalItemCount - 1);

                        // The page counter advances even when the item is null and no request is
                        // sent, so that page number is skipped.
                        currentPage++;
                        if (this.currentItem != null) {
                            // The kind sent is taken from the last item in the list.
                            onVodPageRequested(currentPage, this.currentItem.getKind(), vodAdapter);
                        }
                        loading = true;
                    }
                }

            }
        }

    }
}
