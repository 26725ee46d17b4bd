package com.talnemex.tele2.purchase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.talnemex.tele2.AppDriver;
import com.talnemex.tele2.AppTestRunner;
import com.talnemex.tele2.R;
import com.talnemex.tele2.activities.IviPlayerActivity;
import com.talnemex.tele2.activities.VideoDetailActivity;
import com.talnemex.tele2.view.IviPlayerBottomView;

import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import ru.valvonex.framework.media.base.ContentSettingsController;
import ru.valvonex.framework.model.value.ContentQuality;
import stubserver.BradburyApi;
import stubserver.VideoApi;

/** Films and trailers from their detail card through the SDK player, against the server stand-in. */
@RunWith(AppTestRunner.class)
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
    public void playbackInfoPutsTheBarAtItsPositionWithinTheNewLength() {
        IviPlayerBottomView bottom = new IviPlayerBottomView(RuntimeEnvironment.getApplication());
        bottom.setProgressAndMax(12000, 30000);
        assertEquals(12000, ((SeekBar) bottom.findViewById(R.id.sb_video_time)).getProgress());
    }

    @Test
    public void filmPlaysToItsEndReportsTheFinishAndOffersWhatToWatchNext() throws Exception {
        Player.openFilmSignedIn(app, 1001);
        Player.awaitPlaying(app);
        // the length of the stand-in's media
        assertEquals("00:30", Player.text(app, "tv_end_player_time"));

        app.slide("sb_video_time", 0.9f);
        // the clock goes on from there, and at the end the player offers what to watch next
        Player.await(app, () -> Player.text(app, "tv_start_player_time").compareTo("00:26") >= 0);
        Player.await(app, () -> app.find("rv_player_recommendation", null) != null);

        boolean finished = false;
        for (Map<String, String> time : AppDriver.server().api(VideoApi.class).contentTimes) {
            finished |= "1001".equals(time.get("contentid")) && "30".equals(time.get("fromstart"));
        }
        assertTrue(AppDriver.server().api(VideoApi.class).contentTimes.toString(), finished);
        assertTrue(((RecyclerView) app.find("rv_player_recommendation", RecyclerView.class)).getAdapter().getItemCount() > 0);
    }

    @Test
    public void episodePlaysToItsEndAndTheNextOneStarts() throws Exception {
        Player.openEpisodeSignedIn(app, 2001, "The Bridge");
        Player.awaitPlaying(app);
        assertEquals("Season 1, episode 1", Player.text(app, "tv_sub_title"));

        app.slide("sb_video_time", 0.9f);
        Player.await(app, () -> "Season 1, episode 2".equals(Player.text(app, "tv_sub_title")));
        Player.awaitPlaying(app);
    }

    @Test
    public void episodesHintPointsAtItsButtonAndThePanelsTitlesShowOnTheDark() throws Exception {
        Player.openEpisodeSignedIn(app, 2001, "The Bridge");
        int[] hint = place(app.current().findViewById(R.id.ivi_player_hint_common).findViewById(R.id.img_recommended));
        int[] button = place(app.current().findViewById(R.id.ivi_player_bottom_view).findViewById(R.id.img_recommended));
        assertEquals(button[0], hint[0]);
        assertEquals(button[1], hint[1], 2);

        app.tap("fake_toolbar_click_area");
        app.tap("ivi_player_hint_touch");
        app.tap("img_recommended");

        assertTrue(app.screen(), Color.luminance(((TextView) app.find("The Witness", TextView.class)).getCurrentTextColor()) > 0.5f);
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

    private static int[] place(View view) {
        int[] place = new int[2];
        view.getLocationOnScreen(place);
        return place;
    }

    private static java.util.List<String> rpcMethods() throws Exception {
        java.util.List<String> methods = new java.util.ArrayList<>();
        for (Map<String, String> call : AppDriver.server().api(VideoApi.class).rpcCalls) {
            methods.add(call.get("method"));
        }
        return methods;
    }
}
