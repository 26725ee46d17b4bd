package com.talnemex.tele2.purchase;

import android.content.Context;
import android.media.MediaPlayer;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.talnemex.tele2.AppDriver;
import com.talnemex.tele2.activities.VideoDetailActivity;
import com.talnemex.tele2.models.app.VodItemInfo;
import com.talnemex.tele2.util.AppPreferences;
import com.talnemex.tele2.util.VodParamUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import stubserver.BradburyApi;

import static org.robolectric.Shadows.shadowOf;

/** Steps the playback and purchase tests share: a signed-in start, a detail card, the SDK player's surface. */
final class Player {

    private Player() {
    }

    /** Media of any URL the SDK player opens: ten minutes long, prepared at once. */
    static void serveMedia() {
        ShadowMediaPlayer.setMediaInfoProvider(new ShadowMediaPlayer.MediaInfoProvider() {
            @Override
            public ShadowMediaPlayer.MediaInfo get(DataSource dataSource) {
                return new ShadowMediaPlayer.MediaInfo(600000, 0);
            }
        });
    }

    /**
     * Opens the detail card of a film as the showcase does, and signs in from its "Get access" button with the
     * number the network tells.
     */
    static AppDriver openFilmSignedIn(int contentId) throws Exception {
        AppDriver.server().api(BradburyApi.class).headerMsisdn = "79005550001";
        AppDriver app = new AppDriver();
        openFilm(app, contentId);
        app.tap("btn_see_film");
        app.tap("auth_start_button_yes");
        app.tap("btn_auth_confirm");
        return app;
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

    static String text(AppDriver app, String id) throws Exception {
        View view = app.find(id, TextView.class);
        return view == null ? null : ((TextView) view).getText().toString();
    }

    /** Lets the program run until the condition holds. */
    static void await(AppDriver app, Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.call() && System.currentTimeMillis() < end) {
            app.settle(1000);
        }
    }
}
