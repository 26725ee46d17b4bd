package com.talnemex.tele2.vod;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.talnemex.tele2.AppDriver;
import com.talnemex.tele2.AppTestRunner;

import org.junit.Test;
import org.junit.runner.RunWith;

import stubserver.VideoApi;

/** Film and serial cards against the server stand-in: film 1001 is free, 1003 is sold, serial 2001 has two seasons. */
@RunWith(AppTestRunner.class)
public class DetailTest {

    @Test
    public void filmCardShowsTitleDescriptionSimilarFilmsAndHowToWatchIt() throws Exception {
        AppDriver app = Vod.start();
        Vod.openDetail(app, 1001, 1);

        assertEquals("The Long Road Home", text(app, "tv_film_title"));
        assertEquals("A soldier walks back across the country to the village he left.", text(app, "tv_film_description"));
        // The dramas that share its genre.
        assertEquals(Vod.set(1002, 1004, 1008, 1011), Vod.ids(app, "also_watch_collection"));
        // Nobody is signed in: the free film asks to get access.
        assertEquals("Get access", text(app, "btn_see_film"));
    }

    @Test
    public void soldFilmOffersItsPriceUntilItIsBought() throws Exception {
        AppDriver app = Vod.start();
        Vod.openDetail(app, 1003, 1);
        assertEquals("Buy from 99", text(app, "btn_see_film"));

        AppDriver.server().api(VideoApi.class).bought.add(1003L);
        try {
            Vod.openDetail(app, 1003, 1);
            assertEquals("Watch", text(app, "btn_see_film"));
        } finally {
            AppDriver.server().api(VideoApi.class).bought.remove(1003L);
        }
    }

    @Test
    public void serialCardShowsItsSeasonsAndTheEpisodesOfTheChosenOne() throws Exception {
        AppDriver app = Vod.start();
        Vod.openDetail(app, 2001, 2);

        assertEquals("Station Nine", text(app, "tv_film_title"));
        assertNotNull(app.find("Season 1", null));
        assertNotNull(app.find("The Bridge", null));
        assertNull(app.find("New Chief", null));

        app.tap("Season 2");

        assertNotNull(app.find("New Chief", null));
        assertNotNull(app.find("Last Call", null));
        assertNull(app.find("The Bridge", null));
    }

    private static String text(AppDriver app, String id) throws Exception {
        TextView view = (TextView) app.find(id, TextView.class);
        assertTrue(app.screen(), view != null);
        return view.getText().toString();
    }
}
