/*
 * Reads values from the app's and the platform's resources. The getAndroid* methods look up a
 * resource by name in the system "android" package and return null or 0 when the name is not
 * found. The bar-size helpers use that lookup with fixed system dimension names. dipToPx scales by
 * display density, and getApplicationVersion formats the package version name into an app string.
 */
package ru.valvonex.framework.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;

import junit.framework.Assert;

import ru.valvonex.framework.R;

public class ResourceUtils {

    private static final String PACKAGE_ANDROID = "android";

    private static final String TYPE_STRING = "string";
    private static final String TYPE_COLOR = "color";
    private static final String TYPE_DRAWABLE = "drawable";
    private static final String TYPE_DIMEN = "dimen";

    private static final String DIMEN_STATUS_BAR_HEIGHT = "status_bar_height";
    private static final String DIMEN_NAVIGATION_BAR_HEIGHT = "navigation_bar_height";
    private static final String DIMEN_NAVIGATION_BAR_HEIGHT_LANDSCAPE = "navigation_bar_height_landscape";
    private static final String DIMEN_NAVIGATION_BAR_WIDTH = "navigation_bar_width";

    /**
     * Casts after scaling, so fractions are dropped: at density 1.5, 3 dips is 4.5 and gives 4 px;
     * at density 2.0, 10 dips gives 20 px.
     */
    @SuppressWarnings("deprecation")
	static public int dipToPx(final Context context, final int dips){
        Assert.assertNotNull(context);
        final Resources resources = context.getResources();
        final DisplayMetrics metrics = resources.getDisplayMetrics();
        return (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dips, metrics);
    }

    /**
     * Returns an empty string when the package lookup fails, after logging the error.
     */
    static public String getVersion(final Context context){
        Assert.assertNotNull(context);
        String version = "";
        try {
            final PackageManager manager = context.getPackageManager();
            final PackageInfo info;
            info = manager.getPackageInfo(context.getPackageName(), 0);
            version = info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            L.e(e);
        }
        return version;
    }

    public static String getApplicationVersion(final Context context) {
        Assert.assertNotNull(context);

        // The version name is the format argument of the app_version string resource.
        return context.getString(R.string.app_version, getVersion (context));
    }

    public static String getAndroidString(final Context context, final String id) {
        Assert.assertNotNull(context);
        Assert.assertFalse(TextUtils.isEmpty(id));

        String text = null;
        // getIdentifier returns 0 when no resource has this name and type, so the result stays
        // null.
        int resourceId = context.getResources().getIdentifier(id, TYPE_STRING, PACKAGE_ANDROID);
        if (resourceId > 0) {
            text = context.getResources().getString(resourceId);
        }

        return text;
    }

    public static int getAndroidColor(final Context context, final String id) {
        Assert.assertNotNull(context);
        Assert.assertFalse(TextUtils.isEmpty(id));

        // A result of 0 means not found, but it is also the int of fully transparent black, so
        // callers cannot tell the two apart.
        int res = 0;
        int resourceId = context.getResources().getIdentifier(id, TYPE_COLOR, PACKAGE_ANDROID);
        if (resourceId > 0) {
            res = context.getResources().getColor(resourceId);
        }

        return res;
    }

    public static Drawable getAndroidDrawable(final Context context, final String id) {
        Assert.assertNotNull(context);
        Assert.assertFalse(TextUtils.isEmpty(id));

        Drawable drawable = null;
        int resourceId = context.getResources().getIdentifier(id, TYPE_DRAWABLE, PACKAGE_ANDROID);
        if (resourceId > 0) {
            drawable = context.getResources().getDrawable(resourceId);
        }

        return drawable;
    }

    public static int getAndroidDimensionPixelSize(final Context context, final String id) {
        Assert.assertNotNull(context);
        Assert.assertFalse(TextUtils.isEmpty(id));

        // Stays 0 when the device does not define this dimension.
        int res = 0;
        int resourceId = context.getResources().getIdentifier(id, TYPE_DIMEN, PACKAGE_ANDROID);
        if (resourceId > 0) {
            res = context.getResources().getDimensionPixelSize(resourceId);
        }

        return res;
    }

    /**
     * Each of these four helpers reads one named system dimension in pixels, and a device without
     * that resource yields 0.
     */
    public static int getStatusBarHeight(final Context context) {
        return getAndroidDimensionPixelSize(context, DIMEN_STATUS_BAR_HEIGHT);
    }

    public static int getNavigationBarHeight(final Context context) {
        return getAndroidDimensionPixelSize(context, DIMEN_NAVIGATION_BAR_HEIGHT);
    }

    public static int getNavigationBarHeightLandscape(final Context context) {
        return getAndroidDimensionPixelSize(context, DIMEN_NAVIGATION_BAR_HEIGHT_LANDSCAPE);
    }

    public static int getNavigationBarWidth(final Context context) {
        return getAndroidDimensionPixelSize(context, DIMEN_NAVIGATION_BAR_WIDTH);
    }
}
