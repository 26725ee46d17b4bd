/*
 * Declares the two sides of a VOD player: VodPlayerView receives progress, item, episode, quality
 * and metadata updates, and VodPlayerListener receives playback commands and starts the player.
 * Quality choices come as an array of IviPlayerQuality from the player SDK, and the three start
 * methods each need SdkKeysIvi keys, the VodItemInfo, an Activity and a FrameLayout container.
 */
package com.talnemex.tele2.menu;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.widget.FrameLayout;

import com.talnemex.tele2.models.app.SerialEpisode;
import com.talnemex.tele2.models.app.VodItem;
import com.talnemex.tele2.models.app.VodItemInfo;
import com.talnemex.tele2.models.ivi.SdkKeysIvi;

import java.util.List;

import ru.valvonex.sdk.IviPlayerQuality;

public interface VodPlayerScreen {

    interface VodPlayerView extends BaseView {

        /**
         * Position and duration are plain ints with no unit in the signature; showPlaybackInfo
         * pairs the same two values with quality and format strings.
         */
        void setPlaybackPosition(int position, int duration);

        void showVodItem(VodItem item);

        void showSerialEpisodes(List<SerialEpisode> episodes, int seasonId);

        void showVodItems(List<VodItem> items);

        /**
         * The qualities array is marked non-null, so a caller passes an empty array rather than
         * null when there are none.
         */
        void showQualities(@NonNull IviPlayerQuality[] qualities);

        void showEpisodes();

        void showSubtitles();

        void showQualityMenu();

        void hidePlayerControls();

        void showPlayerControls();

        void showPlayer();

        void showPlaybackInfo(int position, int duration, String quality, String format);

        void showSeason(int number);

        void showTitle(String value);

        void showDescription(String value);

        void showGenre(String value);

        void showYear(String value);

        void setFavorite(boolean favorite);

        void setWatched(boolean watched);
    }

    interface VodPlayerListener {

        void showVodInfo(VodItemInfo vod);

        void startIviPlayer(SdkKeysIvi keys, VodItemInfo vod, Activity activity, FrameLayout container);

        void startIviPreview(SdkKeysIvi keys, VodItemInfo vod, Activity activity, FrameLayout container);

        void startIviTrailer(SdkKeysIvi keys, VodItemInfo vod, Activity activity, FrameLayout container);

        /**
         * The only boolean query on this side, letting the holder ask whether playback is running.
         */
        boolean isPlaying();

        void setPlayerPaused(boolean pause);

        void setPlayerProgress(int duration);

        void setFullscreen(boolean fullscreen);

        void onPlayClick();

        void onPauseClick();

        void onStopClick();

        void onReplayClick();

        void onExitClick();

        void onSkipClick();

        void onMuteClick();

        void onSeekStart();

        void onSeekEnd();

        void onVolumeUp();

        void onNextClick();

        void onPrevClick();

        VodItemInfo getVodInfo();

        void onPlayerClosed();
    }
}
