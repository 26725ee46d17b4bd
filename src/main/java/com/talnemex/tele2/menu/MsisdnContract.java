/*
 * Wraps a BaseView listener that receives a Msisdn value through onMsisdn.
 */
package com.talnemex.tele2.menu;

import com.talnemex.tele2.models.bradbury.Msisdn;

public interface MsisdnContract {

    interface MsisdnListener extends BaseView {
        void onMsisdn(Msisdn msisdn);
    }
}
