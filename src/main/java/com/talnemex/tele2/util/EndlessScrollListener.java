package com.talnemex.tele2.util;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

public abstract class EndlessScrollListener extends RecyclerView.OnScrollListener {
    public static String TAG = EndlessScrollListener.class.getSimpleName();

    // The total number of items in the dataset after the last load
    private int previousTotal = 0;
    // True if we are still waiting for the last visible set of data to load.
    private boolean loading = true;
    // The minimum amount of items to have below your current scroll position before loading more.
    private int visibleThreshold = 5;

    // The current offset index of data you have loaded
    private int currentPage = 1;

    int firstVisibleItem, visibleItemCount, totalItemCount;

    // Sets the starting page index
    private int startingPage = 1;
    private LinearLayoutManager layoutManager;

    public EndlessScrollListener(LinearLayoutManager layoutManager, int startPage) {
        this.layoutManager = layoutManager;
        this.startingPage = startPage;
        this.currentPage = startingPage;
    }

    public EndlessScrollListener(LinearLayoutManager layoutManager) {
        this(layoutManager, 1);
    }

    protected void onPageRequested(int start, int page) {
    }

    protected void onPageLoad(int page) {
    }

    @Override
    public void onScrolled(RecyclerView view, int dx, int dy) {
        super.onScrolled(view, dx, dy);

        visibleItemCount = view.getChildCount();
        totalItemCount = layoutManager.getItemCount();
        firstVisibleItem = layoutManager.findFirstVisibleItemPosition();

        if (loading) {
            // With no network the wait is dropped and the current count recorded, so the next
            // scroll near the end once the network is back requests again even though nothing arrived.
            if (NetworkUtils2.isNetworkUnavailable()) {
                loading = false;
                previousTotal = totalItemCount;
            } else {
                if (totalItemCount > previousTotal) {
                    loading = false;
                    previousTotal = totalItemCount;
                }
            }



            if (totalItemCount > previousTotal) {
                loading = false;
                previousTotal = totalItemCount;
            }
        }
        // Example: 40 items, 10 visible, first visible at 25 gives 30 <= 30, which triggers.
        if (!loading && !NetworkUtils2.isNetworkUnavailable() && (totalItemCount - visibleItemCount)
                <= (firstVisibleItem + visibleThreshold)) {
            // End has been reached
            currentPage++;

            // The counter advances before both callbacks, so the first request from start page 1
            // asks for page 2.
            onPageLoad(currentPage);

            // The first argument is the starting page, not an item offset.
            onPageRequested(startingPage, currentPage);
            loading = true;
        }
    }

    /**
     * currentPage returns to startingPage, so a listener built with another start page
     * restarts from that page.
     */
    public void resetState() {
        this.currentPage = startingPage;
        this.previousTotal = 0;
        this.loading = true;
        this.firstVisibleItem = 0;
        this.visibleItemCount = 0;
        this.totalItemCount = 0;
    }
}
