/*
 * Shows VOD items through a VodAdapter at a position and count, with showCollectionItems passing a
 * CollectionBlock as well.
 */
package com.talnemex.tele2.menu;

import com.talnemex.tele2.adapters.VodAdapter;
import com.talnemex.tele2.models.app.CollectionBlock;
import com.talnemex.tele2.models.app.VodItem;

public interface PagedCollectionView {

    void showPagedItems(int position, int count, VodAdapter<VodItem> items);

    void showCollectionItems(int position, int count, CollectionBlock<VodItem> block, VodAdapter<VodItem> items);
}
