/*
 * Groups a block page view, which shows a PageScreen or clears its blocks, with a lifecycle-aware
 * listener that maps an id and a block to an int.
 */
package com.talnemex.tele2.menu;

import com.talnemex.tele2.models.app.BlockAbstract;
import com.talnemex.tele2.models.bradbury.PageScreen;
import com.talnemex.tele2.presenter.PresenterLifecycle;

public interface BlockScreenView {

    interface BlockView extends BaseView {

        void showBlockPage(PageScreen screen);

        void clearBlocks();
    }

    interface BlockIndexListener extends PresenterLifecycle {

        int getAppVersion(long id, BlockAbstract block);
    }
}
