/*
 * Single-item block of channels whose placeholder is a new FakeChannel on every call.
 */
package com.talnemex.tele2.models.app;

import android.support.annotation.Nullable;

public class FirstRecommendedBlock extends SingleItemBlock<ChannelItem> {

    @Nullable
    @Override
    public ChannelItem createFakeItem() {
        return new FakeChannel();
    }
}
