package com.talnemex.tele2.util;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.talnemex.tele2.activities.LivePlayerActivity;

/**
 * Starts the screens and outside apps the app hands over to: the live player of a channel, a web
 * page, the store page of the app and a share of a link.
 */
public final class ChannelNavigator {

    private static final String logTag = BradburyLogger.makeLogTag(ChannelNavigator.class);

    private ChannelNavigator() {
    }

    public static void openChannel(@NonNull Context context, String channelId) {
        context.startActivity(LivePlayerActivity.createIntent(context, channelId));
    }

    /**
     * A null or empty url opens nothing.
     */
    public static void openUrl(@NonNull Context context, @Nullable String url) {
        try {
            IntentUtils2.openUrl(context, url);
        } catch (ActivityNotFoundException e) {
            BradburyLogger.logError(logTag, "No app opens " + url);
        }
    }

    public static void openLink(@Nullable String url, @NonNull Context context) {
        openUrl(context, url);
    }

    /**
     * The store page of this app, in the store app or else in the browser.
     */
    public static void openAppStorePage(@NonNull Context context) {
        try {
            IntentUtils2.openMarketApp(context, context.getPackageName());
        } catch (ActivityNotFoundException e) {
            BradburyLogger.logError(logTag, "No app opens the store page");
        }
    }

    public static void openStore(@NonNull Context context) {
        openAppStorePage(context);
    }

    public static void openAppPage(@NonNull Context context) {
        openAppStorePage(context);
    }

    public static void shareLink(@NonNull Context context, @NonNull String url) {
        final Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, url);
        final Intent chooser = Intent.createChooser(intent, null);
        chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(chooser);
        } catch (ActivityNotFoundException e) {
            BradburyLogger.logError(logTag, "No app shares " + url);
        }
    }
}
