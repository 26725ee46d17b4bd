/*
 * Generic callbacks for selecting an item and for position changes.
 */
package com.talnemex.tele2.menu;

public interface ListItemView<T> {

    void onItemSelected(T item);

    void onPositionChanged(int position);
}
