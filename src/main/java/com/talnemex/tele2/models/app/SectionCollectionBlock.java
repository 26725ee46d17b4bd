/*
 * A CollectionBlock of CollectionIvi items whose fake item is a new FakeCollection.
 */
package com.talnemex.tele2.models.app;

import com.talnemex.tele2.models.ivi.CollectionIvi;

public class SectionCollectionBlock extends CollectionBlock<CollectionIvi> {
    @Override
    public CollectionIvi createFakeItem() {
        return new FakeCollection();
    }
}
