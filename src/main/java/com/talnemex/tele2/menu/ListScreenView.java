/*
 * Generic BaseView list screen that shows items, clears or refreshes its list and reports whether
 * that list is empty.
 */
package com.talnemex.tele2.menu;

import java.util.List;

public interface ListScreenView<T> extends BaseView {

    void showItem(T item);

    void showItemList(List<T> values);

    void clearList();

    void refreshList();

    boolean isListEmpty();
}
