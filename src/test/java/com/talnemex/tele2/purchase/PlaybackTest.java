package com.talnemex.tele2.purchase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.talnemex.tele2.AppDriver;
import com.talnemex.tele2.AppTestRunner;
import com.talnemex.tele2.activities.IviPlayerActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;

/** Playing films and trailers from their detail card through the SDK player, against the server stand-in. */
@RunWith(AppTestRunner.class)
@Config(qualifiers = "w360dp-h1600dp")
public class PlaybackTest {

    @Before
    public void setUp() {
        Player.serveMedia();
        org.robolectric.shadows.ShadowLog.stream = System.out;
    }

    @Test
    public void trailerPlays() throws Exception {
        AppDriver app = new AppDriver();
        Player.openFilm(app, 1001);

        app.tap("btn_see_trailer");
        assertTrue(app.screen(), app.current() instanceof IviPlayerActivity);
        Player.createSurfaces(app);
        System.out.println("QUALITIES " + app.screen());
    }

    @Test
    public void freeFilmPlaysAndReportsItsProgress() throws Exception {
        AppDriver app = Player.openFilmSignedIn(1001);
        assertEquals(app.screen(), "Watch", Player.text(app, "btn_see_film"));

        app.tap("btn_see_film");
        assertTrue(app.screen(), app.current() instanceof IviPlayerActivity);
        Player.createSurfaces(app);
        System.out.println("FILM " + app.screen());
        System.out.println("STATS " + AppDriver.server().api(stubserver.BradburyApi.class).statistics);
    }
}
