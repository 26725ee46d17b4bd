/*
 * Collection block of VodItem whose placeholder item is a new FakeVodItem.
 */
package com.talnemex.tele2.models.app;

/**
 * Block that contains VodItem's
 */
public class VodCollectionBlock extends CollectionBlock<VodItem> {

    @Override
    public VodItem createFakeItem() {
        return new FakeVodItem();
    }
}
