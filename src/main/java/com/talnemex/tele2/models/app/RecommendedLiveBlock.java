/*
 * A CollectionBlock of ChannelItem entries that uses FakeChannel fake items and reports itself as
 * never expandable.
 */
package com.talnemex.tele2.models.app;

public class RecommendedLiveBlock extends CollectionBlock<ChannelItem> {
    @Override
    public ChannelItem createFakeItem() {
        return new FakeChannel();
    }

    @Override
    public boolean isExpandable() {
        return false;
    }
}
