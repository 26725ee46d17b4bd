/*
 * Holds a lifecycle-aware listener for incoming Android Intents and a separate listener for
 * showing VodItemInfo listings.
 */
package com.talnemex.tele2.menu;

import android.content.Intent;

import com.talnemex.tele2.models.app.VodItemInfo;
import com.talnemex.tele2.presenter.PresenterLifecycle;

public interface IntentView {

    interface IntentListener extends PresenterLifecycle {

        void onIntent(final Intent intent);
    }

    interface VodInfoListener {

        void showVodInfoListing(VodItemInfo item);
    }
}
