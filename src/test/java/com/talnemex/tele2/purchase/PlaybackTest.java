package com.talnemex.tele2.purchase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.talnemex.tele2.AppDriver;
import com.talnemex.tele2.AppTestRunner;
import com.talnemex.tele2.activities.IviPlayerActivity;
import com.talnemex.tele2.activities.VideoDetailActivity;

import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;

import ru.valvonex.framework.media.base.ContentSettingsController;
import ru.valvonex.framework.model.value.ContentQuality;
import stubserver.BradburyApi;
import stubserver.VideoApi;

/** Films and trailers from their detail card through the SDK player, against the server stand-in. */
@RunWith(AppTestRunner.class)
@Config(qualifiers = "w360dp-h1600dp")
public class PlaybackTest {

    private final AppDriver app = new AppDriver();

    @After
    public void tearDown() throws Exception {
        Player.closeAll(app);
    }

    @Test
    public void freeFilmPlaysAndReportsItsProgress() throws Exception {
        // Signing in from "Get access" goes on to the film.
        Player.openFilmSignedIn(app, 1001);
        assertTrue(app.screen(), app.current() instanceof IviPlayerActivity);

        Player.awaitPlaying(app);

        assertTrue(rpcMethods().contains("da.content.get"));
        boolean reported = false;
        for (Map<String, String> line : AppDriver.server().api(BradburyApi.class).statistics) {
            reported |= "1001".equals(line.get("CID")) && "ivi".equals(line.get("P"));
        }
        assertTrue(AppDriver.server().api(BradburyApi.class).statistics.toString(), reported);
    }

    @Test
    public void trailerPlays() throws Exception {
        playTrailer();

        assertTrue(rpcMethods().contains("da.content.get_additional_data"));
        assertTrue(app.find("img_play_or_pause", null).isSelected());
    }

    @Test
    public void qualityMenuChangesTheQuality() throws Exception {
        playTrailer();
        assertEquals(ContentQuality.LOW, ContentSettingsController.readOrInitCurrentQuality());

        app.tap("img_settings");
        app.tap("Medium");

        assertEquals(ContentQuality.HIGH, ContentSettingsController.readOrInitCurrentQuality());
        // the player starts over in the new quality, on a new surface
        Player.awaitPlaying(app);
    }

    @Test
    public void returningFromThePlayerOffersTheRating() throws Exception {
        Player.openFilmSignedIn(app, 1001);
        assertTrue(app.screen(), app.current() instanceof IviPlayerActivity);

        app.back();

        assertTrue(app.screen(), app.current() instanceof VideoDetailActivity);
        assertNotNull(app.screen(), app.find("rating_bar", null));
    }

    private void playTrailer() throws Exception {
        Player.openFilm(app, 1001);
        app.tap("btn_see_trailer");
        assertTrue(app.screen(), app.current() instanceof IviPlayerActivity);
        Player.awaitPlaying(app);
    }

    private static java.util.List<String> rpcMethods() throws Exception {
        java.util.List<String> methods = new java.util.ArrayList<>();
        for (Map<String, String> call : AppDriver.server().api(VideoApi.class).rpcCalls) {
            methods.add(call.get("method"));
        }
        return methods;
    }
}
