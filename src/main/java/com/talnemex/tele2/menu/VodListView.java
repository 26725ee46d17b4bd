package com.talnemex.tele2.menu;

import com.talnemex.tele2.models.app.SerialSeason;
import com.talnemex.tele2.models.app.ServiceItem;
import com.talnemex.tele2.models.app.VodItem;

/**
 * Narrows T to VodItem subtypes; VodCollectionView itself leaves T unbounded.
 */
public interface VodListView<T extends VodItem> extends VodCollectionView<T> {

    void showServiceRange(ServiceItem service, int start, int count);

    void showSeason(SerialSeason season);

    /**
     * Asked for when the paid state is wanted before any season has loaded.
     */
    void refreshList();
}
