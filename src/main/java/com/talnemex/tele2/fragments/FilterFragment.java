/*
 * Shows the filter options for a catalog block and reports changes to the host activity, which
 * must implement FilterListener. CatalogFilterPresenter is built from the BlockKey argument. It
 * supplies filters through showFiltersWithState, which fills FilterAdapter2 and may select the
 * first entry, and through showFilters, which passes them straight to the listener. Value changes
 * made in the adapter go to onFilterValuesChanged. Selecting a filter asks the presenter to apply
 * the adapter's current items.
 */
package com.talnemex.tele2.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.talnemex.tele2.R;
import com.talnemex.tele2.adapters.FilterAdapter2;
import com.talnemex.tele2.menu.FilterListView;
import com.talnemex.tele2.menu.FilterView;
import com.talnemex.tele2.models.app.BlockKey;
import com.talnemex.tele2.models.app.filter.FilterItemImpl;
import com.talnemex.tele2.presenter.CatalogFilterPresenter;
import com.talnemex.tele2.util.ComponentProvider;

import java.util.ArrayList;
import java.util.List;

/**
 * Apply filter for catalog
 *
 */
public class FilterFragment extends BaseFragment implements FilterListView {

    /**
     * The key is stored under "extraBlockKey" and read back in onActivityCreated.
     */
    public static FilterFragment newInstance(final BlockKey blockKey) {
        final Bundle b = new Bundle();
        b.putParcelable("extraBlockKey", blockKey);
        final FilterFragment result = new FilterFragment();
        result.setArguments(b);
        return result;
    }

    private FilterListener listener;
    private FilterAdapter2 filterAdapter;
    private CatalogFilterPresenter presenter;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_filter, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        final View root = getView();
        // All setup is skipped when there is no view.
        if (root != null) {
            if (FilterListener.class.isInstance(getActivity())){
                listener = (FilterListener) getActivity();
            } else {
                throw new IllegalArgumentException(" Activity must implement OnToolbarChanged");
            }
            final BlockKey blockKey = getArguments() == null ? null : (BlockKey) getArguments().getParcelable("extraBlockKey");
            // The adapter's filter callback forwards the item and its chosen values straight to
            // the host activity.
            filterAdapter = new FilterAdapter2(null, new FilterView() {
                @Override
                public void applyFilter(FilterItemImpl filterItem, int[] filterValues) {
                    listener.onFilterValuesChanged(filterItem, filterValues);
                }
            });
            final RecyclerView categoryRecyclerView = (RecyclerView) root.findViewById(R.id.catalog_filter_view);
            // Phones list filters vertically and other devices horizontally, chosen by the
            // R.bool.isPhone resource.
            categoryRecyclerView.setLayoutManager(getResources().getBoolean(R.bool.isPhone) ? new LinearLayoutManager(getActivity())
                     : new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
            categoryRecyclerView.setAdapter(filterAdapter);
            // The presenter's component is built from the block key's mIviAppVersion.
            presenter = new CatalogFilterPresenter(ComponentProvider.createContextIdComponent(getActivity(),
                    blockKey.mIviAppVersion), this,  blockKey, getResources());
            presenter.onStart();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        presenter.onPrevClick();
    }

    @Override
    public void onPause() {
        super.onPause();
        presenter.onSeekEnd();
    }

    @Override
    public void showFiltersWithState(final List<FilterItemImpl> filterItems, boolean updateValues) {
        filterAdapter.setItems(filterItems);
        // When updateValues is set and the list is not empty, the first filter is selected, which
        // may trigger applyFilter.
        if (!filterItems.isEmpty() && updateValues) {
            onFilterSelected(filterItems.get(0));
        }
    }

    public void onFilterSelected(FilterItemImpl filterItem) {
        // Ignores a null item and calls made while the fragment is detached.
        if (filterItem == null || !isAdded()) return;
        final boolean changed = filterAdapter.selectFilter(filterItem);
        // The presenter is called only when the adapter reports that the selection actually
        // changed. It receives a new list holding the adapter's items.
        if (changed) {
            final ArrayList selected = new ArrayList<>(filterAdapter.getItems());
            presenter.applyFilter(selected, filterItem);
        }
    }

    @Override
    public void showFilters(List<FilterItemImpl> filters) {
        listener.onFiltersChanged(filters);
    }

    public interface FilterListener {
        void onFilterValuesChanged(FilterItemImpl filterValues, int[] filter);
        void onFiltersChanged(List<FilterItemImpl> list);
    }
}
