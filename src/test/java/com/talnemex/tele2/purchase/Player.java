package com.talnemex.tele2.purchase;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.talnemex.tele2.AppDriver;
import com.talnemex.tele2.activities.VideoDetailActivity;
import com.talnemex.tele2.models.app.VodItemInfo;
import com.talnemex.tele2.util.VodParamUtils;

import java.util.concurrent.Callable;

import org.robolectric.RuntimeEnvironment;

import stubserver.BradburyApi;

/** Steps the playback and purchase tests share: a signed-in start, a detail card, the player's clock. */
final class Player {

    private static int users;

    private Player() {
    }

    /**
     * Opens the detail card of a film as the showcase does, and signs in from its "Get access" button with the
     * number the network tells, a new user's.
     */
    static void openFilmSignedIn(AppDriver app, int contentId) throws Exception {
        AppDriver.server().api(BradburyApi.class).headerMsisdn = String.format("7900%07d", (System.currentTimeMillis() + ++users) % 10000000);
        openFilm(app, contentId);
        app.tap("btn_see_film");
        app.tap("auth_start_button_yes");
        app.tap("btn_auth_confirm");
    }

    /** Opens the detail card of a serial and, signed in as a new user, plays the episode with this title. */
    static void openEpisodeSignedIn(AppDriver app, int serialId, String episode) throws Exception {
        AppDriver.server().api(BradburyApi.class).headerMsisdn = String.format("7900%07d", (System.currentTimeMillis() + ++users) % 10000000);
        openDetail(app, serialId, 2);
        app.tap(episode);
        app.tap("auth_start_button_yes");
        app.tap("btn_auth_confirm");
        // signed in, back on the card, which starts nothing of its own
        app.tap(episode);
    }

    /** Opens the detail card of a film as the showcase does. */
    static void openFilm(AppDriver app, int contentId) throws Exception {
        openDetail(app, contentId, 1);
    }

    /** Opens the detail card of a film (type 1) or a serial (type 2) as the showcase does. */
    static void openDetail(AppDriver app, int contentId, int type) throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        app.launch(VideoDetailActivity.createIntent(context, new VodItemInfo.Builder()
                .appVersion(VodParamUtils.getDefaultAppVersion(context))
                .contentId(contentId)
                .type(type)
                .build()));
    }

    /** Backs out of every screen, so no player keeps running into the next test. */
    static void closeAll(AppDriver app) throws Exception {
        while (app.current() != null) {
            app.current().finish();
            app.settle(2000);
        }
    }

    static String text(AppDriver app, String id) throws Exception {
        View view = app.find(id, TextView.class);
        return view == null ? null : ((TextView) view).getText().toString();
    }

    /** Waits until the condition holds, and fails if it does not. */
    static void await(AppDriver app, Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("not reached: " + app.screen());
            }
            app.settle(1000);
        }
    }

    /** Waits until the player's clock runs, and fails if it does not. */
    static void awaitPlaying(final AppDriver app) throws Exception {
        final String start = text(app, "tv_start_player_time");
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            String now = text(app, "tv_start_player_time");
            if (now != null && !now.isEmpty() && !now.equals("00:00") && !now.equals(start)) {
                return;
            }
            app.settle(1000);
        }
        throw new AssertionError("the player does not play: " + app.screen());
    }
}
