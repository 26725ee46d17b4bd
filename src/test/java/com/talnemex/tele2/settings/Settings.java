package com.talnemex.tele2.settings;

import static org.junit.Assert.assertNotNull;

import android.content.Context;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.RecyclerView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.talnemex.tele2.AppDriver;
import com.talnemex.tele2.models.app.DeviceRegistrationModel;
import com.talnemex.tele2.models.bradbury.UserInfo;
import com.talnemex.tele2.util.AppPreferences;
import com.talnemex.tele2.util.ComponentProvider;

import java.io.InputStreamReader;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.robolectric.RuntimeEnvironment;

import stubserver.BradburyApi;

/** Steps the settings tests share: a signed-in start, the profile, and reading the stand-in's state. */
final class Settings {

    private static final String BRADBURY = "http://bradbury.stub.example/";

    private Settings() {
    }

    /**
     * Signs in the way the number from the network does, starts the app (a later start: the welcome pages were seen)
     * and opens the profile from the drawer's header; the drawer opens as a swipe does.
     */
    static UserInfo openProfile(AppDriver app, String msisdn) throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        AppDriver.server().api(BradburyApi.class).headerMsisdn = msisdn;
        UserInfo user = ComponentProvider.createAppComponent(context).registerDevice(new DeviceRegistrationModel()).getResult();
        AppPreferences.saveUserInfo(context, user);
        AppPreferences.markWelcomeScreenSeen(context);
        app.launch();
        ((DrawerLayout) app.find("drawer_layout", DrawerLayout.class)).openDrawer(GravityCompat.START, false);
        app.settle();
        app.tap("tv_menu_profile");
        assertNotNull(app.screen(), app.find("profile_preference_list", null));
        return user;
    }

    /** Scrolls the list down, as a user's swipe does, until a row with this text shows, and taps it. */
    static void tapInList(AppDriver app, String listId, String text) throws Exception {
        RecyclerView list = (RecyclerView) app.find(listId, RecyclerView.class);
        assertNotNull(app.screen(), list);
        for (int i = 0; i < 20 && app.find(text, null) == null && list.canScrollVertically(1); i++) {
            list.scrollBy(0, list.getHeight() / 2);
            app.settle(500);
        }
        app.tap(text);
    }

    /** Status of this device's indent for the service on the stand-in, or null when it holds none. */
    static String indentStatus(Context context, int serviceId) throws Exception {
        for (JsonElement indent : get(context, BRADBURY + "tele2/api/v1/indents.json").getAsJsonArray("result")) {
            JsonObject item = indent.getAsJsonObject();
            if (item.get("ServiceId").getAsInt() == serviceId) {
                return item.get("Status").getAsString();
            }
        }
        return null;
    }

    /** This device's user info as the stand-in holds it. */
    static JsonObject userInfo(Context context) throws Exception {
        return get(context, BRADBURY + "tele2/api/v1/user/info.json").getAsJsonObject("result");
    }

    /** This device's settings as the stand-in holds them. */
    static JsonObject deviceConfig(Context context) throws Exception {
        return get(context, BRADBURY + "tele2/api/v1/app/device-info.json").getAsJsonArray("result").get(0).getAsJsonObject();
    }

    /** Start of the programme after the one on air now on this channel, from the stand-in's guide. */
    static long nextProgrammeStart(String channelId) throws Exception {
        long now = System.currentTimeMillis() / 1000;
        JsonObject guide = get(null, BRADBURY + "epg/api/v2/epg/screen.json?liveId=" + channelId + "&from=" + now + "&past=1&future=1");
        return guide.getAsJsonObject("result").getAsJsonArray(channelId).get(1).getAsJsonObject().get("StartAt").getAsLong() * 1000;
    }

    private static JsonObject get(Context context, String url) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        if (context != null) {
            connection.setRequestProperty("iid", AppPreferences.getInstallId(context));
        }
        try (Reader reader = new InputStreamReader(connection.getInputStream(), StandardCharsets.UTF_8)) {
            return new JsonParser().parse(reader).getAsJsonObject();
        } finally {
            connection.disconnect();
        }
    }
}
