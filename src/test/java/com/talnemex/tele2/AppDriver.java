package com.talnemex.tele2;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.IntentService;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.opengl.GLSurfaceView;
import android.os.Looper;
import android.os.Message;
import android.os.MessageQueue;
import android.os.SystemClock;
import android.support.design.widget.Snackbar;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.Checkable;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.android.internal.telephony.GsmAlphabet;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

import javax.microedition.khronos.opengles.GL10;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import rx.plugins.RxJavaHooks;

import stubserver.BradburyApi;
import stubserver.StubServer;

/** Plays the host: starts the program as Android does, shows its screen as text, delivers taps, typing and Back. */
public class AppDriver {

    /** How long the program is quiet before a line returns. */
    private static final long QUIET_MILLIS = 800;
    /** The looper's clock moves at most this far between two looks at the snackbars, well below the shortest one's time. */
    private static final long STEP_MILLIS = 100;

    /** Actions running now on the program's Rx worker threads (loading, parsing, storing). */
    private static final AtomicInteger working = new AtomicInteger();

    static {
        RxJavaHooks.setOnScheduleAction(action -> () -> {
            working.incrementAndGet();
            try {
                action.call();
            } finally {
                working.decrementAndGet();
            }
        });
    }

    private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    public final List<Intent> outside = new ArrayList<>();
    /** SMS the phone received, as "SENDER: BODY". */
    public final List<String> sms = new ArrayList<>();
    /** Toasts the program showed, by their text. */
    public final List<String> toasts = new ArrayList<>();
    private int toastsSeen;
    /** Snackbars the program showed, by their text. */
    public final List<String> snackbars = new ArrayList<>();
    private final Set<View> snackbarsSeen = Collections.newSetFromMap(new IdentityHashMap<View, Boolean>());
    /** Whether the SMS the server sends reach this phone. */
    public boolean receivesSms = true;
    /** Surface callbacks and GL renderers already told that their surface exists. */
    private final Set<Object> surfaces = Collections.newSetFromMap(new IdentityHashMap<Object, Boolean>());

    /** The server stand-in, one per JVM on 127.0.0.1:80 and :443 (tests run with {@link AppTestRunner}). */
    public static StubServer server() throws Exception {
        return StubServer.shared();
    }

    /** Launches the manifest's MAIN/LAUNCHER activity and lets the start-up run. */
    public AppDriver launch() throws Exception {
        server();
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        return launch(intent);
    }

    public AppDriver launch(Intent intent) throws Exception {
        server();
        start(intent);
        settle();
        return this;
    }

    public Activity current() {
        return stack.isEmpty() ? null : stack.get(stack.size() - 1).get();
    }

    @SuppressWarnings("unchecked")
    private void start(Intent intent) throws Exception {
        ComponentName component = intent.getComponent();
        if (component == null) {
            ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0);
            if (info == null || !info.activityInfo.packageName.equals(RuntimeEnvironment.getApplication().getPackageName())) {
                outside.add(intent);
                return;
            }
            component = new ComponentName(info.activityInfo.packageName, info.activityInfo.name);
        }
        if (!component.getPackageName().equals(RuntimeEnvironment.getApplication().getPackageName())) {
            outside.add(intent);
            return;
        }
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(component.getClassName());
        if (!stack.isEmpty()) {
            // a stopped activity's window is hidden, as the window system does
            stack.get(stack.size() - 1).pause().stop().get().getWindow().getDecorView().setVisibility(View.INVISIBLE);
        }
        stack.add(Robolectric.buildActivity(cls, intent).setup());
    }

    /**
     * Runs the main looper in step with real time until the program has been quiet for most of a second: no work due on
     * the main thread or running on the program's Rx threads, no reply from the server, no service, activity or surface
     * started. Work due within that time is waited for; work of a kind that ran before in this settle (a clock's ticks)
     * is not new.
     */
    public void settle() throws Exception {
        settle(15000);
    }

    public void settle(long maxMillis) throws Exception {
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        long clock = System.currentTimeMillis();
        long end = clock + maxMillis;
        long quietSince = clock;
        Set<String> kinds = new HashSet<>();
        while (System.currentTimeMillis() < end) {
            long round = System.currentTimeMillis();
            // The looper's clock follows the real one: the work due by now runs.
            Duration next = looper.getNextScheduledTaskTime();
            boolean busy = !next.isZero() && next.toMillis() <= SystemClock.uptimeMillis() + round - clock
                    && kinds.add(kind(nextMessage()));
            // The looper's clock follows the real one in steps, so that no snackbar shows and goes between two looks.
            long step = clock;
            do {
                looper.idleFor(Duration.ofMillis(Math.min(STEP_MILLIS, round - step)));
                collectSnackbars();
                step += STEP_MILLIS;
            } while (step < round);
            clock = round;
            for (View root : roots()) {
                computeScroll(root);
                busy |= createSurfaces(root);
            }
            busy |= runStartedServices();
            busy |= followActivities();
            busy |= server().lastServed >= round || working.get() > 0;
            if (!busy && System.currentTimeMillis() - quietSince >= QUIET_MILLIS && !receiveSms()) break;
            if (busy || System.currentTimeMillis() - quietSince >= QUIET_MILLIS) quietSince = System.currentTimeMillis();
            Thread.sleep(20);
        }
        collectToasts();
    }

    private static Message nextMessage() throws Exception {
        Field messages = MessageQueue.class.getDeclaredField("mMessages");
        messages.setAccessible(true);
        return (Message) messages.get(Looper.getMainLooper().getQueue());
    }

    /** The handler, runnable and code of a message. */
    private static String kind(Message message) {
        return message == null ? "" : message.getTarget() + " "
                + (message.getCallback() == null ? "" : message.getCallback().getClass().getName()) + " " + message.what;
    }

    /** Adds the snackbars on screen that were not seen before to {@link #snackbars}. */
    private void collectSnackbars() throws Exception {
        for (View root : roots()) collectSnackbars(root);
    }

    private void collectSnackbars(View view) {
        if (view instanceof Snackbar.SnackbarLayout) {
            if (snackbarsSeen.add(view)) snackbars.add(((TextView) view.findViewById(R.id.snackbar_text)).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collectSnackbars(((ViewGroup) view).getChildAt(i));
        }
    }

    /** Adds the toasts the program showed since the last look to {@link #toasts}. */
    private void collectToasts() throws Exception {
        List<Toast> shown = shadowOf(RuntimeEnvironment.getApplication()).getShownToasts();
        Field text = ShadowToast.class.getDeclaredField("text");
        text.setAccessible(true);
        for (; toastsSeen < shown.size(); toastsSeen++) toasts.add((String) text.get(shadowOf(shown.get(toastsSeen))));
    }

    /** Steps the scrolls in flight (a drawer's slide, a pager's page change) as drawing a frame would. */
    private static void computeScroll(View view) {
        if (view.getVisibility() != View.VISIBLE) return;
        view.computeScroll();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) computeScroll(((ViewGroup) view).getChildAt(i));
        }
    }

    /**
     * Tells new surfaces that they exist, as the window system would. A GL view's renderer is called as its GL thread
     * would be, with a stand-in for the device's GL that names its renderer.
     */
    private boolean createSurfaces(View view) throws Exception {
        if (view.getVisibility() != View.VISIBLE) return false;
        boolean created = false;
        if (view instanceof GLSurfaceView) {
            Field field = GLSurfaceView.class.getDeclaredField("mRenderer");
            field.setAccessible(true);
            GLSurfaceView.Renderer renderer = (GLSurfaceView.Renderer) field.get(view);
            if (renderer != null && surfaces.add(renderer)) {
                GL10 gl = (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class<?>[]{GL10.class},
                        (proxy, method, args) -> "glGetString".equals(method.getName()) ? "Host GL stand-in" : null);
                renderer.onSurfaceCreated(gl, null);
                created = true;
            }
        } else if (view instanceof SurfaceView) {
            SurfaceHolder holder = ((SurfaceView) view).getHolder();
            for (SurfaceHolder.Callback callback : shadowOf((SurfaceView) view).getFakeSurfaceHolder().getCallbacks()) {
                if (surfaces.add(callback)) {
                    callback.surfaceCreated(holder);
                    callback.surfaceChanged(holder, 0, Math.max(1, view.getWidth()), Math.max(1, view.getHeight()));
                    created = true;
                }
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) created |= createSurfaces(((ViewGroup) view).getChildAt(i));
        }
        return created;
    }

    /** Delivers the SMS the server sent, once the program is quiet, as the phone's system does: a broadcast of its PDU. */
    private boolean receiveSms() throws Exception {
        boolean received = false;
        String[] message;
        while (receivesSms && (message = server().api(BradburyApi.class).smsOutbox.poll()) != null) {
            Intent intent = new Intent("android.provider.Telephony.SMS_RECEIVED");
            intent.putExtra("pdus", new Object[]{pdu(message[0], message[1])});
            intent.putExtra("format", "3gpp");
            RuntimeEnvironment.getApplication().sendBroadcast(intent);
            sms.add(message[0] + ": " + message[1]);
            received = true;
        }
        return received;
    }

    /** A GSM SMS-DELIVER PDU (3GPP TS 23.040): no service centre, an alphanumeric sender, a UCS2 body. */
    private static byte[] pdu(String sender, String body) throws Exception {
        ByteArrayOutputStream pdu = new ByteArrayOutputStream();
        byte[] address = GsmAlphabet.stringToGsm7BitPacked(sender);
        pdu.write(0x00); // no service centre address
        pdu.write(0x04); // SMS-DELIVER, no more messages
        pdu.write((address[0] * 7 + 3) / 4); // sender's length in semi-octets
        pdu.write(0xD0); // alphanumeric, GSM 7-bit packed
        pdu.write(address, 1, address.length - 1);
        pdu.write(0x00); // protocol
        pdu.write(0x08); // UCS2 body
        // The time stamp: year to second and time zone, each as two swapped semi-octets.
        ZonedDateTime now = ZonedDateTime.now(ZoneOffset.UTC);
        for (int field : new int[]{now.getYear() % 100, now.getMonthValue(), now.getDayOfMonth(), now.getHour(),
                now.getMinute(), now.getSecond(), 0}) {
            pdu.write(field % 10 << 4 | field / 10);
        }
        byte[] text = body.getBytes(StandardCharsets.UTF_16BE);
        pdu.write(text.length);
        pdu.write(text, 0, text.length);
        return pdu.toByteArray();
    }

    /** Runs the intent services the program started, as Android would. */
    private boolean runStartedServices() throws Exception {
        boolean ran = false;
        Intent intent;
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            Class<?> service = Class.forName(intent.getComponent().getClassName());
            if (IntentService.class.isAssignableFrom(service)) {
                Robolectric.buildIntentService(service.asSubclass(IntentService.class), intent).create().handleIntent().destroy();
                ran = true;
            }
        }
        return ran;
    }

    private boolean followActivities() throws Exception {
        boolean changed = false;
        Intent next;
        while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            start(next);
            changed = true;
        }
        while (!stack.isEmpty() && current().isFinishing()) {
            ActivityController<? extends Activity> done = stack.remove(stack.size() - 1);
            Activity finished = done.get();
            done.pause().stop().destroy();
            changed = true;
            if (!stack.isEmpty()) {
                int resultCode = shadowOf(finished).getResultCode();
                Intent data = shadowOf(finished).getResultIntent();
                Intent request = finished.getIntent();
                try {
                    shadowOf(current()).receiveResult(request, resultCode, data);
                } catch (RuntimeException notForResult) {
                    // started without startActivityForResult
                }
                stack.get(stack.size() - 1).start().resume().get().getWindow().getDecorView().setVisibility(View.VISIBLE);
            }
        }
        return changed;
    }

    public void back() throws Exception {
        current().onBackPressed();
        settle();
    }

    public void tap(String what) throws Exception {
        View view = find(what, null);
        if (view != null) {
            View target = tappable(view);
            if (target != null && covered(target)) target = null;
            for (int i = roots().size() - 1; target == null && i >= 0; i--) {
                // Another view of that name or text that a tap reaches, e.g. a drawer item under a title of the same words.
                target = tappable(findTappable(roots().get(i), what));
            }
            if (target != null && !target.isEnabled()) {
                // A disabled view takes the touch and does nothing.
                throw new IllegalArgumentException("disabled, nothing done: " + what);
            } else if (target != null) {
                target.performClick();
            } else if (!covered(view) || onScrim(view)) {
                // A view that takes no clicks may still handle touches (a player's picture), and a drawer's scrim over a
                // view closes the drawer: a finger down and up at its middle.
                float[] middle = middle(view);
                touch(view.getRootView(), middle, middle, 100);
            } else {
                throw new IllegalArgumentException("nothing to tap at: " + what);
            }
        } else {
            MenuItem item = menuItem(what);
            if (item == null) throw new IllegalArgumentException("not on screen: " + what);
            current().onOptionsItemSelected(item);
        }
        settle();
    }

    /** Swipes up by one screen on that list or scroll view, as a finger would. */
    public void scroll(String id) throws Exception {
        View view = find(id, null);
        if (view == null) throw new IllegalArgumentException("not on screen: " + id);
        float x = view.getWidth() / 2f;
        touch(view, new float[]{x, view.getHeight() - 1}, new float[]{x, 0}, 1000);
        settle();
    }

    /** Touches that view at {@code fraction} of its width, moves there and lifts the finger, as on a slider. */
    public void slide(String id, float fraction) throws Exception {
        View view = find(id, null);
        if (view == null) throw new IllegalArgumentException("not on screen: " + id);
        float x = Math.min(view.getWidth() - 1, view.getWidth() * fraction);
        float y = view.getHeight() / 2f;
        touch(view, new float[]{x, y}, new float[]{x, y}, 100);
        settle();
    }

    /**
     * A finger down at one point of the view, moved in steps to the other and lifted after {@code holdMillis} (held still
     * long enough, a swipe does not fling).
     */
    private static void touch(View view, float[] from, float[] to, long holdMillis) {
        long down = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, from[0], from[1], 0));
        for (int step = 1; step <= 10; step++) {
            view.dispatchTouchEvent(MotionEvent.obtain(down, down + step * 10, MotionEvent.ACTION_MOVE,
                    from[0] + (to[0] - from[0]) * step / 10, from[1] + (to[1] - from[1]) * step / 10, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(down, down + 100 + holdMillis, MotionEvent.ACTION_MOVE, to[0], to[1], 0));
        view.dispatchTouchEvent(MotionEvent.obtain(down, down + 100 + holdMillis, MotionEvent.ACTION_UP, to[0], to[1], 0));
    }

    /** Whether a finger at the view's middle would reach another view first: one that takes taps over it, or a window above. */
    private static boolean covered(View view) throws Exception {
        List<View> roots = roots();
        if (roots.get(roots.size() - 1) != view.getRootView()) return true;
        // A view scrolled out of sight is judged where the list or scroll view holding it shows.
        while (!view.getGlobalVisibleRect(new Rect()) && view.getParent() instanceof View) view = (View) view.getParent();
        float[] middle = middle(view);
        View top = touched(view.getRootView(), (int) middle[0], (int) middle[1]);
        for (View v = top; v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
            if (v == view) return false;
        }
        for (View v = view; v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
            if (v == top && !(top instanceof DrawerLayout)) return false;
        }
        return top != null;
    }

    /** Whether a finger at the view's middle lands on the scrim beside an open drawer in the front window. */
    private static boolean onScrim(View view) throws Exception {
        float[] middle = middle(view);
        return roots().get(roots().size() - 1) == view.getRootView()
                && touched(view.getRootView(), (int) middle[0], (int) middle[1]) instanceof DrawerLayout;
    }

    /** The middle of the part of the view that shows (a list's row may be cut off at its edge), in its window. */
    private static float[] middle(View view) {
        Rect shown = new Rect();
        if (!view.getGlobalVisibleRect(shown)) {
            int[] at = new int[2];
            view.getLocationInWindow(at);
            shown.set(at[0], at[1], at[0] + view.getWidth(), at[1] + view.getHeight());
        }
        return new float[]{shown.exactCenterX(), shown.exactCenterY()};
    }

    /**
     * The topmost visible view at that point of the window that takes taps (a toolbar takes every touch, an open drawer's
     * layout those beside the drawer), or null.
     */
    private static View touched(View view, int x, int y) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        if (view.getVisibility() != View.VISIBLE || x < at[0] || y < at[1] || x >= at[0] + view.getWidth()
                || y >= at[1] + view.getHeight()) return null;
        for (int i = 1; view instanceof DrawerLayout && i < ((ViewGroup) view).getChildCount(); i++) {
            // An open drawer takes the touches on it, its scrim the others: the screen under it is covered.
            View drawer = ((ViewGroup) view).getChildAt(i);
            if (((DrawerLayout.LayoutParams) drawer.getLayoutParams()).gravity != Gravity.NO_GRAVITY
                    && ((DrawerLayout) view).isDrawerVisible(drawer)) {
                View found = touched(drawer, x, y);
                return found != null ? found : view;
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = ((ViewGroup) view).getChildCount() - 1; i >= 0; i--) {
                View found = touched(((ViewGroup) view).getChildAt(i), x, y);
                if (found != null) return found;
            }
        }
        return view.isClickable() || view instanceof Toolbar ? view : null;
    }

    /** The view itself or the parent that takes its taps, or null. */
    private static View tappable(View view) {
        while (view != null && !view.isClickable()) {
            view = view.getParent() instanceof View ? (View) view.getParent() : null;
        }
        return view;
    }

    private View findTappable(View view, String what) throws Exception {
        if (view.getVisibility() != View.VISIBLE) return null;
        CharSequence text = view instanceof TextView ? ((TextView) view).getText() : view.getContentDescription();
        if ((what.equals(idName(view)) || (text != null && text.toString().contains(what))) && tappable(view) != null
                && !covered(tappable(view))) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findTappable(((ViewGroup) view).getChildAt(i), what);
                if (found != null) return found;
            }
        }
        return null;
    }

    public void type(String id, String text) throws Exception {
        View view = find(id, EditText.class);
        if (view == null) throw new IllegalArgumentException("no text field: " + id);
        view.requestFocus();
        ((EditText) view).setText(text);
        settle();
    }

    private MenuItem menuItem(String title) throws Exception {
        List<Menu> menus = new ArrayList<>();
        List<View> bars = new ArrayList<>();
        if (shadowOf(current()).getOptionsMenu() != null) {
            menus.add(shadowOf(current()).getOptionsMenu());
            bars.add(current().getWindow().getDecorView());
        }
        for (View root : roots()) toolbarMenus(root, menus, bars);
        for (int m = 0; m < menus.size(); m++) {
            for (int i = 0; i < menus.get(m).size(); i++) {
                MenuItem item = menus.get(m).getItem(i);
                // The item's button, or else its bar, takes the tap unless another view (a dialog) lies over it.
                View shown = bars.get(m).findViewById(item.getItemId());
                if (item.isVisible() && item.getTitle() != null && item.getTitle().toString().equalsIgnoreCase(title)
                        && !covered(shown != null ? shown : bars.get(m))) {
                    return item;
                }
            }
        }
        return null;
    }

    private static void toolbarMenus(View view, List<Menu> menus, List<View> bars) {
        if (view instanceof Toolbar) {
            menus.add(((Toolbar) view).getMenu());
            bars.add(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) toolbarMenus(((ViewGroup) view).getChildAt(i), menus, bars);
        }
    }

    /** The visible view whose id name is {@code what}, or else whose text or description contains it, topmost window first. */
    public View find(String what, Class<?> type) throws Exception {
        List<View> roots = roots();
        for (int i = roots.size() - 1; i >= 0; i--) {
            View byId = find(roots.get(i), what, type, true);
            if (byId != null) return byId;
            View byText = find(roots.get(i), what, type, false);
            if (byText != null) return byText;
        }
        return null;
    }

    private View find(View view, String what, Class<?> type, boolean byId) {
        if (view.getVisibility() != View.VISIBLE) return null;
        boolean typeOk = type == null || type.isInstance(view);
        if (typeOk && byId && what.equals(idName(view))) return view;
        if (typeOk && !byId && view instanceof TextView && ((TextView) view).getText() != null
                && ((TextView) view).getText().toString().contains(what)) return view;
        if (typeOk && !byId && view.getContentDescription() != null
                && view.getContentDescription().toString().contains(what)) return view;
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = find(group.getChildAt(i), what, type, byId);
                if (found != null) return found;
            }
        }
        return null;
    }

    @SuppressWarnings("unchecked")
    private static List<View> roots() throws Exception {
        Field views = WindowManagerGlobal.class.getDeclaredField("mViews");
        views.setAccessible(true);
        List<View> result = new ArrayList<>();
        for (View view : (List<View>) views.get(WindowManagerGlobal.getInstance())) {
            if (view.getVisibility() == View.VISIBLE && view.isAttachedToWindow()) result.add(view);
        }
        return result;
    }

    /** The screen as text: the front activity's window and the dialogs above it. */
    public String screen() throws Exception {
        StringBuilder out = new StringBuilder("== " + (current() == null ? "(no activity)" : current().getClass().getSimpleName()) + "\n");
        for (View root : roots()) {
            dump(root, 0, out);
        }
        return out.toString();
    }

    private void dump(View view, int depth, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) return;
        String id = idName(view);
        CharSequence text = view instanceof TextView ? ((TextView) view).getText() : null;
        CharSequence hint = view instanceof TextView ? ((TextView) view).getHint() : null;
        if ((text == null || text.length() == 0) && view.getContentDescription() != null) text = view.getContentDescription();
        boolean worth = id != null || (text != null && text.length() > 0) || view.isClickable();
        if (worth) {
            for (int i = 0; i < depth; i++) out.append("  ");
            out.append(view.getClass().getSimpleName());
            if (id != null) out.append(" #").append(id);
            if (text != null && text.length() > 0) out.append(" \"").append(text).append('"');
            else if (hint != null && hint.length() > 0) out.append(" (").append(hint).append(')');
            if (view instanceof Checkable && ((Checkable) view).isChecked()) out.append(" [checked]");
            if (!view.isEnabled()) out.append(" [disabled]");
            out.append('\n');
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) dump(group.getChildAt(i), worth ? depth + 1 : depth, out);
        }
    }

    private static String idName(View view) {
        if (view.getId() == View.NO_ID) return null;
        try {
            Resources resources = view.getResources();
            return resources.getResourcePackageName(view.getId()).equals("android") ? null
                    : resources.getResourceEntryName(view.getId());
        } catch (Resources.NotFoundException e) {
            return null;
        }
    }

    public void shot(String file) throws Exception {
        List<View> roots = roots();
        View root = roots.get(0);
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        for (View view : roots) view.draw(canvas);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
