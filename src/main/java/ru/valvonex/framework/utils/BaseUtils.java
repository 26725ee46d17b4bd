/*
 * Collects static helpers for an Android app: plural-aware text from string resources, day
 * counting, orientation and screen checks, keyboard control, intent launching, content sharing,
 * hashing, id generation and packing class lists into Bundles. Helpers that take no Context reach
 * the application context through Presenter.getInst(), so that object must be set up before they
 * run. The persistent uid is kept in PreferencesManager under "pref_uid" and is generated whenever
 * the stored value is empty. DeviceParameters is a lazily built enum singleton holding a sorted
 * map of device, user, network and time details. writeCrashlyticsDeviceParameters refreshes that
 * map and copies it to Crashlytics, and every change to the map happens under one shared lock.
 */
package ru.valvonex.framework.utils;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.support.annotation.BoolRes;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Pair;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import com.crashlytics.android.Crashlytics;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.TreeMap;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import junit.framework.Assert;

import org.apache.commons.lang3.text.translate.AggregateTranslator;
import org.apache.commons.lang3.text.translate.CharSequenceTranslator;
import org.apache.commons.lang3.text.translate.EntityArrays;
import org.apache.commons.lang3.text.translate.LookupTranslator;
import org.apache.commons.lang3.text.translate.OctalUnescaper;
import org.apache.commons.lang3.text.translate.UnicodeUnescaper;

import ru.valvonex.framework.R;
import ru.valvonex.framework.model.PreferencesManager;
import ru.valvonex.framework.model.Presenter;
import ru.valvonex.framework.model.UserController;
import ru.valvonex.framework.model.cpa.CpaManager;
import ru.valvonex.framework.model.cpa.CpaProvider;
import ru.valvonex.framework.model.value.BaseContentInfo;
import ru.valvonex.framework.model.value.ShortContentInfo;
import ru.valvonex.framework.model.value.User;
import ru.valvonex.framework.model.value.VersionInfo;
import ru.valvonex.framework.model.value.Video;

public class BaseUtils {

    private static final String GOOGLE_PLAY_SERVICES_PACKAGE_NAME = "com.google.android.gms";

    public static final CharSequenceTranslator UNESCAPE_JAVA = new AggregateTranslator(
            new OctalUnescaper(),
            new UnicodeUnescaper(),
            new LookupTranslator(EntityArrays.JAVA_CTRL_CHARS_UNESCAPE()),
            new LookupTranslator(new String[][] { { "\\\\", "\\" }, { "\\\"", "\"" }, { "\\'", "'" }, { "\\", "" } }));

    /**
     * Exactly 32 zeros, the length of an MD5 hex digest. getMd5Hash takes a prefix of this to
     * restore the leading zeros that BigInteger.toString drops.
     */
    private static final String ZEROS = "00000000000000000000000000000000";
    /**
     * Written into DeviceParameters in place of an empty Play services version, signal reading or
     * Wi-Fi report.
     */
    private static final String INFO_UNAVAILABLE = "unavailable";
    private static final String TIMEZONE_ID_UTC = "UTC";

    /**
     * Pattern for the "Date: " and "GMT date: " entries that updateUserParams writes.
     */
    private static final String DATE_PATTERN_LOG = "yyyy/MM/dd HH:mm";
    private static final String DATE_PATTERN_TIMEZONE = "ZZZZZ";

    /**
     * File-name timestamp for takeScreenshot. It uses underscores only, so the name holds no
     * characters that are awkward in paths.
     */
    private static final String DATE_PATTERN_SCREENSHOT = "yyyy_MM_dd_HH_mm_ss";

    /**
     * Returns a fresh instance on every call. SimpleDateFormat is not thread-safe, and
     * updateUserParams changes the time zone of the instance it receives, so sharing one instance
     * would leak that zone to other callers.
     */
    private static DateFormat getLogDateFormat() {
        return new SimpleDateFormat(DATE_PATTERN_LOG);
    }

    private static DateFormat getScreenshotDateFormat() {
        return new SimpleDateFormat(DATE_PATTERN_SCREENSHOT);
    }

    /**
     * Nothing happens unless contentInfo is non-null, has a positive id, and is either a video or
     * has a non-empty hru. The kind passed to CpaManager is MOVIE for videos and COMPILATION
     * otherwise. The share intent is started only inside the callback, after makeShareUrl delivers
     * a URL.
     */
    public static void shareContent(@NonNull final Activity activity, int id, @NonNull VersionInfo versionInfo, final ShortContentInfo contentInfo) {
        if (contentInfo != null && contentInfo.id > 0 && (contentInfo.isVideo || !TextUtils.isEmpty(contentInfo.hru))) {
            CpaManager.getInstance().makeShareUrl(activity,
                    id,
                    versionInfo,
                    contentInfo.isVideo ? CpaProvider.ContentKind.MOVIE : CpaProvider.ContentKind.COMPILATION,
                    contentInfo.id,
                    contentInfo.hru,
                    contentInfo.title,
                    contentInfo.description,
                    contentInfo.poster,
                    "other",
                    "social",
                    "share_button_android",
                    new CpaProvider.OnShareUrlListener() {

                        @Override
                        public void onShareUrl(String url) {
                            // The URL arrives asynchronously, so the activity may have begun
                            // finishing in the meantime. Starting an activity from it then is
                            // skipped.
                            if (!activity.isFinishing()) {
                                Intent intent = ShareUtils.makeShareIntent(activity,
                                        contentInfo,
                                        url);
                                activity.startActivity(intent);
                            }
                        }
                    },
                    1000L);
        }
    }

    public static void openPackage(Context context, String packageName) {
        Assert.assertNotNull(context);
        Assert.assertFalse(TextUtils.isEmpty(packageName));
        Intent intent;
        try {
            PackageManager pm = context.getPackageManager();
            intent = pm.getLaunchIntentForPackage(packageName);
            if (intent != null) {
                context.startActivity(intent);
                return;
            }
        } catch (Exception ex) {
            // Clearing intent here sends control to the market fallback below, including when
            // startActivity itself threw after a launch intent was found.
            intent = null;
        }
        if (intent == null) {
            intent = new Intent(Intent.ACTION_VIEW)
                    .setData(Uri.parse("market://details?id=" + packageName));
        }
        context.startActivity(intent);
    }

    /**
     * Returns true as soon as any category satisfies the single-value isEro. A null or empty array
     * gives false.
     */
    public static boolean isEro(int... categories) {
        boolean result = false;
        if (categories != null) {
            for (int category : categories) {
                if (isEro(category)) {
                    result = true;
                    break;
                }
            }
        }
        return result;
    }

    public static boolean isEro(int category) {
        return category == 162 || category == 169;
    }

    /**
     * Chooses among three plural forms by the last two digits and formats the number into the
     * chosen string. For example, 21 has n1=1 and n2=21 and gets "one"; 23 gets "two"; 12 and 111
     * have n2 in 11..19 and get "five"; 10 and 25 fall to the final "five" branch. Negative
     * numbers give negative remainders, so they always use "five".
     */
    public static String getPhraseWithNumber(Resources resources, int number, int one, int two, int five) {
        Assert.assertNotNull("resources == null : 4028818A5516BD21015516C9DE48000C", resources);
        int n1 = number % 10;
        int n2 = number % 100;
        String dec;

        // The teens check must come before the last-digit checks. Otherwise 11..14 would be
        // treated like 1..4.
        if (n2 > 10 && n2 < 20) {
            dec = resources.getString(five, String.valueOf(number));
        } else if (n1 > 1 && n1 < 5) {
            dec = resources.getString(two, String.valueOf(number));
        } else if (n1 == 1) {
            dec = resources.getString(one, String.valueOf(number));
        } else {
            dec = resources.getString(five, String.valueOf(number));
        }

        return dec;
    }

    /**
     * Returns an empty string for zero or negative minutes instead of formatting "0".
     */
    public static String getMinutesText(Resources resources, int minutes) {
        Assert.assertNotNull("resources == null : 4028818A5516BD21015516C8AC8F000A", resources);

        String min = "";
        if (minutes > 0) {
            min = getPhraseWithNumber(resources, minutes, R.string.minutes_one, R.string.minutes_two, R.string.minutes_many);
        }
        return min;
    }

    /**
     * Uses only two forms. When the last digit is 1 and the last two digits are not 11 it picks
     * minutes_two, so 1 and 21 get minutes_two; every other value, including 11, 5 and 2, gets
     * minutes_many.
     */
    public static String getDeclinatedMinutesText(Resources resources, int minuts) {
        Assert.assertNotNull("resources == null : 4028818A5516BD21015516C81C130009", resources);
        return resources.getString(minuts % 10 == 1 && !((minuts % 100) == 11) ? R.string.minutes_two : R.string.minutes_many, String.valueOf(minuts));
    }

    /**
     * Counts whole 24-hour spans from period1 to period2. Integer division truncates toward zero,
     * so 36 hours gives 1, a 23-hour day across a clock change gives 0, and a period2 earlier than
     * period1 gives a negative result.
     */
    public static int getDays(Calendar period1, Calendar period2) {
        long mtillis = period2.getTimeInMillis() - period1.getTimeInMillis();
        return (int) (mtillis / (24 * 60 * 60 * 1000));
    }

    public static String unescapeJava(final String s) {
        return UNESCAPE_JAVA.translate(s);
    }

    /**
     * Moves the calendar to midnight of its current day in its own time zone, leaving the date
     * unchanged. Calendars prepared this way give getDays whole-day differences.
     */
    public static void prepareCalendar(Calendar cal) {
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
    }

    /**
     * Checks only the configuration's current orientation field. The other overloads resolve
     * Resources, Context or the application context down to this one.
     */
    public static boolean isLand(Configuration configuration) {
        Assert.assertNotNull(configuration);
        return (configuration.orientation == Configuration.ORIENTATION_LANDSCAPE);
    }

    public static boolean isLand(Resources resources) {
        Assert.assertNotNull("resources == null : 4028818A5516BD21015516D3E4D00016", resources);
        return isLand(resources.getConfiguration());
    }

    public static boolean isLand(Context context) {
        Assert.assertNotNull("context == null : 4028818A5516BD21015524B98CA90019", context);
        return isLand(context.getResources());
    }

    public static boolean isLand() {
        return isLand(Presenter.getInst().getApplicationContext());
    }

    /**
     * Holds the first answer computed by isTablet. Once it is set, every isTablet overload returns
     * it, whatever configuration is passed in later.
     */
    private static volatile Boolean sIsTablet = null;

    public static boolean isTablet(Configuration configuration) {
        Assert.assertNotNull(configuration);
        if (sIsTablet == null) {
            // The size class values increase from small to xlarge, so ">= LARGE" counts both large
            // and xlarge screens as tablets.
            sIsTablet = (configuration.screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
        }
        return sIsTablet;
    }

    public static boolean isTablet(Resources resources) {
        Assert.assertNotNull("resources == null : 4028818A5516BD21015516D487290017", resources);
        return isTablet(resources.getConfiguration());
    }

    public static boolean isTablet(Context context) {
        Assert.assertNotNull("context == null : 4028818A5516BD21015525B5D36E001A", context);
        return isTablet(context.getResources());
    }

    public static boolean isTablet() {
        return isTablet(Presenter.getInst().getApplicationContext());
    }

    public static boolean getBoolean(@BoolRes int id) {
        return Presenter.getInst().getApplicationContext().getResources().getBoolean(id);
    }

    /**
     * Returns blocked orientation dependent form device type.
     */
    @TargetApi(9)
    public static int getBlockedOrientation() {
        // Tablets are locked to landscape and phones to portrait. On API 9 and later the tablet
        // value is SENSOR_LANDSCAPE, which follows the sensor between the two landscape directions
        // instead of fixing one.
        int ret;
        if (BaseUtils.isTablet()) {
            if (Build.VERSION.SDK_INT >= 9) {
                ret = ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE;
            } else {
                ret = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
            }
        } else {
            ret = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
        }
        return ret;
    }

    /**
     * Returns the bitmap's pixel memory in bytes. Before API 12 it computes row stride times
     * height; for example, a 100x50 ARGB_8888 bitmap has 400 bytes per row and gives 400*50 =
     * 20000.
     */
    @TargetApi(12)
    public static int sizeOf(Bitmap data) {
        int ret;
        if (Build.VERSION.SDK_INT < 12) {
            ret = data.getRowBytes() * data.getHeight();
        } else {
            ret = data.getByteCount();
        }
        return ret;
    }

    // detect physical screen size
    @TargetApi(13)
    public static Point getDisplaySize() {
        // Tries four sources in order: reflected getRawWidth/getRawHeight, then getRealSize on API
        // 17+, then getSize on API 13+, then the deprecated getWidth/getHeight. The result is x =
        // width and y = height. The value returned by getRawHeight ends up in rawScreenHeight,
        // whatever the Method variable names say.
        Context context = Presenter.getInst().getApplicationContext();
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        int rawScreenHeight = -1;
        int rawScreenWidth = -1;
        Point point = new Point();

        try {
            Method mGetRawW = Display.class.getMethod("getRawHeight");
            Method mGetRawH = Display.class.getMethod("getRawWidth");
            rawScreenHeight = (Integer) mGetRawW.invoke(display);
            rawScreenWidth = (Integer) mGetRawH.invoke(display);
        } catch (Exception ignored) {
            //this may not be 'valid' devices, so this isn't a big problem
        }

        // The raw values are used only if both came back positive. They stay at -1 whenever
        // reflection fails.
        if (rawScreenWidth > 0 && rawScreenHeight > 0) {
            point.x = rawScreenWidth;
            point.y = rawScreenHeight;
        } else if (Build.VERSION.SDK_INT >= 17) {
            display.getRealSize(point);
        } else if (Build.VERSION.SDK_INT >= 13) {
            display.getSize(point);
        } else {
            //This are now deprecated methods
            //noinspection deprecation
            point.x = display.getWidth();
            //noinspection deprecation
            point.y = display.getHeight();
        }

        return point;
    }

    /**
     * cookieIdentifier is placed into the regex as is, and the non-greedy ".*?;" stops at the
     * first semicolon. For "a=1; sid=xyz; b=2" and "sid", the result is "sid=xyz;", including the
     * name and the semicolon. A cookie that is last in the string and has no trailing ';' does not
     * match, and the method returns null.
     */
    public static String parseCookies(String cookies, String cookieIdentifier) {
        if (cookies != null) {
            Pattern patternForSession = Pattern.compile(cookieIdentifier + "=.*?;");
            Matcher matcherForSession = patternForSession.matcher(cookies);
            if (matcherForSession.find()) {
                return matcherForSession.group(0);
            }
        }

        return null;
    }

    public static String getDeviceModel() {
        return Build.MANUFACTURER + " " + Build.MODEL;
    }

    /**
     * Static synchronized, so it shares the BaseUtils class monitor with
     * checkFirstStartAndCreateUidIfNeeded. getUid itself takes no lock.
     */
    @Deprecated
    public synchronized static String getOrCreateUid() {
        return BaseUtils.getUid();
    }

    /**
     * Copies only id, title, description, isVideo, duration and paid types, and sets needReload to
     * true. Fields such as hru and poster keep whatever default BaseContentInfo gives them.
     */
    public static BaseContentInfo getContentInfoFromVideo(Video video) {
        BaseContentInfo contentInfo = new BaseContentInfo();
        contentInfo.id = video.id;
        contentInfo.title = video.title;
        contentInfo.description = video.description;
        contentInfo.isVideo = video.isVideo;
        contentInfo.duration_minutes = video.duration_minutes;
        contentInfo.content_paid_types = video.content_paid_types;
        contentInfo.needReload = true;
        return contentInfo;
    }

    /**
     * Draws the activity's root view through its drawing cache and writes a JPEG at quality 90
     * into the public Pictures directory. mkdir creates a single directory level only. Two calls
     * within the same second produce the same name, so the second file replaces the first.
     */
    public static String takeScreenshot(Activity activity) {
        String result = null;
        File outDirectory = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        if (!outDirectory.exists()) {
            //noinspection ResultOfMethodCallIgnored
            outDirectory.mkdir();
        }

        final Date now = new Date();
        // The name uses a 24-hour clock (HH). Returns the path on success, or
        // null if the file could not be written.
        result = outDirectory.getAbsolutePath() + File.separatorChar + "app_" + getScreenshotDateFormat().format(now) + ".jpg";
        View view = activity.findViewById(android.R.id.content);
        view = view.getRootView();
        view.setDrawingCacheEnabled(true);

        // The cached bitmap is copied before the cache is turned off, because turning it off
        // releases the bitmap that getDrawingCache returned.
        Bitmap out = Bitmap.createBitmap(view.getDrawingCache());
        view.setDrawingCacheEnabled(false);

        File file = new File(result);

        try {
            OutputStream os = new FileOutputStream(file);
            try {
                out.compress(Bitmap.CompressFormat.JPEG, 90, os);

                os.flush();
            } finally {
                // Closing in finally releases the stream even when compress or flush throws.
                // Either exception is then caught below and turns the result into null.
                os.close();
            }
        } catch (FileNotFoundException e) {
            L.e(e);
            result = null;
        } catch (IOException e) {
            L.e(e);
            result = null;
        }

        return result;
    }

    /**
     * View.setBackground exists from API 16 on, which is what "> 15" tests. Older releases fall
     * back to setBackgroundDrawable, which has the same effect.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public static void setBackground(View view, Drawable drawable) {
        if (Build.VERSION.SDK_INT > 15) {
            view.setBackground(drawable);
        } else {
            view.setBackgroundDrawable(drawable);
        }
    }

    /**
     * When no uid is stored, the 32 hex digits of a random UUID are split into two 16-digit
     * halves. Each half is parsed as an unsigned number, narrowed with longValue() and made
     * non-negative with Math.abs, and the two results are joined as "<a>.<b>". The value is saved
     * under "pref_uid", so later calls return the same string.
     */
    public static String getUid() {
        String uid = PreferencesManager.getInst().get("pref_uid", "");
        if (TextUtils.isEmpty(uid)) {
            String uuid = UUID.randomUUID().toString().replace("-", "");
            String uuid1 = uuid.substring(0, uuid.length() / 2);
            String uuid2 = uuid.substring(uuid.length() / 2, uuid.length());
            uid = Math.abs(new BigInteger(uuid1, 16).longValue()) + "." + Math.abs(new BigInteger(uuid2, 16).longValue());
            PreferencesManager.getInst().put("pref_uid", uid);
        }
        return uid;
    }

    /**
     * Returns null when the application context is not available yet. A NameNotFoundException from
     * the package manager goes to the caller.
     */
    public static PackageInfo getPackageInfo() throws PackageManager.NameNotFoundException {
        final Context applicationContext = Presenter.getInst().getApplicationContext();
        if (applicationContext == null) {
            return null;
        }
        return applicationContext.getPackageManager().getPackageInfo(applicationContext.getPackageName(), 0);
    }

    public static boolean isGooglePlayServicesAvailable(Context context) {
        boolean result = false;
        try {
            // Check that Google Play services is available
            int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(context);
            // SERVICE_VERSION_UPDATE_REQUIRED also counts as available, so an installed but
            // outdated Play services package still reports true. Any exception from the check is
            // logged and gives false.
            result = (resultCode == ConnectionResult.SUCCESS) || (resultCode == ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED);
        } catch (Exception ex) {
            L.e(ex);
        }
        return result;
    }

    /**
     * Returns null when Play services is not reported as available or its package cannot be found.
     * String.valueOf turns a null versionName into the text "null".
     */
    public static String getGooglePlayServicesVersion(Context context) {
        String version = null;
        if (isGooglePlayServicesAvailable(context)) {
            // Google Play services is available
            PackageInfo info;
            try {
                info = context.getPackageManager().getPackageInfo(GOOGLE_PLAY_SERVICES_PACKAGE_NAME, 0);
            } catch (PackageManager.NameNotFoundException e) {
                info = null;
            }
            if (info != null) {
                version = String.valueOf(info.versionName);
            }
        }
        return version;
    }

    /**
     * Formats the device's current default zone offset using the "ZZZZZ" pattern. A new formatter
     * is built on every call.
     */
    public static String getTimezone() {
        return new SimpleDateFormat(DATE_PATTERN_TIMEZONE).format(new Date());
    }

    /**
     * Guards every change to the DeviceParameters map and the snapshot taken in getParameters.
     */
    private static final Object sDeviceParametersLock = new Object();
    /**
     * Raised on entry to each mutating block and lowered in its finally. Because both steps happen
     * while sDeviceParametersLock is held, another thread can never see it above zero. It is only
     * above zero when the same thread re-enters from inside such a block.
     */
    private static volatile int sDeviceParametersChangeCount = 0;

    /**
     * Enum singleton. The constructor runs on first access to INSTANCE, so Presenter must already
     * hold an application context by then. The map is a TreeMap, so entries are kept in key order,
     * and writing a key again replaces its value.
     */
    public enum DeviceParameters {
        INSTANCE(Presenter.getInst().getApplicationContext());

        private final Map<String, String> mParametersMap = new TreeMap<String, String>();

        /**
         * Fills the values that do not change during a run: app version, build fields, screen
         * class and metrics, locale, root test results and Play services version. It also writes
         * the first user entries. A missing package name leaves the version as "(unknown)".
         */
        DeviceParameters(final Context context) {
            String version = "(unknown)";
            try {
                version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            } catch (PackageManager.NameNotFoundException ignored) {}

            synchronized (sDeviceParametersLock) {
                ++sDeviceParametersChangeCount;
                try {
                    mParametersMap.put("Application version: ", version);
                    mParametersMap.put("Board: ", Build.BOARD);
                    mParametersMap.put("Brand: ", Build.BRAND);
                    mParametersMap.put("CPU ABI: ", Build.CPU_ABI);
                    mParametersMap.put("Device: ", Build.DEVICE);
                    mParametersMap.put("Display: ", Build.DISPLAY);

                    mParametersMap.put("Manufacturer: ", Build.MANUFACTURER);
                    mParametersMap.put("Model: ", Build.MODEL);

                    mParametersMap.put("Version (SDK_INT): ", String.valueOf(android.os.Build.VERSION.SDK_INT));
                    mParametersMap.put("Version Release: ", Build.VERSION.RELEASE);

                    putUserParams();

                    // Records the raw size-class number with the LARGE constant next to it. This
                    // lets a reader compare the value against the threshold isTablet uses.
                    mParametersMap.put("Screen size: ", String.valueOf(context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) + "(large=" + Configuration.SCREENLAYOUT_SIZE_LARGE + ")");

                    DisplayMetrics metrics = new DisplayMetrics();
                    ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).
                            getDefaultDisplay().
                            getMetrics(metrics);
                    mParametersMap.put("Screen density: ", String.valueOf(metrics.densityDpi));
                    mParametersMap.put("Screen width: ", String.valueOf(metrics.widthPixels));
                    mParametersMap.put("Screen height: ", String.valueOf(metrics.heightPixels));

                    // The primary account address is written only when one is found. The same
                    // value is also set as the Crashlytics user email, and any exception from that
                    // call is ignored.
                    String gmail = AccountHelper.getPrimaryGmailAddress(context);
                    if (gmail != null) {
                        mParametersMap.put("Gmail address: ", gmail);
                        try {
                            Crashlytics.setUserEmail(gmail);
                        } catch (Exception ignored) {
                        }
                    }

                    Locale locale = Locale.getDefault();
                    if (locale != null) {
                        mParametersMap.put("Locale: ", locale.toString());
                    }

                    final boolean isRooted = RootTools.INSTANCE.isRooted();
                    mParametersMap.put("Root: ", String.valueOf(isRooted));
                    if (isRooted) {
                        final StringBuilder rootDetailsBuilder = new StringBuilder();
                        // Lists only the root tests that passed, each as "NAME:[details];". Failed
                        // tests are left out.
                        for (Map.Entry<RootTools.RootTest, Pair<Boolean, String[]>> entry : RootTools.INSTANCE.getRootTestResults().entrySet()) {
                            if (entry.getValue().first) {
                                rootDetailsBuilder.append(entry.getKey().name()).append(":").append(Arrays.toString(entry.getValue().second)).append(";");
                            }
                        }
                        mParametersMap.put("Root details: ", rootDetailsBuilder.toString());
                    }

                    String gmsVersion = getGooglePlayServicesVersion(context);
                    mParametersMap.put("Google Play Services version: ", TextUtils.isEmpty(gmsVersion) ? INFO_UNAVAILABLE : gmsVersion);
                } finally {
                    --sDeviceParametersChangeCount;
                }
            }
        }

        /**
         * This setter and the two after it replace a single entry under the shared lock. Passing
         * null stores null as that key's value.
         */
        public void setLastContentId(final String contentId) {
            synchronized (sDeviceParametersLock) {
                ++sDeviceParametersChangeCount;
                try {
                    mParametersMap.put("ContentId: ", contentId);
                } finally {
                    --sDeviceParametersChangeCount;
                }
            }
        }

        public void setLastContentFormat(final String contentFormat) {
            synchronized (sDeviceParametersLock) {
                ++sDeviceParametersChangeCount;
                try {
                    mParametersMap.put("ContentFormat: ", contentFormat);
                } finally {
                    --sDeviceParametersChangeCount;
                }
            }
        }

        public void setWatchId(final String watchId) {
            synchronized (sDeviceParametersLock) {
                ++sDeviceParametersChangeCount;
                try {
                    mParametersMap.put("WatchId: ", watchId);
                } finally {
                    --sDeviceParametersChangeCount;
                }
            }
        }


        /**
         * Refreshes the values that can change between reports: operator and network descriptions,
         * user ids, the TV-UI flag, Wi-Fi and signal info, local and UTC dates, and the time zone.
         * writeCrashlyticsDeviceParameters calls it just before taking the snapshot.
         */
        public void updateUserParams(Context context) {
            synchronized (sDeviceParametersLock) {
                ++sDeviceParametersChangeCount;
                try {
                    mParametersMap.put("Operator name: ", NetworkUtils.getOperatorName(context));
                    mParametersMap.put("Active network:", NetworkUtils.getActiveNetworkDescription(context));

                    //noinspection SpellCheckingInspection
                    mParametersMap.put("Available networks: ", NetworkUtils.getAvailableNetworkDescriptions(context));

                    putUserParams();


                    //noinspection ConstantConditions
                    mParametersMap.put("Android TV UI: ", String.valueOf(BaseConstants.sUsingAndroidTvUiNow));

                    // When no Wi-Fi report is returned, only the broadcast entry is set to
                    // unavailable. Current-info and enterprise entries from an earlier refresh are
                    // kept.
                    NetworkUtils.WifiBroadcastInfo wifi = NetworkUtils.getWiFiBroadcastInfo(context);
                    if (wifi != null) {
                        mParametersMap.put("Current WiFi info: ", wifi.CurrentWifiInfo);
                        //noinspection SpellCheckingInspection
                        mParametersMap.put("WiFi broadcast info: ", wifi.BroadcastWifiInfo);

                        mParametersMap.put("WiFi is enterprise: ", String.valueOf(wifi.IsEnterprise));
                    } else {
                        mParametersMap.put("WiFi broadcast info: ", INFO_UNAVAILABLE);
                    }

                    String gsmSignal = NetworkUtils.getGsmSignalInfo(context);
                    mParametersMap.put("Gsm signal info: ", TextUtils.isEmpty(gsmSignal) ? INFO_UNAVAILABLE : gsmSignal);

                    final Date now = new Date(System.currentTimeMillis());

                    // The same formatter is used twice. Setting the UTC zone after the first
                    // format makes the second call produce the UTC form of the same instant.
                    DateFormat df = getLogDateFormat();
                    mParametersMap.put("Date: ", df.format(now));

                    df.setTimeZone(TimeZone.getTimeZone(TIMEZONE_ID_UTC));
                    mParametersMap.put("GMT date: ", df.format(now));

                    TimeZone tz = TimeZone.getDefault();
                    if (tz != null) {
                        final int rawOffset = tz.getRawOffset();
                        // Hours come from truncating division, so their sign follows the offset.
                        // Minutes come from the absolute remainder. For +3h, 10800000 ms gives
                        // "GMT+3:00". For -3h30m, -12600000 ms gives hours -3 and minutes 30, so
                        // "GMT-3:30". The width 2 in "%+02d" already includes the sign, so
                        // one-digit hours are not zero-padded.
                        final String offset = String.format("GMT%+02d:%02d",
                                rawOffset / (60 * 60 * 1000),//hours
                                Math.abs(rawOffset) % (60 * 60 * 1000) / (60 * 1000)//minutes
                        );

                        String dst = "";
                        // The DST part is appended only while the zone is in daylight time at this
                        // moment. For a one-hour saving it reads " +1:00DST".
                        if (tz.inDaylightTime(now)) {
                            final int dstOffset = tz.getDSTSavings();
                            dst = String.format(" %+02d:%02dDST",
                                    dstOffset / (60 * 60 * 1000),//hours
                                    Math.abs(dstOffset) % (60 * 60 * 1000) / (60 * 1000)//minutes
                            );
                        }

                        final String timeZone = " (\"" + tz.getDisplayName(tz.inDaylightTime(now), TimeZone.SHORT) + "\")";

                        mParametersMap.put("Timezone: ", offset + dst + timeZone);
                    }
                } finally {
                    --sDeviceParametersChangeCount;
                }
            }
        }

        /**
         * Has no lock of its own. Its only callers are the constructor and updateUserParams, which
         * both already hold sDeviceParametersLock. A user id of 0 or another default is still
         * written, while the session entry is added only when it is non-empty. Any exception from
         * Crashlytics.setUserIdentifier is ignored.
         */
        private void putUserParams() {
            mParametersMap.put("ID: ", Integer.toString(UserController.getInstance().getCurrentUserId()));

            final String session = UserController.getInstance().getCurrentUserSession();
            if (!TextUtils.isEmpty(session)) {
                mParametersMap.put("Session: ", session);
            }

            final String verimatrixID = VerimatrixUtils.getStoredDeviceId();
            mParametersMap.put("VerimatrixID: ", verimatrixID);
            try {
                Crashlytics.setUserIdentifier("vm_" + verimatrixID);
            } catch (Exception ignored) {
            }
        }

        /**
         * Builds a new list of the entries while holding the lock, so callers can iterate it after
         * the lock is released.
         */
        @SuppressWarnings("unused")
        public Collection<Map.Entry<String, String>> getParameters() {
            synchronized (sDeviceParametersLock) {
                return new ArrayList<>(mParametersMap.entrySet());
            }
        }
    }

    /**
     * Refreshes and takes the snapshot in one locked block, so no setter can run between the two
     * steps. The Crashlytics writes happen after the lock is released, and each one is wrapped so
     * that a failure on one key does not stop the rest. If the current thread is already inside a
     * map change, it returns and writes nothing.
     */
    public static void writeCrashlyticsDeviceParameters(Context context) {
        Collection<Map.Entry<String, String>> parameters;
        final DeviceParameters deviceParameters = DeviceParameters.INSTANCE;
        synchronized (sDeviceParametersLock) {
            if (sDeviceParametersChangeCount > 0) {
                return;
            }
            deviceParameters.updateUserParams(context);
            parameters = deviceParameters.getParameters();
        }
        Assert.assertNotNull("parameters == null : 4028818A53A3D46E0153A3FF9E4F0001", parameters);
        for (final Map.Entry<String, String> current : parameters) {
            try {
                Crashlytics.setString(current.getKey(), current.getValue());
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Uses the email of the logged-in user when it is non-empty. Otherwise it falls back to the
     * device's primary account address.
     */
    public static String getCurrentUserEmail(Context context) {
        final User iviUser = UserController.getInstance().getIviUser();
        final String email;
        if (iviUser != null && !TextUtils.isEmpty(iviUser.email)) {
            email = iviUser.email;
        } else {
            email = AccountHelper.getPrimaryGmailAddress(context);
        }
        return email;
    }

    public static class Ero {
        /**
         * Process-wide mutable status that any caller can read or set. It starts as NOT_CHECKED.
         */
        public static EroCheckStatus checked = EroCheckStatus.NOT_CHECKED;
    }

    public static enum EroCheckStatus {NOT_CHECKED, ALREADY_18}

    /**
     * Hashes the string's bytes in the platform default charset and returns 32 lowercase hex
     * digits. toString(16) drops leading zero digits, so a 30-digit result is given two zeros from
     * ZEROS in front. It returns null only if MD5 is unavailable, and a null code throws.
     */
    public static String getMd5Hash(String code) {
        String result = null;
        try {
            byte[] md5Hash = MessageDigest.getInstance("MD5").digest(code.getBytes());
            String md5HashStr = new BigInteger(1, md5Hash).toString(16);
            int toAdd = 32 - md5HashStr.length();
            if (toAdd > 0) {
                result = ZEROS.substring(0, toAdd) + md5HashStr;
            } else {
                result = md5HashStr;
            }
        } catch (NoSuchAlgorithmException e) {
            L.e("MD5", e);
        }
        return result;
    }

    /**
     * Lazily created handler used when the view passed in has no handler of its own. It is
     * volatile and checked twice around sUiHandlerLock, so only one instance is ever published.
     */
    private static volatile Handler sUiHandler = null;
    private static final Object sUiHandlerLock = new Object();

    public static void runOnUiThread(Runnable runnable) {
        runOnUiThread(runnable, null);
    }

    /**
     * If the view is attached, its handler and looper are used; otherwise the main looper is used.
     * On the looper's own thread the runnable runs synchronously before the method returns. From
     * any other thread it is posted to run later.
     */
    public static void runOnUiThread(Runnable runnable, View asyncUIView) {
        Handler handler = asyncUIView != null ? asyncUIView.getHandler() : null;

        Looper looper =
                handler != null ?
                        handler.getLooper() :
                        Looper.getMainLooper();

        if (Thread.currentThread() == looper.getThread()) {
            // already on the looper's thread, run immediately
            runnable.run();
        } else {
            // Reaching here with no view handler means the looper is the main looper, so the
            // shared sUiHandler is always bound to the main thread.
            if (handler == null) {
                //т.е. нет привязаного handler-а к view и поэтому используем app handler
                if (sUiHandler == null) {
                    synchronized (sUiHandlerLock) {
                        if (sUiHandler == null) {
                            sUiHandler = new Handler(looper);
                        }
                    }
                }

                Assert.assertNotNull(sUiHandler);
                handler = sUiHandler;
            }

            handler.post(runnable);
        }
    }


    /**
     * Returns null for null, empty or unparsable input. Integer.parseInt does not trim, so " 5"
     * also gives null.
     */
    public static Integer tryParseInt(String value) {
        Integer result = null;
        if (value != null && value.length() != 0) {
            try {
                result = Integer.parseInt(value);
            } catch (NumberFormatException ignored) {
            }
        }
        return result;
    }

    /**
     * Safe version of Integer.parseInt(), returns the default value if the string can't be parsed.
     */
    public static int tryParseInt(final String value, final int defaultValue) {
        // Unlike the overload above, a parse failure here is logged, and the caller-supplied
        // default is returned in its place.
        int retVal = defaultValue;
        if (!TextUtils.isEmpty(value)) {
            try {
                retVal = Integer.parseInt(value);
            } catch (final NumberFormatException ignored) {
                L.e(ignored);
            }
        }

        return retVal;
    }

    /**
     * Reads and clears "pref_first_start", so it returns true exactly once per stored preference
     * state. On that first call it also makes sure a uid exists. Being static synchronized,
     * concurrent callers cannot both see true.
     */
    public static synchronized boolean checkFirstStartAndCreateUidIfNeeded() {
        final boolean isFirstStart = PreferencesManager.getInst().get("pref_first_start", true);
        if (isFirstStart) {
            PreferencesManager.getInst().put("pref_first_start", false);

            BaseUtils.getUid();
        }

        return isFirstStart;
    }

    /**
     * Stores the class names as a string list under key. Null classes are skipped. The method
     * returns null when the key is empty, the array is empty, or every element was null.
     */
    @SafeVarargs
    public static <T> Bundle packClasses(final String key, final Class<? extends T>... classes) {
        Bundle bundle = null;
        if (!StringUtils.isEmpty(key) && !ArrayUtils.isEmpty(classes)) {
            final ArrayList<String> classNames = new ArrayList<>(classes.length);
            for (final Class<? extends T> current : classes) {
                if (current != null) {
                    classNames.add(current.getName());
                }
            }

            if (!classNames.isEmpty()) {
                bundle = new Bundle();
                bundle.putStringArrayList(key, classNames);
            }
        }
        return bundle;
    }

    /**
     * Reverses packClasses by loading each name with Class.forName. Names whose class cannot be
     * found are logged and skipped. A HashSet collects the results, so duplicates collapse and the
     * original order is not kept. The cast to Class<? extends T> is not checked against T. The
     * method returns null when no class could be loaded.
     */
    @SuppressWarnings("unchecked")
    public static <T> Class<? extends T>[] unpackClasses(final Bundle bundle, final String key) {
        if (bundle != null && !StringUtils.isEmpty(key)) {
            final ArrayList<String> parcelableArrayList = bundle.getStringArrayList(key);
            if (parcelableArrayList != null && !parcelableArrayList.isEmpty()) {
                final Collection<Class<? extends T>> intermediate = new HashSet<>(parcelableArrayList.size());
                for (final String current : parcelableArrayList) {
                    if (!StringUtils.isEmpty(current)) {
                        Class clazz;

                        try {
                            clazz = Class.forName(current);
                        } catch (ClassNotFoundException exc) {
                            L.d(exc);
                            continue;
                        }

                        intermediate.add((Class<? extends T>) clazz);
                    }
                }

                if (!intermediate.isEmpty()) {
                    return intermediate.toArray(new Class[intermediate.size()]);
                }
            }
        }
        return null;
    }

    /**
     * Returns the user's font scale from the current configuration, 1.0 when the system default is
     * used.
     */
    public static float getDeviceFontScale(Resources resources) {
        Assert.assertNotNull("resources == null : 4028818A5516BD21015516D68FBC0018", resources);
        return resources.getConfiguration().fontScale;
    }

    public static void hideSoftKeyboard(View view) {
        if (view != null) {
            hideSoftKeyboard(view.getContext(), view.getWindowToken());
        }
    }

    /**
     * Performs no null checks, unlike the View and Activity overloads, so a null context throws.
     */
    public static void hideSoftKeyboard(Context context, IBinder windowToken) {
        InputMethodManager imm = (InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(windowToken, 0);
    }

    /**
     * Uses the decor view's token, so the keyboard is hidden for the activity's window whichever
     * view has focus.
     */
    public static void hideSoftKeyboard(Activity activity) {
        if (activity != null) {
            InputMethodManager imm = (InputMethodManager)activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(activity.getWindow().getDecorView().getWindowToken(), 0);
        }
    }

    /**
     * With withForce the request uses SHOW_FORCED; otherwise it passes 0 and leaves the decision
     * to the input method.
     */
    public static void showSoftKeyboard(View view, boolean withForce) {
        if (view != null) {
            InputMethodManager imm = (InputMethodManager)view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.showSoftInput(view, withForce ? InputMethodManager.SHOW_FORCED : 0);
        }
    }

    public static void toggleSoftKeyboard(View view) {
        if (view != null) {
            toggleSoftKeyboard(view.getContext());
        }
    }

    /**
     * Toggles with SHOW_FORCED. When the call shows the keyboard, the input method keeps it
     * visible until it is explicitly hidden.
     */
    public static void toggleSoftKeyboard(Context context) {
        if (context != null) {
            InputMethodManager imm = (InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
        }
    }

    /**
     * A URL that no installed app can handle is logged instead of raising
     * ActivityNotFoundException to the caller.
     */
    public static void openExtendUrl(Activity activity, String url) {
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } catch (ActivityNotFoundException exc) {
            L.ee(exc);
        }
    }

    public static boolean isComigoBuild() {
        return "".equals("vendor");
    }
}
