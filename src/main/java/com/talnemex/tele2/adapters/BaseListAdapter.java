package com.talnemex.tele2.adapters;

import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * List adapter over one list of items. Subclasses create their holders in createItemHolder and
 * fill them in bindItem; the list is changed through setItems, addItems, addItem, replaceItem and
 * clear.
 */
public abstract class BaseListAdapter<T> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final long CLICK_BLOCK_INTERVAL = 500L;

    /**
     * A list given to the constructor is used as it is, so items added later also reach the
     * caller's list.
     */
    protected final List<T> items;

    private long lastClickTime;

    public BaseListAdapter() {
        this((List<T>) null);
    }

    public BaseListAdapter(List<T> items) {
        this.items = items == null ? new ArrayList<T>() : items;
    }

    public BaseListAdapter(T[] items) {
        this(items == null ? null : new ArrayList<T>(Arrays.asList(items)));
    }

    protected abstract BaseViewHolder createItemHolder(ViewGroup parent, int viewType);

    protected abstract void bindItem(BaseViewHolder holder, T item);

    /**
     * Returns false when the item is left to bindItem(holder, item).
     */
    protected boolean bindItem(BaseViewHolder holder, T item, int position) {
        return false;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindPosition((BaseViewHolder) holder, position);
    }

    public void bindPosition(BaseViewHolder holder, int position) {
        final T item = getItem(position);
        if (!bindItem(holder, item, position)) {
            bindItem(holder, item);
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public T getItem(int position) {
        return items.get(position);
    }

    public List<T> getItems() {
        return items;
    }

    public boolean isEmpty() {
        return items.isEmpty();
    }

    /**
     * Replaces the contents of the list in place. Null leaves an empty list.
     */
    public void setItems(List<T> newItems) {
        if (newItems != items) {
            items.clear();
            if (newItems != null) {
                items.addAll(newItems);
            }
        }
        notifyDataSetChanged();
    }

    public void addItems(List<T> newItems) {
        if (newItems != null && !newItems.isEmpty()) {
            final int start = items.size();
            items.addAll(newItems);
            notifyItemRangeInserted(start, newItems.size());
        }
    }

    public void addItem(T item) {
        items.add(item);
        notifyItemInserted(items.size() - 1);
    }

    public void replaceItem(int index, T item) {
        items.set(index, item);
        notifyItemChanged(index);
    }

    /**
     * Returns -1 when the item is not in the list.
     */
    public int indexOfItem(T item) {
        return items.indexOf(item);
    }

    public void clear() {
        items.clear();
        notifyDataSetChanged();
    }

    /**
     * True for a click that comes within 500 ms of the last accepted one.
     */
    protected boolean isClickBlocked() {
        final long now = SystemClock.elapsedRealtime();
        if (lastClickTime != 0 && now - lastClickTime < CLICK_BLOCK_INTERVAL) {
            return true;
        }
        lastClickTime = now;
        return false;
    }

    /**
     * Holder whose item view reports clicks, with the adapter position, to an optional listener.
     */
    public static class BaseViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private final ItemClickListener listener;

        public BaseViewHolder(View itemView) {
            this(itemView, null);
        }

        public BaseViewHolder(View itemView, ItemClickListener listener) {
            super(itemView);
            this.listener = listener;
            if (listener != null) {
                itemView.setOnClickListener(this);
            }
        }

        @Override
        public void onClick(View v) {
            final int position = getAdapterPosition();
            if (listener != null && position != RecyclerView.NO_POSITION) {
                listener.onItemClick(v, position);
            }
        }
    }
}
