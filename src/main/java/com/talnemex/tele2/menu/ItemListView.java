/*
 * Generic view that shows a whole list of items of type T.
 */
package com.talnemex.tele2.menu;

import java.util.List;

public interface ItemListView<T> {

    void showItems(List<T> items);
}
