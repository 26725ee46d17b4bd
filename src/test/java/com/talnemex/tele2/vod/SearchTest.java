package com.talnemex.tele2.vod;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.widget.EditText;

import com.talnemex.tele2.AppDriver;
import com.talnemex.tele2.AppTestRunner;
import com.talnemex.tele2.activities.SearchActivity;
import com.talnemex.tele2.models.app.BlockAbstract;
import com.talnemex.tele2.models.app.ChannelItem;
import com.talnemex.tele2.models.app.CollectionBlock;
import com.talnemex.tele2.models.app.VodItem;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;

/** Search from a catalogue's toolbar: films and serials from the server stand-in, channels by title. */
@RunWith(AppTestRunner.class)
public class SearchTest {

    @Test
    public void wordFindsTheFilmsAndTheChannelsWithItInTheirTitles() throws Exception {
        AppDriver app = openSearch();

        search(app, "harvest");
        assertEquals(results("Films", "Star Harvest"), results(app));

        // Asked in the adult and the kids' catalogue, an item of one of them is listed once.
        search(app, "station");
        assertEquals(results("Series", "Station Nine"), results(app));
        search(app, "lantern");
        assertEquals(results("Films", "Blue Lantern"), results(app));

        search(app, "sport");
        assertEquals(results("Channels", "Sport One"), results(app));
    }

    @Test
    public void queryWithNoMatchSaysNothingFoundAndClearingItEmptiesTheScreen() throws Exception {
        AppDriver app = openSearch();

        search(app, "zzzz");
        assertNotNull(app.find("Nothing found", null));
        assertEquals(0, Vod.items(app, "rv_searched_block").size());

        app.type("search_src_text", "");
        assertNull(app.find("Nothing found", null));
        assertEquals(0, Vod.items(app, "rv_searched_block").size());
    }

    @Test
    public void searchWaitsUntilTheTypingPauses() throws Exception {
        AppDriver app = openSearch();

        // A keystroke, then a moment less than a second: nothing is searched yet.
        EditText field = (EditText) app.find("search_src_text", EditText.class);
        field.requestFocus();
        field.setText("harvest");
        app.settle(300);
        assertNotNull(app.find("loader_view", null));
        assertEquals(0, Vod.items(app, "rv_searched_block").size());
    }

    private static AppDriver openSearch() throws Exception {
        AppDriver app = Vod.start();
        Vod.tapBlock(app, "Free films");
        app.tap("action_search");
        assertEquals(SearchActivity.class, app.current().getClass());
        return app;
    }

    /** Types the query and waits for the answer, which comes a second after the typing stops. */
    private static void search(final AppDriver app, String query) throws Exception {
        app.type("search_src_text", query);
        Vod.await(app, new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                return app.find("loader_view", null) == null;
            }
        });
    }

    /** Titles of the found items, block by block, under the block titles. */
    private static Map<String, List<String>> results(AppDriver app) throws Exception {
        Map<String, List<String>> results = new LinkedHashMap<>();
        for (BlockAbstract block : Vod.<BlockAbstract>items(app, "rv_searched_block")) {
            List<String> titles = new ArrayList<>();
            for (Object item : ((CollectionBlock<?>) block).getItems()) {
                titles.add(item instanceof VodItem ? ((VodItem) item).getTitle() : ((ChannelItem) item).getTitle());
            }
            results.put(block.getTitle(), titles);
        }
        return results;
    }

    private static Map<String, List<String>> results(String block, String... titles) {
        Map<String, List<String>> results = new LinkedHashMap<>();
        results.put(block, java.util.Arrays.asList(titles));
        return results;
    }
}
