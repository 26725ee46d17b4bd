package com.talnemex.tele2.vod;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.support.design.widget.NavigationView;
import android.view.Menu;

import com.talnemex.tele2.AppDriver;
import com.talnemex.tele2.AppTestRunner;
import com.talnemex.tele2.R;
import com.talnemex.tele2.models.app.BlockAbstract;
import com.talnemex.tele2.models.app.CollectionBlock;
import com.talnemex.tele2.models.app.VodItem;
import com.talnemex.tele2.util.AppPreferences;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;

import stubserver.BradburyApi;

/** A liked film on the favourites screen ("Favourites" in the menu), liked and listed through the server stand-in. */
@RunWith(AppTestRunner.class)
public class FavouritesTest {

    @Test
    public void likedFilmIsListedUnderFavourites() throws Exception {
        AppDriver app = Vod.start();
        signIn(app, "79004440001");

        Vod.openDetail(app, 1001, 1);
        app.tap("favorite_card_detail");
        app.back();

        Menu menu = ((NavigationView) app.current().findViewById(R.id.navigation_view)).getMenu();
        int favourites = 0;
        for (int i = 0; i < menu.size(); i++) {
            favourites += "Favourites".equals(menu.getItem(i).getTitle().toString()) ? 1 : 0;
        }
        assertEquals(1, favourites);
        Vod.openMenu(app, "Favourites");
        assertNotNull(app.screen(), app.find("Liked films and series", null));
        List<Long> liked = new ArrayList<>();
        for (BlockAbstract block : Vod.<BlockAbstract>items(app, "groups")) {
            if ("Liked films and series".equals(block.getTitle())) {
                for (Object item : ((CollectionBlock<?>) block).getItems()) {
                    liked.add(((VodItem) item).getId());
                }
            }
        }
        assertEquals(Vod.list(1001), liked);
    }

    /** Signs in with the number the network tells, from the drawer's header. */
    private static void signIn(AppDriver app, String msisdn) throws Exception {
        AppDriver.server().api(BradburyApi.class).headerMsisdn = msisdn;
        Vod.openMenu(app, "Sign in");
        app.tap("auth_start_button_yes");
        app.tap("btn_auth_confirm");
        assertTrue(AppPreferences.hasMsisdn(app.current()));
    }
}
