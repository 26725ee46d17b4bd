/*
 * Holds a list of items and a last page number for a block, and adds placeholder items built by
 * the subclass's createFakeItem. setItems replaces the list, swap empties and refills it, and
 * addItems or makeFakeItems grow it. Null input leaves the list unchanged in setItems and
 * addItems, so getItems never returns null.
 */
package com.talnemex.tele2.models.app;

import android.support.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;

/**
 * Base collection block
 */
public abstract class CollectionBlock<T> extends BlockAbstract {
    private static final int RECOMMENDED_MAX_ITEMS_IN_ENDLESS_BLOCK = 16;

    private int mLastPage = 0;
    private List<T> mItems = new ArrayList<>();

    /**
     * True only when the list holds exactly 16 items; a larger list returns false.
     */
    public boolean isMaxEndlessBlockCount() {
        return mItems.size() == RECOMMENDED_MAX_ITEMS_IN_ENDLESS_BLOCK;
    }

    public boolean isExpandable() {
        return true;
    }

    @NonNull
    public List<T> getItems() {
        return mItems;
    }

    /**
     * Keeps the passed list object itself instead of copying it, so later changes to that list
     * show up here.
     */
    public void setItems(List<T> items) {
        if (items != null) {
            mItems = items;
        }
    }

    /**
     * Appends count placeholders. A zero or negative count adds nothing, and null results from
     * createFakeItem are skipped, so fewer than count may be added.
     */
    public void makeFakeItems(int count) {
        T fakeItem;
        if (count > 0) {
            for (int i = 0; i < count; i++) {
                fakeItem = createFakeItem();
                if (fakeItem != null) {
                    mItems.add(fakeItem);
                }
            }
        }
    }

    public abstract T createFakeItem();

    /**
     * With null input the list ends up empty, because clearing happens first.
     */
    public void swap(List<T> items) {
        if (!mItems.isEmpty()) {
            mItems.clear();
        }

        if (items != null) {
            mItems.addAll(items);
        }
    }

    public int getLastPage() {
        return mLastPage;
    }

    public void setLastPage(int lastPage) {
        mLastPage = lastPage;
    }

    public void addItems(List<T> items) {
        if (items != null) {
            mItems.addAll(items);
        }
    }

    /**
     * Compares class, the parent's equality and getLayout only. Items and last page affect neither
     * equality nor hashCode.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;

        CollectionBlock<?> that = (CollectionBlock<?>) o;
        return getLayout() != null ? getLayout().equals(that.getLayout()) : that.getLayout() == null;
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + (getLayout() != null ? getLayout().hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        return "CollectionBlock{" +
                "mLastPage=" + mLastPage +
                ", mItems=" + mItems +
                '}';
    }

}
