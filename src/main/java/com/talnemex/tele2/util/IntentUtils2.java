/*
 * Decides whether any activity can handle an intent, and opens store or web links. canHandleIntent
 * unwraps a chooser intent to its target and queries matching activities with version-dependent
 * flags, treating a missing package manager or a null result as no match. openMarketApp uses that
 * check to choose between the market scheme and a browser URL.
 */
package com.talnemex.tele2.util;

import android.annotation.TargetApi;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import java.util.Collections;
import java.util.List;

public final class IntentUtils2 {

    public static boolean canHandleIntent(final @NonNull Context context, final @NonNull Intent intent) {

        return !queryDefaultActivities(context, unwrapChooser(intent)).isEmpty();
    }

    private static @NonNull Intent unwrapChooser(final @NonNull Intent intent) {

        final Intent realIntent;
        // For a chooser, the wrapped target is resolved instead, because the chooser action
        // resolves to the system chooser and would otherwise always match.
        if (Intent.ACTION_CHOOSER.equals(intent.getAction())) {
            realIntent = intent.getParcelableExtra(Intent.EXTRA_INTENT);
        } else {
            realIntent = intent;
        }
        return realIntent;
    }

    @TargetApi(Build.VERSION_CODES.M)
    private static @NonNull List<ResolveInfo> queryDefaultActivities(final @NonNull Context context,
                                                                     final @NonNull Intent intent) {
        final int flags;
        // From Android 6.0 (M), MATCH_ALL asks the package manager not to filter out any results;
        // older releases query with no flags.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            flags = PackageManager.MATCH_ALL;
        } else {
            flags = 0;
        }
        return queryActivities(context, intent, flags);
    }

    private static @NonNull List<ResolveInfo> queryActivities(final @NonNull Context context,
                                                              final @NonNull Intent intent,
                                                              final int flags) {
        final PackageManager packageManager = context.getPackageManager();
        List<ResolveInfo> intentList = null;
        if (packageManager != null) {
            intentList = packageManager.queryIntentActivities(intent, flags);
        } else {
            intentList = Collections.emptyList();
        }
        // Both a missing package manager and a null result become an empty list, so callers can
        // call isEmpty without a null check.
        if (intentList == null){
            intentList = Collections.emptyList();
        }
        return intentList;
    }

    /**
     * Opens URL to Google Play Market
     *
     * @param context the context
     * @param appId   the app package identifier
     * @throws ActivityNotFoundException is thrown if there is no suitable application to handle the URL
     */
    public static void openMarketApp(@NonNull Context context, @NonNull String appId) throws ActivityNotFoundException {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appId));
        // FLAG_ACTIVITY_NEW_TASK lets the activity start from a non-activity context such as the
        // application context.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

        if (canHandleIntent(context, intent)) {
            context.startActivity(intent);
        } else {
            // market app doesn't installed -> open link in browser
            IntentUtils2.openUrl(context, "http://play.google.com/store/apps/details?id=" + appId);
        }
    }

    /**
     * Open simple link
     *
     * @param context the context
     * @param url     the link to open
     * @throws ActivityNotFoundException is thrown if there is no suitable application to handle the URL
     */
    public static void openUrl(@NonNull Context context, @Nullable String url) throws ActivityNotFoundException {
        // A null or empty URL is ignored silently. Otherwise no handler check is made, so
        // ActivityNotFoundException can reach the caller.
        if (!TextUtils.isEmpty(url)) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(url));
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            context.startActivity(intent);
        }
    }
}
