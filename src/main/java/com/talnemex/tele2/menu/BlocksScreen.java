/*
 * Pairs a view for the loading, empty, shown and hidden states of a block list with a listener
 * that takes a selected query string and finds a block index by category id.
 */
package com.talnemex.tele2.menu;

import com.talnemex.tele2.models.app.BlockAbstract;
import com.talnemex.tele2.presenter.PresenterLifecycle;

import java.util.List;

public interface BlocksScreen {

    interface BlocksView {

        void showBlocks();

        void showBlocksEmpty();

        void hideBlocks();

        void showBlocksLoading();

        void showBlockList(List<BlockAbstract> blocks);
    }

    interface BlockClickListener extends PresenterLifecycle {

        void onBlockSelected(String query);

        int findBlockIndex(long categoryId);
    }
}
