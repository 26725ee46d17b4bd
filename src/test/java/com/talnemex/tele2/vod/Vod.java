package com.talnemex.tele2.vod;

import android.content.Context;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.RecyclerView;

import com.talnemex.tele2.AppDriver;
import com.talnemex.tele2.activities.VideoDetailActivity;
import com.talnemex.tele2.adapters.BaseListAdapter;
import com.talnemex.tele2.models.app.VodItem;
import com.talnemex.tele2.models.app.VodItemInfo;
import com.talnemex.tele2.util.VodParamUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.Callable;

import org.robolectric.RuntimeEnvironment;

/** Steps the VOD tests share: the start, opening a detail card, reading lists and waiting for them. */
final class Vod {

    private Vod() {
    }

    /** Starts the app and walks through the welcome pages to the home showcase. */
    static AppDriver start() throws Exception {
        AppDriver app = new AppDriver().launch();
        while (app.find("btn_continue", null) != null) {
            app.tap("btn_continue");
        }
        return app;
    }

    /**
     * Opens the navigation drawer and picks the item with this title. The drawer is opened without
     * its slide, which Robolectric does not play.
     */
    static void openMenu(AppDriver app, String title) throws Exception {
        ((DrawerLayout) app.find("drawer_layout", DrawerLayout.class)).openDrawer(GravityCompat.START, false);
        app.settle();
        app.tap(title);
    }

    /** Swipes the showcase up until the block with this title shows, as a user would, and taps it. */
    static void tapBlock(AppDriver app, String title) throws Exception {
        for (int i = 0; i < 5 && app.find(title, null) == null; i++) {
            app.scroll("groups");
        }
        app.tap(title);
    }

    /** Opens the detail card the way the showcase does for a tapped film (type 1) or serial (type 2). */
    static void openDetail(AppDriver app, int contentId, int type) throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        VodItemInfo info = new VodItemInfo.Builder()
                .appVersion(VodParamUtils.getDefaultAppVersion(context))
                .contentId(contentId)
                .type(type)
                .build();
        app.launch(VideoDetailActivity.createIntent(context, info));
    }

    /** The items of the list with this id name on the screen, or an empty list when it is not shown. */
    @SuppressWarnings("unchecked")
    static <T> List<T> items(AppDriver app, String listId) throws Exception {
        RecyclerView list = (RecyclerView) app.find(listId, RecyclerView.class);
        if (list == null) {
            return new ArrayList<>();
        }
        return new ArrayList<>(((BaseListAdapter<T>) list.getAdapter()).getItems());
    }

    /** Ids of the films and serials in the list with this id name. */
    static Set<Long> ids(AppDriver app, String listId) throws Exception {
        Set<Long> ids = new TreeSet<>();
        for (Object item : items(app, listId)) {
            if (item instanceof VodItem) {
                ids.add(((VodItem) item).getId());
            }
        }
        return ids;
    }

    static List<Long> list(long... ids) {
        List<Long> list = new ArrayList<>();
        for (long id : ids) {
            list.add(id);
        }
        return list;
    }

    static Set<Long> set(long... ids) {
        Set<Long> set = new TreeSet<>();
        for (long id : ids) {
            set.add(id);
        }
        return set;
    }

    /** Lets the program run until the condition holds (searches wait a second before they ask). */
    static void await(AppDriver app, Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.call() && System.currentTimeMillis() < end) {
            app.settle(1000);
        }
    }
}
