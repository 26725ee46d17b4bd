/*
 * Combines item selection and position changes from ListItemView with PresenterLifecycle for a
 * paged collection view. showCollectionPage gets a position and total along with the block and its
 * VodAdapter, and getCurrentPage may return null, so callers must check its result.
 */
package com.talnemex.tele2.menu;

import android.support.annotation.Nullable;

import com.talnemex.tele2.adapters.VodAdapter;
import com.talnemex.tele2.models.app.CollectionBlock;
import com.talnemex.tele2.models.app.VodItem;
import com.talnemex.tele2.models.bradbury.PageScreen;
import com.talnemex.tele2.presenter.PresenterLifecycle;

public interface CollectionView<T> extends ListItemView<T>, PresenterLifecycle {

    void showCollectionPage(int position, int total, CollectionBlock<VodItem> block, VodAdapter<VodItem> items);

    void showTitle(String page);

    @Nullable
    PageScreen getCurrentPage();

    void refreshPage();
}
