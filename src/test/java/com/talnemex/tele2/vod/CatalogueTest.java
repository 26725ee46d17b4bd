package com.talnemex.tele2.vod;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import com.talnemex.tele2.AppDriver;
import com.talnemex.tele2.AppTestRunner;
import com.talnemex.tele2.activities.CatalogActivity;
import com.talnemex.tele2.activities.CatalogFilterActivity;
import com.talnemex.tele2.models.ivi.CollectionIvi;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;

/** The showcase's VOD catalogues against the server stand-in (films and collections of stubs/data.json). */
@RunWith(AppTestRunner.class)
public class CatalogueTest {

    @Test
    public void catalogueShowsEveryPageOfTheBlockAndAGenreNarrowsIt() throws Exception {
        AppDriver app = Vod.start();
        Vod.tapBlock(app, "Free films");

        // The free films, all on the first page; the empty next page adds nothing and takes nothing away.
        assertEquals(Vod.set(1001, 1002, 1004, 1007, 1009, 1011), Vod.ids(app, "rv_catalog_container"));

        app.tap("All genres");
        app.tap("Comedy");
        app.tap("tv_ok");

        assertEquals(Vod.set(1002, 1007, 1011), Vod.ids(app, "rv_catalog_container"));
    }

    @Test
    public void catalogueButtonOpensTheCatalogueUnderItsTitle() throws Exception {
        AppDriver app = Vod.start();
        Vod.tapBlock(app, "Open the catalogue");

        assertEquals(CatalogFilterActivity.class, app.current().getClass());
        assertEquals("Catalogue", ((TextView) app.find("toolbar_title", TextView.class)).getText().toString());
    }

    @Test
    public void collectionListsItsFilms() throws Exception {
        AppDriver app = Vod.start();
        Vod.openMenu(app, "Cinema");
        Vod.tapBlock(app, "Collections");
        List<String> collections = new ArrayList<>();
        for (CollectionIvi collection : Vod.<CollectionIvi>items(app, "rv_catalog_container")) {
            collections.add(collection.getTitle());
        }
        assertEquals(Arrays.asList("Weekend comedies", "New releases", "Thrillers"), collections);

        app.tap("Thrillers");

        assertEquals(CatalogActivity.class, app.current().getClass());
        assertEquals(Vod.set(1003, 1005, 1008, 1012), Vod.ids(app, "rv_catalog_container"));
    }
}
