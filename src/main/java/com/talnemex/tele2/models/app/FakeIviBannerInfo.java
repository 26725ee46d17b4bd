/*
 * Placeholder Ivi banner with no members beyond those inherited from BannerInfoIvi.
 */
package com.talnemex.tele2.models.app;

import com.talnemex.tele2.models.ivi.BannerInfoIvi;

public class FakeIviBannerInfo extends BannerInfoIvi {
    //empty
}
