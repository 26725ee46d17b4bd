package com.talnemex.tele2.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Point;
import android.graphics.Rect;
import android.support.annotation.ColorRes;
import android.support.annotation.IdRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Pair;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ViewAnimator;

import com.talnemex.tele2.R;
import com.talnemex.tele2.models.app.Indent;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Screen, window and view helpers: orientation, screen and system bar sizes, item sizes of the
 * catalogue grids, and the texts the views show for a phone number, a duration or a rent.
 */
public final class ViewAnimatorUtils {

    /**
     * Width of one catalogue column in dp when the column count is derived from the screen.
     */
    private static final int COLUMN_WIDTH_DP = 120;

    private ViewAnimatorUtils() {
    }

    ////////////////////////////// orientation and screen //////////////////////////////

    public static boolean isPortrait(@NonNull Resources resources) {
        return resources.getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
    }

    public static boolean isLandscape(@NonNull Resources resources) {
        return resources.getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    public static int getScreenHeight(@NonNull WindowManager windowManager) {
        return getMetrics(windowManager).heightPixels;
    }

    /**
     * A 16:9 video as wide as the screen.
     */
    public static int getPortraitSurfaceHeight(@NonNull WindowManager windowManager) {
        return getMetrics(windowManager).widthPixels * 9 / 16;
    }

    /**
     * The top of the 16:9 video centred on the screen.
     */
    public static int getPortraitSurfaceTop(@NonNull WindowManager windowManager) {
        return Math.max(0, (getScreenHeight(windowManager) - getPortraitSurfaceHeight(windowManager)) / 2);
    }

    public static int getPortraitColumns(@NonNull WindowManager windowManager) {
        final DisplayMetrics metrics = getMetrics(windowManager);
        return getColumns(Math.min(metrics.widthPixels, metrics.heightPixels), metrics.density);
    }

    public static int getLandscapeColumns(@NonNull WindowManager windowManager) {
        final DisplayMetrics metrics = getMetrics(windowManager);
        return getColumns(Math.max(metrics.widthPixels, metrics.heightPixels), metrics.density);
    }

    ////////////////////////////// system bars //////////////////////////////

    public static int getStatusBarHeight(@NonNull Context context) {
        return getSystemDimension(context, "status_bar_height");
    }

    public static int getNavigationBarWidth(@NonNull Context context) {
        return getSystemDimension(context, "navigation_bar_width");
    }

    /**
     * True when the system draws a navigation bar, i.e. the real display is larger than the part
     * the app may use.
     */
    public static boolean hasNavigationBar(@NonNull Context context) {
        final WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        if (windowManager == null) {
            return false;
        }
        final Display display = windowManager.getDefaultDisplay();
        final Point usable = new Point();
        final Point real = new Point();
        display.getSize(usable);
        display.getRealSize(real);
        return real.x > usable.x || real.y > usable.y;
    }

    public static boolean isNavigationBarPresent(@NonNull Context context) {
        return hasNavigationBar(context);
    }

    public static void setStatusBarColor(@NonNull Window window, @ColorRes int colorRes) {
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(ContextCompat.getColor(window.getContext(), colorRes));
    }

    ////////////////////////////// views //////////////////////////////

    public static void removeOnGlobalLayoutListener(@NonNull View view,
                                                    @NonNull ViewTreeObserver.OnGlobalLayoutListener listener) {
        view.getViewTreeObserver().removeOnGlobalLayoutListener(listener);
    }

    /**
     * True when the event lies inside the part of the view that is on screen.
     */
    public static boolean isTouchInside(@NonNull MotionEvent event, @Nullable View view) {
        if (view == null || view.getVisibility() != View.VISIBLE) {
            return false;
        }
        final Rect rect = new Rect();
        return view.getGlobalVisibleRect(rect) && rect.contains((int) event.getRawX(), (int) event.getRawY());
    }

    /**
     * The index of the animator's child with the given id, or -1.
     */
    public static int findChildIndex(@NonNull ViewAnimator animator, @IdRes int id) {
        for (int i = 0; i < animator.getChildCount(); i++) {
            if (animator.getChildAt(i).getId() == id) {
                return i;
            }
        }
        return -1;
    }

    @NonNull
    public static <T> List<T> copyList(@Nullable List<T> items) {
        return items != null ? new ArrayList<T>(items) : new ArrayList<T>();
    }

    ////////////////////////////// item sizes (width, height) in pixels //////////////////////////////

    /**
     * A poster (2:3) of one column when the screen is split into the given number of columns.
     */
    @NonNull
    public static Pair<Integer, Integer> getItemSize(@NonNull Context context, int columns) {
        final int width = context.getResources().getDisplayMetrics().widthPixels / Math.max(1, columns);
        return new Pair<>(width, width * 3 / 2);
    }

    @NonNull
    public static Pair<Integer, Integer> getDefaultItemSize(@NonNull Context context) {
        return getItemSize(context, context.getResources().getInteger(R.integer.vod_catalog_columns));
    }

    /**
     * A collection image (16:9) of one column of the collections catalogue.
     */
    @NonNull
    public static Pair<Integer, Integer> getPosterSize(@NonNull Context context) {
        final int columns = Math.max(1, context.getResources().getInteger(R.integer.collections_catalog_columns));
        final int width = context.getResources().getDisplayMetrics().widthPixels / columns;
        return new Pair<>(width, width * 9 / 16);
    }

    /**
     * A banner carousel as wide as the screen, 16:9, and at most half the screen high.
     */
    @NonNull
    public static Pair<Integer, Integer> getCarouselSize(@NonNull Context context) {
        final DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        final int width = metrics.widthPixels;
        return new Pair<>(width, Math.min(width * 9 / 16, metrics.heightPixels / 2));
    }

    ////////////////////////////// texts //////////////////////////////

    /**
     * "79001234567" becomes "+7 (900) 123-45-67". Other input is returned as it is; null gives "".
     */
    @NonNull
    public static String formatPhoneNumber(@Nullable String phoneNumber) {
        if (phoneNumber == null) {
            return "";
        }
        final String digits = phoneNumber.replaceAll("[^0-9]", "");
        if (digits.length() != 11) {
            return phoneNumber;
        }
        return String.format(Locale.US, "+%s (%s) %s-%s-%s", digits.substring(0, 1), digits.substring(1, 4),
                digits.substring(4, 7), digits.substring(7, 9), digits.substring(9));
    }

    @NonNull
    public static String formatPhone(@Nullable String phoneNumber) {
        return formatPhoneNumber(phoneNumber);
    }

    /**
     * A duration in minutes ("105") or as "h:mm[:ss]" ("1:45:00") becomes "1 h 45 min"; anything
     * else is returned as it is.
     */
    @NonNull
    public static String formatDuration(@NonNull String duration) {
        int minutes;
        try {
            final String[] parts = duration.trim().split(":");
            if (parts.length == 1) {
                minutes = Integer.parseInt(parts[0]);
            } else {
                minutes = Integer.parseInt(parts[0]) * 60 + Integer.parseInt(parts[1]);
            }
        } catch (NumberFormatException e) {
            return duration;
        }
        final int hours = minutes / 60;
        minutes %= 60;
        if (hours == 0) {
            return minutes + " min";
        }
        return minutes == 0 ? hours + " h" : hours + " h " + minutes + " min";
    }

    /**
     * The end of a rent, e.g. "Available until 01.02.2018 15:00".
     */
    @NonNull
    public static String buildIndentInfo(@NonNull Context context, @NonNull Indent indent) {
        final Date endAt = indent.getEndAtDate();
        final String end = endAt != null
                ? new SimpleDateFormat("dd.MM.yyyy HH:mm", Locale.US).format(endAt)
                : com.google.common.base.Strings.nullToEmpty(indent.getEndAt());
        return TextUtils.isEmpty(end) ? "" : context.getString(R.string.indent_rent_until, end);
    }

    /**
     * After a player returns: the player sent its type, and the user's settings ask for a rating.
     */
    public static boolean shouldShowRateApp(@NonNull Activity activity, @Nullable Intent data) {
        return data != null && data.hasExtra("extraPlayerType") && AppPreferences.isShowRating(activity);
    }

    ////////////////////////////// internals //////////////////////////////

    @NonNull
    private static DisplayMetrics getMetrics(@NonNull WindowManager windowManager) {
        final DisplayMetrics metrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(metrics);
        return metrics;
    }

    private static int getColumns(int widthPixels, float density) {
        return Math.max(2, (int) (widthPixels / (density * COLUMN_WIDTH_DP)));
    }

    private static int getSystemDimension(@NonNull Context context, @NonNull String name) {
        final Resources resources = context.getResources();
        final int id = resources.getIdentifier(name, "dimen", "android");
        return id > 0 ? resources.getDimensionPixelSize(id) : 0;
    }
}
