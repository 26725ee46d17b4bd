/*
 * Holds the process-wide choice of player for MP4 playback in an A/B test and wraps media adapters
 * so their playback is reported under that choice. load reads the test name from the version info;
 * when it is set, load maps a stored preference string to a PreferredPlayer, and when it is
 * missing, load clears the stored preference and resets the choice. wrapMediaAdapter then consults
 * that choice, so load must run first or every adapter is returned unwrapped. The static record
 * methods are the reporting hooks that the wrapping adapters call.
 */
package ru.valvonex.framework.media.abtests;

import android.text.TextUtils;

import ru.valvonex.framework.media.base.MediaAdapter;
import ru.valvonex.framework.media.base.MediaPlayerAdapter;
import ru.valvonex.framework.media.base.PreferredPlayer;
import ru.valvonex.framework.media.base.PreferredPlayerProvider;
import ru.valvonex.framework.media.exoplayer.ExoPlayerAdapter;
import ru.valvonex.framework.model.PreferencesManager;
import ru.valvonex.framework.model.value.VersionInfo;
import ru.valvonex.framework.utils.L;

public class AbTestMp4Player implements PreferredPlayerProvider {

    private static final String TAG = AbTestMp4Player.class.getSimpleName();

    /**
     * Lock for double-checked creation of the singleton; because the instance field is volatile,
     * threads that skip the lock still see a fully built instance.
     */
    private static final Object sLock = new Object();
    private static volatile AbTestMp4Player sAbTestMp4Player = null;

    private static final String VAR_NAME_PLAYER = "Player";
    private static final String VAR_VALUE_MEDIA_PLAYER = "MediaPlayer_for_MP4";
    private static final String VAR_VALUE_EXO_PLAYER = "ExoPlayer_for_MP4";

    private static final String PREF_AB_TEST_MP4_PLAYER = "pref_ab_test_exo_player_player";

    /**
     * Volatile so a choice made by load on one thread is seen by wrapMediaAdapter on another; it
     * starts as NOT_DEFINED, under which nothing is wrapped.
     */
    private volatile PreferredPlayer mPreferredPlayer = PreferredPlayer.NOT_DEFINED;


    public static AbTestMp4Player getInstance() {
        if (sAbTestMp4Player == null) {
            synchronized (sLock) {
                if (sAbTestMp4Player == null) {
                    sAbTestMp4Player = new AbTestMp4Player();
                }
            }
        }
        return sAbTestMp4Player;
    }

    private AbTestMp4Player() {
    }

    public AbTestMp4Player load(VersionInfo info) {
        final String testVar = info != null ? info.abtest_exoplayer_for_mp4 : null;
        if (!TextUtils.isEmpty(testVar)) {
            final PreferencesManager manager = PreferencesManager.getInst();
            // A missing preference yields null, and equalsIgnoreCase(null) is false, so neither
            // branch matches and the previous choice is kept.
            final String playerFromPref = manager.get(PREF_AB_TEST_MP4_PLAYER, null);
            PreferredPlayer player = null;
            if (VAR_VALUE_MEDIA_PLAYER.equalsIgnoreCase(playerFromPref)) {
                player = PreferredPlayer.STANDARD_PLAYER;
            } else if (VAR_VALUE_EXO_PLAYER.equalsIgnoreCase(playerFromPref)) {
                player = PreferredPlayer.EXO_PLAYER;
            }
            if (player != null) {
                L.dTag(TAG, "Test \"", testVar, "\": ", VAR_NAME_PLAYER, " (from preferences): (", playerFromPref, "; ", player, ")");
                mPreferredPlayer = player;
            }
            // This runs whenever a test name is present, even when no player was recognised from
            // preferences.
            recordViewEvent();
        } else {
            // Without a test name the stored choice is dropped, so a later load cannot pick it up
            // again.
            PreferencesManager.getInst().remove(PREF_AB_TEST_MP4_PLAYER);
            L.dTag(TAG, "Test name is undefined in app_version");
            mPreferredPlayer = PreferredPlayer.NOT_DEFINED;
        }
        return this;
    }

    @Override
    public PreferredPlayer getPreferredPlayer() {
        return mPreferredPlayer;
    }

    @Override
    public MediaAdapter wrapMediaAdapter(MediaAdapter adapter) {
        // Wraps only when the adapter's type matches the chosen player: for example, with
        // EXO_PLAYER chosen a MediaPlayerAdapter is returned as is, and with NOT_DEFINED every
        // adapter is returned as is.
        if (adapter instanceof MediaPlayerAdapter && mPreferredPlayer == PreferredPlayer.STANDARD_PLAYER) {
            return new AbTestMp4MediaPlayerAdapter((MediaPlayerAdapter)adapter);
        } else if (adapter instanceof ExoPlayerAdapter && mPreferredPlayer == PreferredPlayer.EXO_PLAYER) {
            return new AbTestMp4ExoPlayerAdapter((ExoPlayerAdapter)adapter);
        } else {
            return adapter;
        }
    }

    public static void recordViewEvent() {
    }

    public static void recordSelected(PreferredPlayer player) {
    }

    public static void recordStarted(PreferredPlayer player) {
    }

    public static void recordStopped(PreferredPlayer player, int pos, boolean endReached) {
    }

    public static void recordError(PreferredPlayer player, String message, boolean started) {
    }

}
