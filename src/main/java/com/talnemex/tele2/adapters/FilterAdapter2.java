/*
 * Shows catalogue filters by title and hands a tapped filter to a FilterView, together with
 * category ids taken from the current list. Taps that come less than 500 ms after the last
 * accepted tap are ignored. selectFilter swaps a filter into the slot holding the same filter id.
 * getSelectedIds reads the first category filter in the list, so replacing that entry changes the
 * ids sent with later taps.
 */
package com.talnemex.tele2.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.common.base.Strings;
import com.talnemex.tele2.R;
import com.talnemex.tele2.menu.FilterView;
import com.talnemex.tele2.models.app.filter.FilterItemImpl;
import com.talnemex.tele2.util.CatalogFilters;

import java.util.List;

public class FilterAdapter2 extends BaseListAdapter<FilterItemImpl> {

    /**
     * Starts at construction time, so taps within the first 500 ms after the adapter is made are
     * ignored too.
     */
    private long lastClickTime = System.currentTimeMillis();
    private final FilterView listener;

    public FilterAdapter2(FilterItemImpl[] filterItems, FilterView listener) {
        super(filterItems);
        this.listener = listener;
    }

    @Override
    protected BaseViewHolder createItemHolder(ViewGroup parent, int viewType) {
        final View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.adapter_catalog_filter, parent, false);
        return new FilterViewHolder(view, new ItemClickListener() {
            @Override
            public void onItemClick(View v, int position) {
                if (listener == null || isClickTooSoon()) return;
                final FilterItemImpl item = getItem(position);
                listener.applyFilter(item, getSelectedIds());
            }
        });
    }

    public class FilterViewHolder extends BaseViewHolder {
        private final TextView nameView;

        public FilterViewHolder(View itemView, ItemClickListener listener) {
            super(itemView, listener);
            this.nameView = (TextView) itemView.findViewById(R.id.filter_name);
        }
    }

    @Override
    protected void bindItem(BaseViewHolder viewHolder, FilterItemImpl filterItem) {
        FilterViewHolder holder = (FilterViewHolder)viewHolder;
        holder.nameView.setText(filterItem.getTitle());
    }

    /**
     * Replaces the list item that has the same filter id with the given filter.
     *
     * @param filter filter to select
     */
    public boolean selectFilter(FilterItemImpl filter) {
        if (filter == null) {
            return false;
        }

        List<FilterItemImpl> mItems = getItems();
        // A null id on the argument becomes an empty string, so it can only match a list item
        // whose id is empty.
        String filterId = Strings.nullToEmpty(filter.getFilterId());
        // Only the first item with a matching id is replaced; the method returns false when no id
        // matches.
        for (int i = 0; i < mItems.size(); i++) {
            if (mItems.get(i).getFilterId().equals(filterId)) {
                replaceItem(i, filter);
                return true;
            }
        }
        return false;
    }

    private int[] getSelectedIds() {
        // Returns the ids of the first category filter in list order, or the default ids when the
        // list has none.
        for (FilterItemImpl filters : items) {
            if (CatalogFilters.isCategoryFilter(filters)) {
                final FilterItemImpl category = filters;
                return CatalogFilters.getCategoryIds(category);
            }
        }
        return CatalogFilters.defaultCategoryIds();
    }

    private boolean isClickTooSoon() {
        // Only accepted taps move lastClickTime: after an accepted tap at 1000 ms, one at 1300 is
        // rejected and one at 1600 is accepted, since 600 is not under 500.
        boolean tooSoon = System.currentTimeMillis() - lastClickTime < 500;
        if (!tooSoon) {
            lastClickTime = System.currentTimeMillis();
        }
        return tooSoon;
    }

}
