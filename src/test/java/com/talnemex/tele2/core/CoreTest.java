package com.talnemex.tele2.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.talnemex.tele2.AppDriver;
import com.talnemex.tele2.AppTestRunner;
import com.talnemex.tele2.db.LocalMediaDataSource;
import com.talnemex.tele2.models.app.ChannelItem;
import com.talnemex.tele2.models.app.DeviceRegistrationModel;
import com.talnemex.tele2.models.app.EpgItem;
import com.talnemex.tele2.models.app.Indent;
import com.talnemex.tele2.models.app.LikeInfo;
import com.talnemex.tele2.models.bradbury.UserInfo;
import com.talnemex.tele2.network.ConnectionListener.ConnectionType;
import com.talnemex.tele2.storage.LikeStorage;
import com.talnemex.tele2.util.AppPreferences;
import com.talnemex.tele2.util.ComponentProvider;
import com.talnemex.tele2.util.NetworkUtils2;
import com.talnemex.tele2.util.ServiceLauncher;

import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import stubserver.BradburyApi;

/** The app core's jobs: the content provider, RestApiService and the connection state. */
@RunWith(AppTestRunner.class)
public class CoreTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void providerStoresAndQueriesChannelsLikesAndIndents() throws Exception {
        ChannelItem[] channels = new Gson().fromJson(
                get("http://bradbury.stub.example/epg/api/v2/live.json").get("result"), ChannelItem[].class);
        LocalMediaDataSource data = LocalMediaDataSource.getInstance(context);
        data.saveChannels(Arrays.asList(channels));
        for (int i = 0; i < 100 && data.getChannels() == null; i++) Thread.sleep(50);
        assertEquals(channels.length, data.getChannels().size());
        assertEquals(channels[1].getTitle(), data.getChannel(channels[1].getId()).getTitle());

        LikeInfo like = new Gson().fromJson(
                "{\"Id\":7,\"EntityId\":\"1001\",\"UserId\":3,\"Date\":\"2026-12-17T10:00:00+0000\",\"Type\":\"movie\",\"AppVersions\":[501]}", LikeInfo.class);
        data.saveLikes(Collections.singletonList(like));
        assertEquals("movie", stored(data, "1001").getType());

        signIn("79003330001");
        ServiceLauncher.requestIndentsAndServices(context);
        new AppDriver().settle();
        assertNotNull("the basic package every new user holds", data.getIndent(1));
    }

    @Test
    public void savedIndentListReplacesTheStoredIndentsOfItsKindOnly() throws Exception {
        LocalMediaDataSource data = LocalMediaDataSource.getInstance(context);
        data.saveIndents(Arrays.asList(indent(11, true), indent(12, true)), true);
        data.saveIndents(Collections.singletonList(indent(13, false)), false);
        data.saveIndents(Collections.singletonList(indent(11, true)), true);
        for (int i = 0; i < 100 && (data.getIndents(false).isEmpty() || data.getIndents(true).size() != 1); i++) Thread.sleep(50);
        assertEquals(1, data.getIndents(true).size());
        assertEquals(13, data.getIndents(false).get(0).getId());
    }

    @Test
    public void deletedLikesTakeTheirAppVersionRowsAndNoOthers() {
        LikeStorage storage = new LikeStorage(context);
        storage.insertAll(Arrays.asList(like(21, "1002", "movie"), like(1002, "1004", "movie"), like(23, "2001", "tvseries")));
        LocalMediaDataSource data = LocalMediaDataSource.getInstance(context);

        storage.deleteByEntityId("1002");
        assertEquals(Collections.emptyList(), data.getAppVersions(21));
        assertEquals(Collections.singletonList(501), data.getAppVersions(1002));

        storage.deleteByType("tvseries");
        assertEquals(Collections.emptyList(), data.getAppVersions(23));
    }

    @Test
    public void programmeIsFoundInASetAfterItsTimesAreRead() {
        EpgItem programme = new Gson().fromJson("{\"Id\":5,\"StartAt\":1800000000,\"EndAt\":1800003600}", EpgItem.class);
        Set<EpgItem> programmes = new HashSet<>(Collections.singleton(programme));
        programme.initUTCMillis();
        assertTrue(programmes.contains(programme));
    }

    @Test
    public void restApiServiceAnswersALikeRequestThroughTheServerAndTheLikeTable() throws Exception {
        UserInfo user = signIn("79003330002");
        ServiceLauncher.likeVideo(context, "1003", "movie", 0);
        new AppDriver().settle();

        JsonObject favourites = get("http://bradbury.stub.example/like/api/v1/favorite/" + user.getUID() + "/movie.json");
        assertTrue(favourites.toString(), favourites.toString().contains("1003"));
        assertEquals("movie", stored(LocalMediaDataSource.getInstance(context), "1003").getType());
    }

    @Test
    public void networkUtils2FollowsTheConnectionNetworkMonitorReports() {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(manager).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
        context.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(ConnectionType.DISABLE, NetworkUtils2.getConnectionType());

        shadowOf(manager).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
        context.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(ConnectionType.MOBILE, NetworkUtils2.getConnectionType());
    }

    private static Indent indent(int id, boolean subscribed) {
        Indent indent = new Indent();
        indent.setId(id);
        indent.setServiceId(id);
        indent.setSubscribe(subscribed);
        return indent;
    }

    /** The data source writes on its own thread. */
    private static LikeInfo like(int id, String entityId, String type) {
        return new Gson().fromJson("{\"Id\":" + id + ",\"EntityId\":\"" + entityId + "\",\"Date\":\"2026-12-17T10:00:00+0000\",\"Type\":\"" + type + "\",\"AppVersions\":[501]}", LikeInfo.class);
    }

    private static LikeInfo stored(LocalMediaDataSource data, String entityId) throws InterruptedException {
        for (int i = 0; i < 100 && data.getLikeInfo(entityId) == null; i++) Thread.sleep(50);
        return data.getLikeInfo(entityId);
    }

    private UserInfo signIn(String msisdn) throws Exception {
        AppDriver.server().api(BradburyApi.class).headerMsisdn = msisdn;
        UserInfo user = ComponentProvider.createAppComponent(context).registerDevice(new DeviceRegistrationModel()).getResult();
        AppPreferences.saveUserInfo(context, user);
        return user;
    }

    private static JsonObject get(String url) throws Exception {
        try (Reader reader = new InputStreamReader(new URL(url).openStream(), StandardCharsets.UTF_8)) {
            return new JsonParser().parse(reader).getAsJsonObject();
        }
    }
}
