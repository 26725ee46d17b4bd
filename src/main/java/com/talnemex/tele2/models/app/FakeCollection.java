/*
 * Placeholder collection with no members beyond those inherited from CollectionIvi.
 */
package com.talnemex.tele2.models.app;

import com.talnemex.tele2.models.ivi.CollectionIvi;

public class FakeCollection extends CollectionIvi {
    // empty
}
