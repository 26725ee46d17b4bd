/*
 * Declares a BaseView details screen that shows service, VOD info, VOD payment parameters and
 * Indent data, plus lists of items placed at a position.
 */
package com.talnemex.tele2.menu;

import com.talnemex.tele2.models.app.Indent;
import com.talnemex.tele2.models.app.ServiceItem;
import com.talnemex.tele2.models.app.VodItem;
import com.talnemex.tele2.models.app.VodItemInfo;
import com.talnemex.tele2.models.ivi.PaymentParameterIvi;

import java.util.List;

public interface DetailsView extends BaseView {

    void setItemsVisible(boolean visible);

    void showOption(String itemCode);

    void showItemDetails(String title, String text, int id);

    /**
     * Takes PaymentParameterIvi entries to place at a given position, whereas showVodPayment takes
     * the whole list together with its VodItem.
     */
    void showItemsAt(int position, List<PaymentParameterIvi> items);

    void showItemCount(String text, int total);

    void showService(ServiceItem service);

    void showVodPayment(VodItem vod, List<PaymentParameterIvi> params);

    void showVodInfo(VodItemInfo info);

    void showVodIndent(VodItemInfo vod, Indent indent);

    void showEmpty();

    void hideEmpty();

    void onDataRefresh();

    void onRetry();
}
