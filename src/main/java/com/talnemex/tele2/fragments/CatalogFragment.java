/*
 * Base for paged grid lists. onViewCreated binds the RecyclerView, progress and error views, and
 * onActivityCreated installs the subclass adapter in a grid of getColumnCount columns. It also
 * attaches an endless-scroll listener that asks the presenter for more with the current item
 * count. The presenter comes from createPresenter on each onResume, so page requests made before
 * the first resume are dropped. showItemList appends items, and clearList resets both the scroll
 * state and the adapter.
 */
package com.talnemex.tele2.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.common.base.Preconditions;
import com.talnemex.tele2.R;
import com.talnemex.tele2.adapters.BaseListAdapter;
import com.talnemex.tele2.adapters.decoration.GridSpacingDecoration;
import com.talnemex.tele2.menu.ListItemView;
import com.talnemex.tele2.menu.ListScreenView;
import com.talnemex.tele2.util.EndlessScrollListener;

import java.util.List;

public abstract class CatalogFragment<T> extends BaseFragment implements ListScreenView<T> {
    private BaseListAdapter<T> adapter;
    private RecyclerView recyclerView;
    private ListItemView<T> presenter;
    private EndlessScrollListener scrollListener;
    private View loadingView;
    private View errorView;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_catalog_base, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        recyclerView = (RecyclerView) view.findViewById(R.id.rv_catalog_container);
        loadingView = view.findViewById(R.id.pb_loading_indicator);
        errorView = view.findViewById(R.id.view_base_error_root);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        adapter = createAdapter();
        // Guava throws a NullPointerException with this message when a subclass returns no
        // adapter.
        Preconditions.checkNotNull(adapter, " Adapter must be not null ");
        final int columnCount = getColumnCount();
        final GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), columnCount, GridLayoutManager.VERTICAL, false);
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);

        // Spacing is added only for more than two columns: three columns get 8dp gaps, while one
        // or two get none; the decoration is inserted at index 0.
        if (columnCount > 2) {
            final int spacing = (int) getResources().getDimension(R.dimen.dimen_8dp);
            recyclerView.addItemDecoration(new GridSpacingDecoration(columnCount, spacing, false), 0);
        }

        scrollListener = new EndlessScrollListener(layoutManager) {
            @Override
            public void onPageLoad(int totalItemsCount) {
                // presenter stays null until the first onResume, so loads triggered earlier are
                // ignored.
                if (presenter != null) {
                    presenter.onPositionChanged(totalItemsCount);
                }
            }
        };
        recyclerView.addOnScrollListener(scrollListener);
    }

    @Override
    public void onResume() {
        super.onResume();
        presenter = createPresenter();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Detaches the listener when the view is torn down; it is rebuilt in the next
        // onActivityCreated.
        recyclerView.removeOnScrollListener(scrollListener);
    }

    @Override
    public void showItemList(List<T> newData) {
        // Appends rather than replaces; call clearList first to show a fresh list.
        adapter.addItems(newData);
    }

    @Override
    public void showProgress() {
        loadingView.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideProgress() {
        loadingView.setVisibility(View.GONE);
    }

    @Override
    public void showEmptyState() {
        errorView.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideEmptyState() {
        errorView.setVisibility(View.GONE);
    }

    @Override
    public void refreshList() {

    }

    @Override
    public boolean isListEmpty() {
        return adapter.isEmpty();
    }

    @Override
    public void clearList() {
        // Resets the scroll state together with the adapter so the endless listener's stored
        // position matches the emptied list.
        clearScrollState();
        adapter.clear();
    }

    /**
     * Does nothing before onActivityCreated has created the listener.
     */
    protected void clearScrollState() {
        if (scrollListener != null) scrollListener.resetState();
    }

    protected abstract BaseListAdapter<T> createAdapter();

    protected abstract ListItemView<T> createPresenter();

    /**
     * Number of grid columns; values above 2 also enable item spacing.
     */
    protected abstract int getColumnCount();
}
