/*
 * Declares the two sides of a channel screen: ChannelView receives display calls for channel data,
 * EPG, menu, errors and playback state, and ChannelListener receives user actions and settings.
 * ChannelView extends BaseView, so progress and empty-state calls come with it, while
 * ChannelListener extends nothing and has no lifecycle calls.
 */
package com.talnemex.tele2.menu;

import com.talnemex.tele2.models.app.ChannelItem;
import com.talnemex.tele2.models.app.Indent;
import com.talnemex.tele2.models.app.Quality;
import com.talnemex.tele2.models.app.ServiceItem;
import com.talnemex.tele2.network.ConnectionListener.ConnectionType;

import java.util.List;

public interface ChannelScreen {

    interface ChannelView extends BaseView {

        void onReconnect();

        void setControlsVisible(boolean favorite);

        void setChannelLive(boolean live);

        void setChannelSubtitles(boolean enabled);

        void setChannelPlaying(boolean playing);

        void showChannelLogo(String url);

        void showChannelName(String name);

        void showChannelError(Throwable ex);

        void showChannelService(ServiceItem service);

        void showChannelDetails(ChannelItem channel);

        void showChannelIndent(Indent indent);

        void showServiceDetails(ServiceItem service);

        void showChannels(List<ChannelItem> channels);

        void showChannelMenu();

        void hideChannelMenu();

        void showEpgLoading();

        void showChannel(ChannelItem channel);

        void showEpg();

        void hideEpg();
    }

    /**
     * Besides action handlers, this side has two queries, getCurrentChannel and isChannelLocked,
     * that return state to whoever holds the listener.
     */
    interface ChannelListener {

        ChannelItem getCurrentChannel();

        boolean isChannelLocked();

        void setLiveMode(boolean enabled);

        void onPlay();

        void onShowRecommendations();

        void onStop();

        void onRecord();

        void onFavorite();

        void setChannelPosition(int position);

        void onPrevClick();

        void onPrevChannel();

        void onCloseClick();

        void onSeekEnd();

        void setMuted(boolean muted);

        void setQuality(Quality quality);

        /**
         * Takes a ConnectionType from ConnectionListener, so network changes reach channel
         * handling through this call.
         */
        void onNetworkResult(ConnectionType type);

        /**
         * Both credential setters take the same user and pass pair; the next one adds a remember
         * flag.
         */
        void setCredentials(String user, String pass);

        void setCredentialsRemember(String user, String pass, boolean remember);

        void onChannelTap();

        void onChannelLongTap();

        void onFullscreenToggle();

        void onBackPress();
    }
}
