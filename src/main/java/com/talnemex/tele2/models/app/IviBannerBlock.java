/*
 * A CollectionBlock of BannerInfoIvi items whose fake item is a new FakeIviBannerInfo on each
 * call.
 */
package com.talnemex.tele2.models.app;

import com.talnemex.tele2.models.ivi.BannerInfoIvi;

public class IviBannerBlock extends CollectionBlock<BannerInfoIvi> {
    @Override
    public BannerInfoIvi createFakeItem() {
        return new FakeIviBannerInfo();
    }
}
