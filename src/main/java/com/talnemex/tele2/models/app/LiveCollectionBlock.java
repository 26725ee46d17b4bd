/*
 * A CollectionBlock of ChannelItem entries that returns a new FakeChannel as its fake item.
 */
package com.talnemex.tele2.models.app;

public class LiveCollectionBlock extends CollectionBlock<ChannelItem> {
    @Override
    public ChannelItem createFakeItem() {
        return new FakeChannel();
    }
}
