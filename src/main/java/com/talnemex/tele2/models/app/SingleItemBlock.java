/*
 * Base for blocks that hold at most one item of type T, which may be null. makeFakeItem fills the
 * slot with whatever placeholder a subclass's createFakeItem builds, replacing any current item.
 */
package com.talnemex.tele2.models.app;

import android.support.annotation.Nullable;

/**
 * A block that contains 1 item
 * T - type of this item
 */
public abstract class SingleItemBlock<T> extends BlockAbstract {
    private T mItem;

    @Nullable
    public T getItem() {
        return mItem;
    }

    public void setItem(@Nullable T item) {
        mItem = item;
    }

    public void makeFakeItem() {
        mItem = createFakeItem();
    }

    @Nullable
    abstract
    public T createFakeItem();

    /**
     * Compares the exact class, the inherited block equality and the layout only. Two blocks of
     * the same class with equal layouts are equal even when their items differ.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        SingleItemBlock that = (SingleItemBlock) o;

        if (super.equals(o) == false) return false;
        return getLayout() != null ? getLayout().equals(that.getLayout()) : that.getLayout() == null;

    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + (getLayout() != null ? getLayout().hashCode() : 0);
        return result;
    }
}
