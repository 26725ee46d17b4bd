/*
 * Extends DetailsView with calls to show a VOD item, its info, a typed item list and a channel
 * list, plus loading and refreshing toggles.
 */
package com.talnemex.tele2.menu;

import com.talnemex.tele2.models.app.ChannelItem;
import com.talnemex.tele2.models.app.VodItem;
import com.talnemex.tele2.models.app.VodItemInfo;

import java.util.List;

public interface VodCollectionView<T> extends DetailsView {

    void showVod(VodItem vod);

    void showVodInfoDetails(VodItemInfo info);

    void showVodList(List<T> items);

    void showChannelList(List<ChannelItem> channels);

    void setLoadingVisible(boolean visible);

    void setRefreshing(boolean refreshing);
}
