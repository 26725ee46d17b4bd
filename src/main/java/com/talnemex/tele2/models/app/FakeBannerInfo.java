/*
 * Placeholder banner that passes an empty string to the BannerInfoBradbury constructor.
 */
package com.talnemex.tele2.models.app;

public class FakeBannerInfo extends BannerInfoBradbury {
    public FakeBannerInfo() {
        super("");
    }
}
