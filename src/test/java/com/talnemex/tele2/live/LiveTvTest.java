package com.talnemex.tele2.live;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Instrumentation;
import android.app.IntentService;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.talnemex.tele2.AppDriver;
import com.talnemex.tele2.AppTestRunner;
import com.talnemex.tele2.R;
import com.talnemex.tele2.activities.CatalogActivity;
import com.talnemex.tele2.activities.LivePlayerActivity;
import com.talnemex.tele2.adapters.ChannelAdapter;
import com.talnemex.tele2.adapters.EpgAdapter;
import com.talnemex.tele2.adapters.TvCatalogAdapter;
import com.talnemex.tele2.db.LocalMediaDataSource;
import com.talnemex.tele2.fragments.BuyFragment;
import com.talnemex.tele2.fragments.SuspendIndentFragment;
import com.talnemex.tele2.models.app.ChannelItem;
import com.talnemex.tele2.models.app.DeviceRegistrationModel;
import com.talnemex.tele2.models.app.EpgItem;
import com.talnemex.tele2.models.app.LikeInfo;
import com.talnemex.tele2.models.app.LocalTimeZone;
import com.talnemex.tele2.models.bradbury.UserInfo;
import com.talnemex.tele2.util.AppPreferences;
import com.talnemex.tele2.util.ComponentProvider;

import java.io.InputStreamReader;
import java.io.Reader;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import stubserver.BradburyApi;

/** Live TV against the server stand-in: channel list, player, programme guide and favourite channels. */
@RunWith(AppTestRunner.class)
public class LiveTvTest {

    private static final String STREAM = "http://bradbury.stub.example/media/live/hls/index.m3u8";

    private Application context;
    private AppDriver app;

    @Before
    public void setUp() throws Exception {
        AppDriver.server();
        context = RuntimeEnvironment.getApplication();
        app = new AppDriver();
    }

    @Test
    public void channelListShowsCurrentProgrammesInTheUsersTimeZone() throws Exception {
        LocalTimeZone zone = new LocalTimeZone("Asia/Kolkata", "Kolkata", "+05:30");
        zone.setRawOffset((int) TimeUnit.MINUTES.toMillis(330));
        AppPreferences.setTimeZone(context, zone);

        app.launch(CatalogActivity.liveIntent("TV channels", context));

        RecyclerView list = (RecyclerView) app.find("rv_channel_catalog", RecyclerView.class);
        assertEquals(6, list.getAdapter().getItemCount());
        JsonObject guide = guideNow();
        SimpleDateFormat time = new SimpleDateFormat("HH:mm");
        time.setTimeZone(zone.getTimeZone());
        assertTrue(list.getChildCount() > 0);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            ChannelItem channel = ((TvCatalogAdapter) list.getAdapter()).getItem(list.getChildAdapterPosition(row));
            JsonArray programmes = guide.getAsJsonArray(channel.getId());
            JsonObject next = programmes.get(1).getAsJsonObject();
            assertEquals(title(programmes, 0), text(row, R.id.tv_current_channel));
            assertEquals(title(programmes, 1), text(row, R.id.tv_next_channel));
            assertEquals(time.format(new Date(next.get("StartAt").getAsLong() * 1000)), text(row, R.id.tv_next_channel_time));
        }
    }

    @Test
    public void openedChannelPlaysItsStreamWithTheTokenAndNextSwitchesChannel() throws Exception {
        signIn("79002220001");
        app.launch(CatalogActivity.liveIntent("TV channels", context));

        app.tap(title(guideNow().getAsJsonArray("1"), 0));
        watch();

        Activity player = app.current();
        assertTrue(player instanceof LivePlayerActivity);
        assertEquals("News 24", text(player.getWindow().getDecorView(), R.id.toolbar_title));
        assertEquals(STREAM + "?id=1", playerUrl(player));
        assertFalse(TextUtils.isEmpty(ComponentProvider.createAppComponent(context).getToken(true)));
        assertTrue(player.findViewById(R.id.player_control_button).isSelected());

        touchScreen();
        app.tap("fl_next_channel");
        watch();

        assertEquals("Sport One", text(player.getWindow().getDecorView(), R.id.toolbar_title));
        assertEquals(STREAM + "?id=2", playerUrl(player));

        // Back on the list, which loads its channels again, now the stored ones: each once.
        app.back();
        assertEquals(6, ((RecyclerView) app.find("rv_channel_catalog", RecyclerView.class)).getAdapter().getItemCount());
    }

    @Test
    public void recreatedPlayerKeepsTheChannelSwitchedTo() throws Exception {
        signIn("79002220008");
        app.launch(LivePlayerActivity.createIntent(context, "1"));
        watch();
        touchScreen();
        app.tap("fl_next_channel");
        watch();

        // The system takes the player's state and builds it anew, as on a configuration change.
        Activity player = app.current();
        Bundle state = new Bundle();
        new Instrumentation().callActivityOnSaveInstanceState(player, state);
        ActivityController<LivePlayerActivity> recreated = Robolectric.buildActivity(LivePlayerActivity.class, player.getIntent()).setup(state);
        watch();

        assertEquals("Sport One", text(recreated.get().getWindow().getDecorView(), R.id.toolbar_title));
        recreated.pause().stop().destroy();
    }

    @Test
    public void programmeGuideListsTheDayAndATapOnAnotherChannelSwitchesToIt() throws Exception {
        signIn("79002220002");
        app.launch(LivePlayerActivity.createIntent(context, "1"));
        watch();
        touchScreen();
        app.tap("player_epg");

        RecyclerView programmes = (RecyclerView) app.find("rv_epg", RecyclerView.class);
        List<EpgItem> day = ((EpgAdapter) programmes.getAdapter()).getItems();
        long now = System.currentTimeMillis();
        assertTrue(day.get(0).getStartUTCMillis() <= now - TimeUnit.HOURS.toMillis(24));
        assertTrue(day.get(day.size() - 1).getEndUTCMillis() >= now + TimeUnit.HOURS.toMillis(24));
        for (int i = 1; i < day.size(); i++) {
            assertEquals(day.get(i - 1).getEndUTCMillis(), day.get(i).getStartUTCMillis());
        }
        assertNotNull(app.find(title(guideNow().getAsJsonArray("1"), 0), null));

        RecyclerView channels = (RecyclerView) app.find("rv_epg_channels", RecyclerView.class);
        ChannelAdapter strip = (ChannelAdapter) channels.getAdapter();
        for (int i = 0; i < channels.getChildCount(); i++) {
            View logo = channels.getChildAt(i);
            if (strip.getItem(channels.getChildAdapterPosition(logo) % strip.getChannelCount()).channelItem.getId().equals("2")) {
                logo.performClick();
                break;
            }
        }
        app.settle();
        assertNotNull(app.find("Sport One", null));
        app.tap(title(guideNow().getAsJsonArray("2"), 0));
        watch();

        Activity player = app.current();
        assertTrue(player instanceof LivePlayerActivity);
        assertEquals("Sport One", text(player.getWindow().getDecorView(), R.id.toolbar_title));
        assertEquals(STREAM + "?id=2", playerUrl(player));
    }

    @Test
    public void guideRowReboundFromAnEndedToTheAiringProgrammeIsEnabled() {
        long now = TimeUnit.MILLISECONDS.toSeconds(System.currentTimeMillis());
        EpgAdapter adapter = new EpgAdapter(null, TimeZone.getDefault());
        adapter.setItems(Arrays.asList(programme(now - 7200, now - 3600), programme(now - 3600, now + 3600)));
        RecyclerView.ViewHolder row = adapter.onCreateViewHolder(new FrameLayout(context), 0);
        adapter.onBindViewHolder(row, 0);
        adapter.onBindViewHolder(row, 1);
        assertTrue(row.itemView.findViewById(R.id.tv_epg_title).isEnabled());
        assertTrue(row.itemView.findViewById(R.id.tv_epg_time).isEnabled());
    }

    @Test
    public void settingsPanelMarksTheQualityInUseAndHidesWhatLiesUnderIt() throws Exception {
        signIn("79002220006");
        app.launch(LivePlayerActivity.createIntent(context, "1"));
        watch();
        touchScreen();

        app.tap("player_settings");

        assertTrue(app.screen(), ((RadioButton) app.find("rb_auto", RadioButton.class)).isChecked());
        assertEquals(0xFF, Color.alpha(((ColorDrawable) app.find("fl_player_setting_container", null).getBackground()).getColor()));
    }

    @Test
    public void touchBesideTheOpenSettingsPanelKeepsTheChannel() throws Exception {
        signIn("79002220007");
        app.launch(LivePlayerActivity.createIntent(context, "1"));
        watch();
        touchScreen();
        app.tap("player_settings");

        // A finger where the previous channel's button is, beside the open panel.
        View prev = app.current().findViewById(R.id.fl_prev_channel);
        int[] at = new int[2];
        prev.getLocationInWindow(at);
        long time = SystemClock.uptimeMillis();
        float x = at[0] + prev.getWidth() / 2f;
        float y = at[1] + prev.getHeight() / 2f;
        app.current().dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0));
        app.current().dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_UP, x, y, 0));
        watch();

        assertEquals("News 24", text(app.current().getWindow().getDecorView(), R.id.toolbar_title));
    }

    @Test
    public void favouriteChannelIsStoredOnTheServerAndInTheDatabase() throws Exception {
        UserInfo user = signIn("79002220003");
        app.launch(LivePlayerActivity.createIntent(context, "1"));
        watch();
        touchScreen();

        app.tap("action_fav");
        runStartedServices();

        JsonArray liked = get("http://bradbury.stub.example/like/api/v1/favorite/" + user.getUID() + "/live.json")
                .getAsJsonArray("result");
        assertEquals(1, liked.size());
        assertEquals("1", liked.get(0).getAsJsonObject().get("EntityId").getAsString());
        LikeInfo stored = LocalMediaDataSource.getInstance(context).getLikeInfo("1");
        assertNotNull(stored);
        assertEquals("live", stored.getType());
    }

    @Test
    public void channelOutsideTheUsersPackagesIsOfferedForSaleInsteadOfPlayed() throws Exception {
        signIn("79002220004");
        app.launch(LivePlayerActivity.createIntent(context, "4"));
        watch();

        Activity player = app.current();
        assertNull(playerUrl(player));
        assertTrue(player.getFragmentManager().findFragmentById(R.id.dialog_container_body) instanceof BuyFragment);
    }

    @Test
    public void channelOfASuspendedServiceOffersToPayForTheNextMonth() throws Exception {
        signIn("79002220005");
        app.launch(LivePlayerActivity.createIntent(context, "3"));
        watch();

        assertTrue(app.current().getFragmentManager().findFragmentById(R.id.dialog_container_body) instanceof SuspendIndentFragment);
        assertNotNull(app.screen(), app.find("Pay for the next month", null));
        assertEquals("Pay", ((TextView) app.find("btn_confirm", TextView.class)).getText().toString());
        assertNotNull(app.find(context.getString(R.string.suspend_indent_recharge), null));
    }

    /** Signs in the way the number from the network does, and skips the player's first-open hints. */
    private UserInfo signIn(String msisdn) throws Exception {
        AppDriver.server().api(BradburyApi.class).headerMsisdn = msisdn;
        UserInfo user = ComponentProvider.createAppComponent(context).registerDevice(new DeviceRegistrationModel()).getResult();
        AppPreferences.saveUserInfo(context, user);
        AppPreferences.markLivePlayerOpened(context);
        return user;
    }

    /** Lets two seconds pass, as a viewer waits for the channel to come up. */
    private void watch() throws Exception {
        for (int i = 0; i < 40; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(50);
        }
        app.settle();
    }

    /** A tap in the middle of the player shows or hides its controls. */
    private void touchScreen() throws Exception {
        View root = app.current().getWindow().getDecorView();
        long time = SystemClock.uptimeMillis();
        float x = root.getWidth() / 2f;
        float y = root.getHeight() / 4f;
        app.current().dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0));
        app.current().dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_UP, x, y, 0));
        app.settle();
    }

    /** Runs the intent services the program started, as Android would. */
    private void runStartedServices() throws Exception {
        Intent intent;
        while ((intent = shadowOf(context).getNextStartedService()) != null) {
            Class<?> service = Class.forName(intent.getComponent().getClassName());
            if (IntentService.class.isAssignableFrom(service)) {
                Robolectric.buildIntentService(service.asSubclass(IntentService.class), intent).create().handleIntent();
            }
        }
        app.settle();
    }

    /** The stand-in's programmes on air now and next, by channel id. */
    private static JsonObject guideNow() throws Exception {
        long now = TimeUnit.MILLISECONDS.toSeconds(System.currentTimeMillis());
        return get("http://bradbury.stub.example/epg/api/v2/epg/screen.json?liveId=1,2,3,4,5,6&from=" + now
                + "&past=1&future=1").getAsJsonObject("result");
    }

    private static JsonObject get(String url) throws Exception {
        try (Reader reader = new InputStreamReader(new URL(url).openStream(), StandardCharsets.UTF_8)) {
            return new JsonParser().parse(reader).getAsJsonObject();
        }
    }

    private static EpgItem programme(long startSeconds, long endSeconds) {
        EpgItem programme = new EpgItem();
        programme.setStartUtcSeconds(startSeconds);
        programme.setEndUtcSeconds(endSeconds);
        return programme;
    }

    private static String title(JsonArray programmes, int index) {
        return programmes.get(index).getAsJsonObject().get("Title").getAsString();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static String playerUrl(Activity player) throws Exception {
        return (String) field(field(field(player, "presenter"), "player"), "mCurrentUrl");
    }

    private static Object field(Object owner, String name) throws Exception {
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }
}
