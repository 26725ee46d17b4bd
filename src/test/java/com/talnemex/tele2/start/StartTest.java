package com.talnemex.tele2.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.View;
import android.widget.TextView;

import com.talnemex.tele2.AppDriver;
import com.talnemex.tele2.AppTestRunner;
import com.talnemex.tele2.R;
import com.talnemex.tele2.activities.CatalogActivity;
import com.talnemex.tele2.activities.UnavailableForLegalReasonsActivity;
import com.talnemex.tele2.activities.VideoDetailActivity;
import com.talnemex.tele2.adapters.CategoriesAdapter;
import com.talnemex.tele2.models.app.BlockAbstract;
import com.talnemex.tele2.util.AppPreferences;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import stubserver.BradburyApi;

/** The start: splash, welcome pages, the menu and showcase from the server, deep links, update and legal-block replies. */
@RunWith(AppTestRunner.class)
public class StartTest {

    private final Application context = RuntimeEnvironment.getApplication();

    @Test
    public void firstStartShowsSplashFetchesVersionAndStartPagesThenWelcomePages() throws Exception {
        List<String> fragments = fragmentsShown();
        List<Intent> versions = broadcasts("com.talnemex.tele2.services.ACTION_RESULT_MIN_APP_VERSION");

        AppDriver app = new AppDriver().launch();

        assertTrue(fragments.contains("SplashFragment"));
        assertEquals("5.12.8", versions.get(0).getStringExtra("extraCurrentAppVersion"));
        // The server's start pages, the splash gone.
        assertNotNull(app.screen(), app.find("TV everywhere", null));
        assertNotNull(app.find("Films and series", null));
        assertNull(app.find("loader_view", null));

        app.tap("btn_continue");

        assertNull(app.find("btn_continue", null));
        assertEquals("Home", text(app, "toolbar_title"));
    }

    @Test
    public void laterStartShowsServerMenuAndFirstShowcaseWithBannerAndBlocks() throws Exception {
        AppDriver app = laterStart();

        assertEquals(Arrays.asList("Home", "TV channels", "Cinema", "Favourites"), menuTitles(app));
        assertEquals("Home", text(app, "toolbar_title"));
        assertNotNull(app.screen(), app.find("News 24 live", null));
        assertEquals(Arrays.asList("Highlights", "On air now", "Recommended channels", "TV channels", "Free films",
                "New releases", "Open the catalogue"), blockTitles(app));
        // Each block shows its items: no error mark over a bound block.
        assertNull(app.find("img_modal_error", null));
    }

    @Test
    public void menuItemOpensItsScreen() throws Exception {
        AppDriver app = laterStart();

        openMenu(app, "Cinema");
        assertEquals("Cinema", text(app, "toolbar_title"));
        assertEquals("Promo", blockTitles(app).get(0));
        assertNotNull(app.find("Star Harvest", null));

        openMenu(app, "Favourites");
        assertEquals(context.getString(R.string.favorites_page_caption), text(app, "toolbar_title"));

        openMenu(app, "TV channels");
        assertTrue(app.current() instanceof CatalogActivity);
    }

    @Test
    public void movieLinkOpensItsDetail() throws Exception {
        AppPreferences.markWelcomeScreenSeen(context);
        AppDriver app = new AppDriver().launch(new Intent(Intent.ACTION_VIEW, Uri.parse("tele2tv://movie/1001")));

        assertTrue(app.screen(), app.current() instanceof VideoDetailActivity);
        assertEquals("The Long Road Home", text(app, "tv_film_title"));
    }

    @Test
    public void requiredUpgradeOpensTheUpdateDialogThatBackCannotSkip() throws Exception {
        // An installed build older than the server's minimum client version (1).
        shadowOf(context.getPackageManager()).getInternalMutablePackageInfo(context.getPackageName()).versionCode = 0;

        AppDriver app = new AppDriver().launch();

        assertNotNull(app.screen(), app.find(context.getString(R.string.fragment_update_force_app_text), null));
        app.tap("btn_confirm");
        assertEquals(Intent.ACTION_VIEW, app.outside.get(0).getAction());
        app.back();
        assertNull(app.current());
    }

    @Test
    public void legalBlockReplyOpensTheLegalScreen() throws Exception {
        BradburyApi bradbury = AppDriver.server().api(BradburyApi.class);
        bradbury.legalBlock = true;
        try {
            AppDriver app = new AppDriver().launch();
            assertTrue(app.screen(), app.current() instanceof UnavailableForLegalReasonsActivity);
            assertNotNull(app.find(context.getString(R.string.unavailable_for_legal_reasons_text), null));
        } finally {
            bradbury.legalBlock = false;
        }
    }

    private AppDriver laterStart() throws Exception {
        AppPreferences.markWelcomeScreenSeen(context);
        return new AppDriver().launch();
    }

    private void openMenu(AppDriver app, String title) throws Exception {
        app.tap(context.getString(R.string.main_menu_open));
        app.tap(title);
    }

    private static List<String> menuTitles(AppDriver app) throws Exception {
        Menu menu = ((NavigationView) app.current().findViewById(R.id.navigation_view)).getMenu();
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < menu.size(); i++) titles.add(menu.getItem(i).getTitle().toString());
        return titles;
    }

    private static List<String> blockTitles(AppDriver app) throws Exception {
        RecyclerView groups = (RecyclerView) app.find("groups", RecyclerView.class);
        List<String> titles = new ArrayList<>();
        for (BlockAbstract block : ((CategoriesAdapter) groups.getAdapter()).getItems()) titles.add(block.getTitle());
        return titles;
    }

    private static String text(AppDriver app, String id) throws Exception {
        TextView view = (TextView) app.find(id, TextView.class);
        assertNotNull(app.screen(), view);
        return view.getText().toString();
    }

    /** Names of the fragments whose views the activities create from now on. */
    private List<String> fragmentsShown() {
        final List<String> names = new ArrayList<>();
        final FragmentManager.FragmentLifecycleCallbacks callbacks = new FragmentManager.FragmentLifecycleCallbacks() {
            @Override
            public void onFragmentViewCreated(FragmentManager fm, Fragment f, View v, Bundle savedInstanceState) {
                names.add(f.getClass().getSimpleName());
            }
        };
        context.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override public void onActivityCreated(Activity activity, Bundle state) {
                activity.getFragmentManager().registerFragmentLifecycleCallbacks(callbacks, true);
            }
            @Override public void onActivityStarted(Activity activity) { }
            @Override public void onActivityResumed(Activity activity) { }
            @Override public void onActivityPaused(Activity activity) { }
            @Override public void onActivityStopped(Activity activity) { }
            @Override public void onActivitySaveInstanceState(Activity activity, Bundle state) { }
            @Override public void onActivityDestroyed(Activity activity) { }
        });
        return names;
    }

    /** The app's local broadcasts of this action from now on. */
    private List<Intent> broadcasts(String action) {
        final List<Intent> received = new ArrayList<>();
        LocalBroadcastManager.getInstance(context).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                received.add(intent);
            }
        }, new IntentFilter(action));
        return received;
    }
}
