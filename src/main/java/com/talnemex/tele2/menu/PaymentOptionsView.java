/*
 * Declares display calls for VOD payment choices: parameters for a VodItem, VodItemInfo alone or
 * with an Indent or ServiceItem, and a payment message or info text. The message comes with an int
 * code, the info with an int color.
 */
package com.talnemex.tele2.menu;

import com.talnemex.tele2.models.app.Indent;
import com.talnemex.tele2.models.app.ServiceItem;
import com.talnemex.tele2.models.app.VodItem;
import com.talnemex.tele2.models.app.VodItemInfo;
import com.talnemex.tele2.models.ivi.PaymentParameterIvi;

import java.util.List;

public interface PaymentOptionsView {

    void showVodPaymentOptions(VodItem vod, List<PaymentParameterIvi> params);

    void showVodInfoDetails(VodItemInfo info);

    void showVodIndentDetails(VodItemInfo info, Indent indent);

    void showVodService(VodItemInfo info, ServiceItem service);

    void showPaymentMessage(String message, int code);

    void showPaymentInfo(String text, String info, int color);
}
