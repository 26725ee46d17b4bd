package com.talnemex.tele2.purchase;

import android.content.Context;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.talnemex.tele2.AppDriver;
import com.talnemex.tele2.activities.VideoDetailActivity;
import com.talnemex.tele2.models.app.VodItemInfo;
import com.talnemex.tele2.util.VodParamUtils;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.RuntimeEnvironment;

import stubserver.BradburyApi;

import static org.robolectric.Shadows.shadowOf;

/** Steps the playback and purchase tests share: a signed-in start, a detail card, the SDK player's surface. */
final class Player {

    private static int users;

    private Player() {
    }

    /**
     * Opens the detail card of a film as the showcase does, and signs in from its "Get access" button with the
     * number the network tells, a new user's.
     */
    static void openFilmSignedIn(AppDriver app, int contentId) throws Exception {
        AppDriver.server().api(BradburyApi.class).headerMsisdn = "7900" + (1000000 + ++users + System.currentTimeMillis() % 9000000);
        openFilm(app, contentId);
        app.tap("btn_see_film");
        app.tap("auth_start_button_yes");
        app.tap("btn_auth_confirm");
    }

    /** Opens the detail card of a film as the showcase does. */
    static void openFilm(AppDriver app, int contentId) throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        app.launch(VideoDetailActivity.createIntent(context, new VodItemInfo.Builder()
                .appVersion(VodParamUtils.getDefaultAppVersion(context))
                .contentId(contentId)
                .type(1)
                .build()));
    }

    /** Tells the SDK player's surfaces they exist, as the window system would, and lets the program run. */
    static void createSurfaces(AppDriver app) throws Exception {
        for (SurfaceView view : surfaces(app.current().getWindow().getDecorView(), new ArrayList<SurfaceView>())) {
            SurfaceHolder holder = view.getHolder();
            for (SurfaceHolder.Callback callback : shadowOf(view).getFakeSurfaceHolder().getCallbacks()) {
                callback.surfaceCreated(holder);
                callback.surfaceChanged(holder, 0, 1280, 720);
            }
        }
        app.settle();
    }

    private static List<SurfaceView> surfaces(View view, List<SurfaceView> found) {
        if (view instanceof SurfaceView) found.add((SurfaceView) view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) surfaces(((ViewGroup) view).getChildAt(i), found);
        }
        return found;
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
