/*
 * Binds CollectionBlock to BannerInfoBradbury items and makes createFakeItem return a new
 * FakeBannerInfo.
 */
package com.talnemex.tele2.models.app;

public class BradburyBannerBlock extends CollectionBlock<BannerInfoBradbury> {
    @Override
    public BannerInfoBradbury createFakeItem() {
        return new FakeBannerInfo();
    }
}
