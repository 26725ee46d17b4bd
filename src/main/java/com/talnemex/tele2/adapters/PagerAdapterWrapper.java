/*
 * Turns a PagerAdapter into an endless one. It reports Integer.MAX_VALUE pages whenever the
 * wrapped adapter has any, and maps positions back with modulo of the real count before creating,
 * destroying or titling a page. Every other call, including observer registration, update brackets
 * and state saving, goes to the wrapped adapter unchanged.
 */
package com.talnemex.tele2.adapters;

import android.database.DataSetObserver;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

public class PagerAdapterWrapper extends PagerAdapter {

    private PagerAdapter wrapped;

    public PagerAdapterWrapper(PagerAdapter adapter) {
        this.wrapped = adapter;
    }

    @Override
    public int getCount() {
        int realCount = getRealCount();
        // An empty wrapped adapter gives 0 pages instead of an endless count.
        return realCount == 0 ? 0 : Integer.MAX_VALUE;
    }

    public int getRealCount() {
        return wrapped.getCount();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // With 3 real pages, pager position 7 creates wrapped page 1; destroyItem applies the same
        // mapping, so it removes the page from that same slot.
        position = position % getRealCount();
        return wrapped.instantiateItem(container, position);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        position = position % getRealCount();
        wrapped.destroyItem(container, position, object);
    }

    @Override
    public void finishUpdate(ViewGroup container) {
        wrapped.finishUpdate(container);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return wrapped.isViewFromObject(view, object);
    }

    @Override
    public void restoreState(Parcelable bundle, ClassLoader classLoader) {
        wrapped.restoreState(bundle, classLoader);
    }

    @Override
    public Parcelable saveState() {
        return wrapped.saveState();
    }

    @Override
    public void startUpdate(ViewGroup container) {
        wrapped.startUpdate(container);
    }

    @Override
    public CharSequence getPageTitle(int position) {
        position = position % getRealCount();
        return wrapped.getPageTitle(position);
    }

    @Override
    public float getPageWidth(int position) {
        // The position goes through without the modulo, unlike in instantiateItem, destroyItem and
        // getPageTitle.
        return wrapped.getPageWidth(position);
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        wrapped.setPrimaryItem(container, position, object);
    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {
        wrapped.unregisterDataSetObserver(observer);
    }

    @Override
    public void registerDataSetObserver(DataSetObserver observer) {
        // Observers are registered on the wrapped adapter, so its own notifyDataSetChanged calls
        // reach them directly.
        wrapped.registerDataSetObserver(observer);
    }

    @Override
    public void notifyDataSetChanged() {
        wrapped.notifyDataSetChanged();
    }

    @Override
    public int getItemPosition(Object object) {
        return wrapped.getItemPosition(object);
    }
}
