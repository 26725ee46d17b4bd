/*
 * Lists filter values as rows and highlights the selected one. Selection is kept by position in a
 * SparseBooleanArray, so it points at an index rather than an item. setSelectedFilter moves the
 * selection and refreshes the affected rows, and the three-argument bindItem reads it to mark each
 * row. Tapping a row passes its filter to the FilterView.
 */
package com.talnemex.tele2.adapters;

import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talnemex.tele2.R;
import com.talnemex.tele2.menu.FilterView;
import com.talnemex.tele2.models.app.filter.FilterItemImpl;
import com.talnemex.tele2.util.BradburyLogger;

public class FilterAdapter extends BaseListAdapter<FilterItemImpl> {

    private static final String TAG = BradburyLogger.makeLogTag(FilterAdapter.class);

    private final FilterView filterView;
    private SparseBooleanArray selectedPositions = new SparseBooleanArray();

    public FilterAdapter(FilterView filterView) {
        this.filterView = filterView;
    }

    /**
     * Sets the title and selected state, then returns true; the two-argument bindItem below is
     * left empty.
     */
    @Override
    protected boolean bindItem(BaseViewHolder holder, FilterItemImpl data, int position) {
        ValueViewHolder  viewHolder = (ValueViewHolder) holder;
        viewHolder.value.setText(data.getTitle());
        boolean selected = selectedPositions.get(position, false);
        viewHolder.container.setSelected(selected);
        return true;
    }

    @Override
    protected void bindItem(BaseViewHolder holder, FilterItemImpl data) {}

    @Override
    protected BaseViewHolder createItemHolder(ViewGroup parent, int viewType) {
        final LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        return new ValueViewHolder(inflater.inflate(R.layout.adapter_list_row, parent, false), new ItemClickListener() {
            @Override
            public void onItemClick(View v, int position) {
                if (filterView != null) {
                    // The second argument is always null from this adapter.
                    filterView.applyFilter(getItem(position), null);
                }
            }
        });
    }

    /**
     * Null items, items whose indexOfItem is negative and items already selected change nothing.
     * Example: with position 2 selected, selecting the item at 5 clears 2, marks 5 and redraws the
     * whole list because two rows changed; with nothing selected it only redraws row 5.
     */
    public void setSelectedFilter(FilterItemImpl item) {
        if (item != null) {
            int indexexToSelect = indexOfItem(item);
            if (indexexToSelect >= 0 && ! selectedPositions.get(indexexToSelect, false)) {
                boolean manyChanged = clearPreviousSelection();
                selectedPositions.put(indexexToSelect, true);
                if (manyChanged) {
                    notifyDataSetChanged();
                } else {
                    notifyItemChanged(indexexToSelect);
                }
            }
        }
    }

    /**
     *
     * @return true if few position will be changed
     */
    private boolean clearPreviousSelection() {
        // Only the first stored key is removed; true tells the caller that an old row changed as
        // well.
        int oldSelection = -1;

        if (selectedPositions.size() > 1) {
            BradburyLogger.logWarning(TAG, " Very strange, support only one select item");
        }
        if (selectedPositions.size() > 0) {
            oldSelection = selectedPositions.keyAt(0);
        }
        if (oldSelection >= 0) {
            selectedPositions.delete(oldSelection);
            return true;
        }
        return false;
    }


    private static class ValueViewHolder extends BaseViewHolder {
        final TextView value;
        final LinearLayout container;

        ValueViewHolder(View view, ItemClickListener listener) {
            super(view, listener);
            value = (TextView)view.findViewById(R.id.row_value);
            container  = (LinearLayout)view.findViewById(R.id.ll_row_container);
        }
    }
}
