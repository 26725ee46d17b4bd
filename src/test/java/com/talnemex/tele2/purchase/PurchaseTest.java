package com.talnemex.tele2.purchase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.widget.ImageView;

import com.talnemex.tele2.AppDriver;
import com.talnemex.tele2.AppTestRunner;
import com.talnemex.tele2.activities.IviPlayerActivity;
import com.talnemex.tele2.activities.VideoDetailActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;

import stubserver.BradburyApi;
import stubserver.VideoApi;

/** Buying film 1003 (EST 299, TVOD 99) and film 1005's package from their detail cards: variants, confirmation, the billing stand-in's answer. */
@RunWith(AppTestRunner.class)
public class PurchaseTest {

    private final AppDriver app = new AppDriver();

    @After
    public void tearDown() throws Exception {
        Player.closeAll(app);
    }

    @Test
    public void unpaidPurchaseOffersTheTopUpAndTheFilmDoesNotPlay() throws Exception {
        Player.openFilmSignedIn(app, 1003);
        assertNotNull(app.screen(), app.find("Buy HD", null));
        assertNotNull(app.find("299 rub.", null));

        app.tap("Rent HD");
        assertEquals("Rent in HD quality?", Player.text(app, "buy_title"));
        app.tap("btn_buy_confirm");

        assertEquals(app.screen(), "Not enough money on the account", Player.text(app, "tv_error_text"));
        assertEquals("Renting costs 99 rub.", Player.text(app, "tv_error_hint_text"));
        assertEquals("Top up", Player.text(app, "btn_confirm"));
        assertTrue(app.current() instanceof VideoDetailActivity);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void subscriptionFilmOffersItsPackageAndTurningItOnUnpaidAsksForTheMoney() throws Exception {
        Player.openFilmSignedIn(app, 1005);
        assertEquals(app.screen(), "Cinema package", Player.text(app, "buy_title"));
        // the offer's picture, loaded from the app's resources
        assertNotNull(((ImageView) app.find("buy_poster", ImageView.class)).getDrawable());

        app.tap("btn_buy_confirm");

        assertEquals(app.screen(), "Not enough money on the account", Player.text(app, "tv_error_text"));
        assertEquals("The service costs 299 rub.", Player.text(app, "tv_error_hint_text"));
    }

    @Test
    public void paidPurchaseShowsTheIndentAndTheFilmPlays() throws Exception {
        AppDriver.server().api(BradburyApi.class).paid = true;
        try {
            Player.openFilmSignedIn(app, 1003);
            app.tap("Rent HD");
            // the video service learns of the purchase the billing makes
            AppDriver.server().api(VideoApi.class).bought.add(1003L);
            app.tap("btn_buy_confirm");

            assertTrue(app.screen(), app.current() instanceof IviPlayerActivity);
            Player.awaitPlaying(app);

            app.back();
            Player.openFilm(app, 1003);
            assertEquals(app.screen(), "Watch", Player.text(app, "btn_see_film"));
            assertTrue(app.screen(), Player.text(app, "tv_rent_text").startsWith("Available until "));
        } finally {
            AppDriver.server().api(BradburyApi.class).paid = false;
            AppDriver.server().api(VideoApi.class).bought.remove(1003L);
        }
    }
}
