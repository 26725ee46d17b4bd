/*
 * Pairs an EPG screen view with its click listener. The view can replace the programme list with
 * showEpg or add to the end of it with appendEpg, and shows channel wrappers together with a
 * selected position.
 */
package com.talnemex.tele2.menu;

import com.talnemex.tele2.models.app.ChannelItem;
import com.talnemex.tele2.models.app.ChannelWrapper;
import com.talnemex.tele2.models.app.EpgItem;
import com.talnemex.tele2.presenter.PresenterLifecycle;

import java.util.List;

public interface EpgView {

    interface EpgScreenView extends BaseView {

        void showChannelWrappers(List<ChannelWrapper> wrappers, int position);

        void showEpgLoading();

        void showEpg(List<EpgItem> items);

        void appendEpg(List<EpgItem> items);
    }

    interface EpgClickListener extends PresenterLifecycle {

        void onChannelSelected(ChannelItem channel);

        void onEpgSelected(EpgItem epg);

        void onChannelWrapperSelected(ChannelWrapper wrapper);

        /**
         * Lets the holder read back the wrapper the listener currently treats as selected.
         */
        ChannelWrapper getSelectedChannel();
    }
}
