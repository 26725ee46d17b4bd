package ru.valvonex.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Color;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import com.talnemex.tele2.AppDriver;
import com.talnemex.tele2.AppTestRunner;

import ru.valvonex.framework.media.PlayerError;
import stubserver.VideoApi;

/** VOD playback through the SDK's own entry points, as VideoPlayerPresenter uses them, against the server stand-in. */
@RunWith(AppTestRunner.class)
public class IviPlayerTest {

    /** Made-up key material for this test only; no service knows it. */
    private static final int APP_VERSION = 501;
    private static final String KEY = "0123456789abcdeffedcba9876543210";
    private static final String KEY_ONE = "1f2e3d4c5b6a7980";
    private static final String KEY_TWO = "3e5c7a98b6d4f201";

    private final List<String> events = new CopyOnWriteArrayList<>();
    private final List<IviPlayerError> errors = new CopyOnWriteArrayList<>();
    private final Set<SurfaceView> createdSurfaces = new HashSet<>();
    private VideoApi api;
    private String session;
    private FrameLayout frame;
    private IviPlayer player;

    @Before
    public void setUp() throws Exception {
        api = AppDriver.server().api(VideoApi.class);
        // a signed-in user's session, as the app passes it
        session = "sdk-test-" + System.nanoTime();
        api.sessions.sessions.put(session, 1);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        frame = new FrameLayout(activity);
        activity.setContentView(frame);
        player = IviPlayerFactory2.getPlayer(activity, frame, Color.BLACK, new Recorder(), new IviPlayerErrorListener() {
            @Override
            public void onError(IviPlayerError error) {
            }

            @Override
            public void onPlayerError(PlayerError error) {
                events.add("playerError " + error);
            }
        });
        player.onActivityStart();
        player.onActivityResume();
    }

    @After
    public void tearDown() {
        player.stop();
    }

    @Test
    public void freeFilmStartsTicksAndStops() throws Exception {
        final int calls = rpcCalls("da.content.get");
        player.start(APP_VERSION, KEY, KEY_ONE, KEY_TWO, session, 1001);

        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return count("tick") >= 2;
            }
        });
        assertEquals(events.toString(), "start", events.get(0));
        assertEquals(IviPlayer.State.PLAYING, player.getState());
        assertEquals(calls + 1, rpcCalls("da.content.get"));

        player.stop();
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return events.contains("stop false");
            }
        });
        assertEquals(IviPlayer.State.STOPPED, player.getState());
        assertTrue(errors.toString(), errors.isEmpty());
    }

    @Test
    public void unboughtFilmEndsInPurchaseNeeded() throws Exception {
        final int calls = rpcCalls("da.content.get");
        player.start(APP_VERSION, KEY, KEY_ONE, KEY_TWO, session, 1003);

        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !errors.isEmpty();
            }
        });
        assertEquals(events.toString(), IviPlayerError.PURCHASE_NEEDED, errors.get(0));
        assertFalse(events.toString(), events.contains("start"));
        assertEquals(IviPlayer.State.STOPPED, player.getState());
        assertEquals(calls, rpcCalls("da.content.get"));
    }

    @Test
    public void srtLineShowsAtItsTime() throws Exception {
        player.start(APP_VERSION, KEY, KEY_ONE, KEY_TWO, session, 1001);
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return events.contains("start");
            }
        });
        IviPlayerTimedText[] timedTexts = player.getTimedTexts();
        assertNotNull(timedTexts);
        player.setCurrentTimedText(timedTexts[0]);
        player.pause();
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return events.contains("pause");
            }
        });

        // stubs/media/subtitles.srt: "Hello." from 0 to 500 ms.
        player.seekTo(250);
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return firstIndex("text ") >= 0;
            }
        });
        assertEquals("text Hello. at 250", events.get(firstIndex("text ")));

        // The last entry, "Goodbye." from 500 to 1000 ms, has no blank line after it.
        player.seekTo(750);
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return events.contains("text Goodbye. at 750");
            }
        });
    }

    /** Runs the main looper and tells new surfaces they exist, as the window system would, until the condition holds. */
    private void await(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.call()) {
            assertTrue("timed out; events " + events + ", errors " + errors, System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            for (SurfaceView view : surfaces(frame, new ArrayList<SurfaceView>())) {
                if (createdSurfaces.add(view)) {
                    SurfaceHolder holder = view.getHolder();
                    for (SurfaceHolder.Callback callback : shadowOf(view).getFakeSurfaceHolder().getCallbacks()) {
                        callback.surfaceCreated(holder);
                        callback.surfaceChanged(holder, 0, 1280, 720);
                    }
                }
            }
            Thread.sleep(50);
        }
    }

    private static List<SurfaceView> surfaces(View view, List<SurfaceView> found) {
        if (view instanceof SurfaceView) found.add((SurfaceView) view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) surfaces(((ViewGroup) view).getChildAt(i), found);
        }
        return found;
    }

    private int count(String event) {
        int n = 0;
        for (String e : events) if (e.equals(event)) n++;
        return n;
    }

    private int firstIndex(String prefix) {
        for (int i = 0; i < events.size(); i++) if (events.get(i).startsWith(prefix)) return i;
        return -1;
    }

    private int rpcCalls(String method) {
        int n = 0;
        for (Map<String, String> call : api.rpcCalls) if (method.equals(call.get("method"))) n++;
        return n;
    }

    /** Writes down what the player tells its listener; subtitle lines as "text TEXT at POSITION". */
    private class Recorder implements IviPlayerListener {
        @Override public void onStart(IviPlayer p) { events.add("start"); }
        @Override public void onSplashShowed(IviPlayer p) { }
        @Override public void onSplashHid(IviPlayer p) { }
        @Override public void onStartBuffering(IviPlayer p) { }
        @Override public void onEndBuffering(IviPlayer p) { }
        @Override public void onBuffering(IviPlayer p, int percent) { }
        @Override public void onPause(IviPlayer p) { events.add("pause"); }
        @Override public void onResume(IviPlayer p) { }
        @Override public void onSeek(IviPlayer p, int position) { }
        @Override public void onStop(IviPlayer p, boolean isComplete) { events.add("stop " + isComplete); }
        @Override public void onTick(IviPlayer p, int position) { events.add("tick"); }
        @Override public void onTimedText(IviPlayer p, int position, CharSequence text) {
            if (text != null) events.add("text " + text + " at " + position);
        }
        @Override public void onError(IviPlayer p, IviPlayerError error) {
            errors.add(error);
            events.add("error " + error.Message);
        }
    }
}
