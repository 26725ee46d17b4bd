/*
 * Declares callbacks for opening VOD info, Indent and payment views, service ranges and item
 * messages, plus loading state. showVodNullable accepts a null VodItem, so implementers must
 * handle that case.
 */
package com.talnemex.tele2.menu;

import android.support.annotation.Nullable;

import com.talnemex.tele2.models.app.Indent;
import com.talnemex.tele2.models.app.ServiceItem;
import com.talnemex.tele2.models.app.VodItem;
import com.talnemex.tele2.models.app.VodItemInfo;
import com.talnemex.tele2.models.ivi.PaymentParameterIvi;

import java.util.List;

public interface PaymentView {

    void showVodNullable(@Nullable VodItem vod);

    void openVodInfo(VodItemInfo vod, int itemId);

    void openVodIndent(VodItemInfo vod, Indent indent);

    void openVodPayment(VodItem vod, List<PaymentParameterIvi> params);

    void hideLoading();

    void onVideoSelected(long duration, int position);

    /**
     * The range is given as a start index and a count of entries, not as a start and an end.
     */
    void openServiceRange(ServiceItem service, int from, int count);

    void onService(ServiceItem service);

    void setLoadingVisible(boolean enabled);

    void openItemCount(String status, int code);

    /**
     * Same shape as openItemCount but with separate title and text strings.
     */
    void openItemDetails(String title, String text, int code);
}
