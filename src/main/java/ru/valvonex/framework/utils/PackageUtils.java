/*
 * Starts an installed app by package name or, failing that, opens its store page. The page is
 * tried first as a market: URI and then as a web URL when no activity handles the market link.
 */
package ru.valvonex.framework.utils;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import junit.framework.Assert;

public class PackageUtils {
    private static final String GOOGLE_PLAY_APP_ = "market://details?id=";
    private static final String GOOGLE_PLAY_WEB_ = "http://play.google.com/store/apps/details?id=";

    /**
     * Falls back to the store page when there is no launch intent or starting it throws
     * ActivityNotFoundException.
     */
    public static void launchPackage(@NonNull final Context context, @Nullable final String packageName) {
        final Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
        if (intent != null) {
            try {
                context.startActivity(intent);
                return;
            } catch (final ActivityNotFoundException ignored) {
            }
        }
        openGooglePlayPage(context, packageName);
    }

    /**
     * A null or empty package name opens this app's own page. If the web fallback also finds no
     * activity, its ActivityNotFoundException reaches the caller, and a null context fails the
     * assertion.
     */
    public static void openGooglePlayPage(@NonNull final Context context, @Nullable String packageName) {
        Assert.assertNotNull("context = null : 4028818A55E905C80155E905C8AD0000", context);
        if (TextUtils.isEmpty(packageName)) {
            packageName = context.getPackageName();
        }
        try {
            final Uri uri = Uri.parse(GOOGLE_PLAY_APP_ + packageName);
            context.startActivity(new Intent(Intent.ACTION_VIEW, uri));
        } catch (final ActivityNotFoundException anfe) {
            final Uri uri = Uri.parse(GOOGLE_PLAY_WEB_ + packageName);
            context.startActivity(new Intent(Intent.ACTION_VIEW, uri));
        }
    }

    public static void openGooglePlayPage(@NonNull final Context context) {
        openGooglePlayPage(context, null);
    }
}
