/*
 * Static accessors over the app's default SharedPreferences, where each value sits under a key
 * whose name is read from a string resource, and most values have a paired getter and setter.
 * Writes go through Editor.apply, which updates the in-memory map at once and saves to disk in the
 * background, so a getter called right after a setter already sees the new value. Getters return a
 * fixed default (null, the empty string, 0, -1, 1, true or false, depending on the key) when a key
 * was never written. saveUserInfo spreads one UserInfo over several of these keys and then
 * refreshes the LogManager extras. The time zone is kept as Gson JSON through one lazily built
 * Gson instance.
 */
package com.talnemex.tele2.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.galbero.logger.LogManager;
import com.google.common.base.Preconditions;
import com.google.gson.Gson;
import com.talnemex.tele2.R;
import com.talnemex.tele2.models.app.LocalTimeZone;
import com.talnemex.tele2.models.bradbury.UserInfo;

import java.util.TimeZone;

public class AppPreferences {

    private static final String logTag = BradburyLogger.makeLogTag(AppPreferences.class);

    /**
     * Shared by setTimeZone and getTimeZone and created on first use by getGson, so read it only
     * through getGson, never directly.
     */
    private static Gson gson;

    /**
     * A null userInfo clears the user: msisdn and install id become null, which putString treats
     * as removing the key, the rating flag becomes false and the token is handled as the empty
     * string.
     */
    public static void saveUserInfo(@NonNull Context context, @Nullable UserInfo userInfo) {
        String msisdn = userInfo != null ? userInfo.getMSISDN() : null;
        String installId = userInfo != null ? userInfo.getIID() : null;
        // nullToEmpty keeps the compared and stored token non-null, so a user without a token is
        // saved as the empty string rather than a removed key.
        String verimatrixId = com.google.common.base.Strings.nullToEmpty(userInfo != null ? userInfo.getVerimatrixId() : null);
        boolean requestRating = userInfo != null && userInfo.isRequestAppRating();
        AppPreferences.setMsisdn(context, msisdn);
        AppPreferences.setInstallId(context, installId);
        AppPreferences.setShowRating(context, requestRating);
        // The token and session are only rewritten when the new token differs from the stored one;
        // getVerimatrixToken defaults to the empty string, so with no stored token and an empty
        // new one nothing is written here. A changed token also clears the stored session, so
        // getIviSession returns null until a new session is saved.
        if (!AppPreferences.getVerimatrixToken(context).equals(verimatrixId)) {
            AppPreferences.setVerimatrixToken(verimatrixId, context);
            AppPreferences.setIviSession(null, context);
            BradburyLogger.logDebug(AppPreferences.logTag, " Save verimatrix token");
        }
        // Built only after all the writes above and then handed to the LogManager for this
        // context.
        Bundle updateExtra = BundleFactory.createExtras(context);
        LogManager.from(context).setExtras(updateExtra);
    }

    public static void setUserCohort(@NonNull Context context, int cohort) {
        Preconditions.checkNotNull(context, " context ");
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putInt(context.getString(R.string.preference_user_cohort), cohort);
        editor.apply();
    }

    /**
     * Returns 0 when no cohort was ever stored, so an absent cohort cannot be told apart from a
     * stored cohort of 0.
     */
    public static int getUserCohort(@NonNull Context context) {
        Preconditions.checkNotNull(context, " context ");
        String key = context.getString(R.string.preference_user_cohort);
        return PreferenceManager.getDefaultSharedPreferences(context).getInt(key, 0);
    }

    public static void setVerimatrixToken(String value, @NonNull Context context) {
        Preconditions.checkNotNull(context, " context ");
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putString(context.getString(R.string.preference_ivi_verimatrix), value);
        editor.apply();
    }

    /**
     * Defaults to the empty string rather than null; saveUserInfo calls equals on this result.
     */
    public static String getVerimatrixToken(@NonNull Context context) {
        Preconditions.checkNotNull(context, " context ");
        String key = context.getString(R.string.preference_ivi_verimatrix);
        return PreferenceManager.getDefaultSharedPreferences(context).getString(key, "");
    }

    public static void setIviUserId(String value, @NonNull Context context) {
        Preconditions.checkNotNull(context, " context ");
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putString(context.getString(R.string.preference_ivi_user_id), value);
        editor.apply();
    }

    @Nullable
    public static String getIviUserId(@NonNull Context context) {
        Preconditions.checkNotNull(context, " context ");
        String key = context.getString(R.string.preference_ivi_user_id);
        return PreferenceManager.getDefaultSharedPreferences(context).getString(key, null);
    }

    /**
     * Passing null removes the key, which is how saveUserInfo clears the session on a token
     * change.
     */
    public static void setIviSession(String value, @NonNull Context context) {
        Preconditions.checkNotNull(context, " context ");
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putString(context.getString(R.string.preference_ivi_session), value);
        editor.apply();
    }

    /**
     * Null when no session was ever stored, or after saveUserInfo removed it because the token
     * changed.
     */
    @Nullable
    public static String getIviSession(@NonNull Context context) {
        Preconditions.checkNotNull(context, " context ");
        String key = context.getString(R.string.preference_ivi_session);
        return PreferenceManager.getDefaultSharedPreferences(context).getString(key, null);
    }

    /**
     * Reads true on a fresh install with no key and stays true until markWelcomeScreenSeen stores
     * false; nothing in this class sets it back to true.
     */
    public static boolean isWelcomeScreen(@NonNull Context context) {
        Preconditions.checkNotNull(context, " context is null");
        String key = context.getString(R.string.preference_welcome_screen);
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(key, true);
    }

    public static void markWelcomeScreenSeen(@NonNull Context context) {
        Preconditions.checkNotNull(context, " context ");
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putBoolean(context.getString(R.string.preference_welcome_screen), false);
        editor.apply();
    }

    /**
     * Same first-open pattern as isWelcomeScreen: true until markIviPlayerOpened stores false.
     */
    public static boolean isIviPlayerFirstOpen(@NonNull Context context) {
        Preconditions.checkNotNull(context, " context ");
        String key = context.getString(R.string.preference_ivi_player_first_open);
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(key, true);
    }

    public static void markIviPlayerOpened(@NonNull Context context) {
        Preconditions.checkNotNull(context, " context ");
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putBoolean(context.getString(R.string.preference_ivi_player_first_open), false);
        editor.apply();
    }

    /**
     * True until markLivePlayerOpened stores false; this flag is independent of the one for the
     * other player.
     */
    public static boolean isLivePlayerFirstOpen(@NonNull Context context) {
        Preconditions.checkNotNull(context, " context ");
        String key = context.getString(R.string.preference_live_player_first_open);
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(key, true);
    }

    public static void markLivePlayerOpened(@NonNull Context context) {
        Preconditions.checkNotNull(context, " context ");
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putBoolean(context.getString(R.string.preference_live_player_first_open), false);
        editor.apply();
    }

    /**
     * The whole LocalTimeZone is serialized to JSON with the shared Gson, and getTimeZone parses
     * it back with the same instance.
     */
    public static void setTimeZone(@NonNull Context context, LocalTimeZone timeZone) {
        Preconditions.checkNotNull(context, " context ");
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putString(context.getString(R.string.preference_timezone), getGson().toJson(timeZone));
        editor.apply();
    }

    /**
     * Returns null when the key is absent; otherwise it returns the LocalTimeZone parsed from the
     * JSON written by setTimeZone.
     */
    public static LocalTimeZone getTimeZone(@NonNull Context context) {
        Preconditions.checkNotNull(context, " context ");
        String value = PreferenceManager.getDefaultSharedPreferences(context).
                getString(context.getString(R.string.preference_timezone), null);
        if (value != null) {
            return getGson().fromJson(value, LocalTimeZone.class);
        } else return null;
    }

    /**
     * A null renderName removes the key, after which getRenderName returns null.
     */
    public static void setRenderName(@NonNull Context context, @Nullable String renderName) {
        Preconditions.checkNotNull(context, " context ");
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putString(context.getString(R.string.preference_render_name), renderName);
        editor.apply();
    }

    @Nullable
    public static String getRenderName(@NonNull Context context) {
        Preconditions.checkNotNull(context, " context ");
        return PreferenceManager.getDefaultSharedPreferences(context).
                getString(context.getString(R.string.preference_render_name), null);
    }

    /**
     * Defaults to true, which makes initDefaultTimeZone overwrite the stored zone with the device
     * zone on every call until the switcher is turned off.
     */
    public static boolean isTimeZoneSwitcherEnabled(@NonNull Context context) {
        Preconditions.checkNotNull(context, " context ");
        return PreferenceManager.getDefaultSharedPreferences(context).
                getBoolean(context.getString(R.string.preference_timezone_switcher), true);
    }

    public static void setTimeZoneSwitcherEnabled(@NonNull Context context, boolean enabled) {
        Preconditions.checkNotNull(context, " context ");
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putBoolean(context.getString(R.string.preference_timezone_switcher), enabled);
        editor.apply();
    }

    /**
     * Shorthand for setTimeZoneSwitcherEnabled with true.
     */
    public static void enableTimeZoneSwitcher(@NonNull Context context) {
        setTimeZoneSwitcherEnabled(context, true);
    }

    /**
     * Builds the Gson on the first call and returns that same instance on every later call.
     */
    private static Gson getGson() {
        if (gson == null) {
            gson = new Gson();
        }
        return gson;
    }

    /**
     * Null when no email was ever stored.
     */
    public static String getUserEmail(@NonNull Context context) {
        Preconditions.checkNotNull(context, " context ");
        return PreferenceManager.getDefaultSharedPreferences(context).
                getString(context.getString(R.string.preference_user_email), null);
    }

    public static void setUserEmail(@NonNull Context context, String userEmail) {
        Preconditions.checkNotNull(context, " context ");
        String key = context.getString(R.string.preference_user_email);
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putString(key, userEmail)
                .apply();
    }

    /**
     * True only when a msisdn string is stored; because setMsisdn(null) removes the key, after
     * saveUserInfo(context, null) this returns false while getMsisdn returns the empty string.
     */
    public static boolean hasMsisdn(@NonNull Context context) {
        Preconditions.checkNotNull(context, " context ");
        return PreferenceManager.getDefaultSharedPreferences(context).
                getString(context.getString(R.string.preference_msisdn), null) != null;
    }

    public static void setMsisdn(@NonNull Context context, String msisdn) {
        Preconditions.checkNotNull(context, " context ");
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putString(context.getString(R.string.preference_msisdn), msisdn);
        editor.apply();
    }

    /**
     * Stores the constant 19761, which callers can compare with the value from
     * getHintUpdateMarker.
     */
    public static void markHintUpdateShown(@NonNull Context context) {
        Preconditions.checkNotNull(context, " context ");
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putInt(context.getString(R.string.preference_hint_update), 19761);
        editor.apply();
    }

    /**
     * Reads -1 until markHintUpdateShown has run once.
     */
    public static int getHintUpdateMarker(@NonNull Context context) {
        Preconditions.checkNotNull(context, " context ");
        return PreferenceManager.getDefaultSharedPreferences(context).
                getInt(context.getString(R.string.preference_hint_update), -1);
    }

    /**
     * Unlike getInstallId, an absent msisdn reads as the empty string rather than null, so use
     * hasMsisdn to tell whether one is stored.
     */
    public static String getMsisdn(@NonNull Context context) {
        Preconditions.checkNotNull(context, " context ");
        return PreferenceManager.getDefaultSharedPreferences(context).
                getString(context.getString(R.string.preference_msisdn), "");
    }

    /**
     * Passing null removes the key, as saveUserInfo does for a null userInfo.
     */
    public static void setInstallId(@NonNull Context context, @Nullable String installId) {
        Preconditions.checkNotNull(context, " context ");
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putString(context.getString(R.string.preference_install_id), installId);
        editor.apply();
    }

    @Nullable
    public static String getInstallId(@NonNull Context context) {
        Preconditions.checkNotNull(context, " context ");
        return PreferenceManager.getDefaultSharedPreferences(context).
                getString(context.getString(R.string.preference_install_id), null);
    }

    public static void setLiveScaleMode(@NonNull Context context, int scaleMode) {
        Preconditions.checkNotNull(context, " context ");
        SharedPreferences.Editor edit = PreferenceManager.getDefaultSharedPreferences(context).edit();
        edit.putInt(context.getString(R.string.preference_live_scale_mod), scaleMode);
        edit.apply();
    }

    /**
     * Reads 1 when no scale mode was stored, so mode 1 is what a fresh install uses.
     */
    public static int getLiveScaleMode(@NonNull Context context) {
        Preconditions.checkNotNull(context, " context ");
        return PreferenceManager.getDefaultSharedPreferences(context).
                getInt(context.getString(R.string.preference_live_scale_mod), 1);
    }

    /**
     * With the switcher on (its default), the device zone from DateTimeUtils.getLocalTimeZone
     * replaces whatever is stored on each call. With it off, a stored zone is kept and the device
     * zone is written only when nothing is stored yet. For example, a user who turned the switcher
     * off and saved a zone keeps that zone on later calls, while a user with the switcher on
     * always ends up with the device zone.
     */
    public static void initDefaultTimeZone(@NonNull Context context) {
        Preconditions.checkNotNull(context, " context ");
        if (AppPreferences.isTimeZoneSwitcherEnabled(context)) {
            AppPreferences.setTimeZone(context, DateTimeUtils.getLocalTimeZone());
        } else {
            if (AppPreferences.getTimeZone(context) == null) {
                AppPreferences.setTimeZone(context, DateTimeUtils.getLocalTimeZone());
            }
        }
    }

    //////////////////////////custom prefs/////////////////////////////////////////////////////////////////////

    public static boolean isNotificationsProfileEnabled(@NonNull Context context) {
        // Notifications read as enabled until setNotificationsProfileEnabled stores false.
        return PreferenceManager.getDefaultSharedPreferences(context).
                getBoolean(context.getResources().getString(R.string.pref_notifications_profile), true);
    }

    /**
     * Takes the flag before the context, the reverse of most setters in this class.
     */
    public static void setNotificationsProfileEnabled(boolean isEnable, Context context) {
        String key = context.getResources().getString(R.string.pref_notifications_profile);
        PreferenceManager.getDefaultSharedPreferences(context).
                edit().putBoolean(key, isEnable).apply();
    }

    ////////////////////////////service cache/////////////////////////////////////////////////////

    public static void setLastServicesUpdate(@NonNull Context context, long lastSuccess) {
        // Each cache timestamp is a long under its own key, and the getters read 0 when nothing
        // was stored, so a cache that was never refreshed looks older than any stored timestamp.
        Preconditions.checkNotNull(context, " context ");
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putLong(context.getString(R.string.preference_services_cache_last_success), lastSuccess);
        editor.apply();
    }

    public static void setLastSubscriptionIndentsUpdate(@NonNull Context context, long lastSuccess) {
        Preconditions.checkNotNull(context, " context ");
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putLong(context.getString(R.string.preference_subs_indents_cache_last_success), lastSuccess);
        editor.apply();
    }

    /**
     * Reads 0 until setLastSubscriptionIndentsUpdate has stored a value.
     */
    public static long getLastSubscriptionIndentsUpdate(Context context) {
        Preconditions.checkNotNull(context, " context ");
        return PreferenceManager.getDefaultSharedPreferences(context).
                getLong(context.getString(R.string.preference_subs_indents_cache_last_success), 0);
    }

    public static void setLastNonSubscriptionIndentsUpdate(@NonNull Context context, long lastSuccess) {
        Preconditions.checkNotNull(context, " context ");
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putLong(context.getString(R.string.preference_vod_indents_cache_last_success), lastSuccess);
        editor.apply();
    }

    /**
     * Reads 0 until setLastNonSubscriptionIndentsUpdate has stored a value.
     */
    public static long getLastNonSubscriptionIndentsUpdate(Context context) {
        Preconditions.checkNotNull(context, " context ");
        return PreferenceManager.getDefaultSharedPreferences(context).
                getLong(context.getString(R.string.preference_vod_indents_cache_last_success), 0);
    }

    public static void setLastServiceContentUpdate(@NonNull Context context, long lastSuccess) {
        Preconditions.checkNotNull(context, " context ");
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putLong(context.getString(R.string.preference_service_content_cache_last_success), lastSuccess);
        editor.apply();
    }

    /**
     * Reads 0 until setLastServiceContentUpdate has stored a value.
     */
    public static long getLastServiceContentUpdate(Context context) {
        Preconditions.checkNotNull(context, " context ");
        return PreferenceManager.getDefaultSharedPreferences(context).
                getLong(context.getString(R.string.preference_service_content_cache_last_success), 0);
    }

    /////////////////////////////rating///////////////////////////////////////////////////

    public static void setShowRating(@NonNull Context context, boolean show) {
        // saveUserInfo also writes this key from UserInfo.isRequestAppRating, so each user info
        // save overwrites a value set here directly.
        Preconditions.checkNotNull(context, " context ");
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putBoolean(context.getString(R.string.preference_show_rating), show);
        editor.apply();
    }

    /**
     * Defaults to false, so no rating prompt is flagged before user info has been saved.
     */
    public static boolean isShowRating(@NonNull Context context) {
        Preconditions.checkNotNull(context, " context ");
        return PreferenceManager.getDefaultSharedPreferences(context)
                .getBoolean(context.getString(R.string.preference_show_rating), false);
    }

    /**
     * Returns the stored user time zone, or the system default time zone
     * if no context is given or no time zone is stored.
     */
    public static TimeZone getUserTimeZone(Context context) {
        TimeZone timeZone = TimeZone.getDefault();
        if (context != null) {
            LocalTimeZone localTimeZone = getTimeZone(context);
            if (localTimeZone != null) {
                timeZone = localTimeZone.getTimeZone();
            }
        }
        return timeZone;
    }

    ///////////////////////saved date/////////////////////////////////////////////////////

    public static boolean hasSavedDate(@NonNull Context context) {
        // Uses contains, so it only reports whether the key exists; it does not look at the stored
        // string.
        Preconditions.checkNotNull(context, " context ");
        return PreferenceManager.getDefaultSharedPreferences(context)
                .contains(context.getString(R.string.preference_saved_date));
    }

    /**
     * The stored day in the DateTimeUtils.getCurrentDate form, or null when none is stored.
     */
    @Nullable
    public static String getSavedDate(@NonNull Context context) {
        Preconditions.checkNotNull(context, " context ");
        return PreferenceManager.getDefaultSharedPreferences(context)
                .getString(context.getString(R.string.preference_saved_date), null);
    }

    public static void updateSavedDate(@NonNull Context context) {
        Preconditions.checkNotNull(context, " context ");
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        // Overwrites the stored day with the current one from DateTimeUtils.getCurrentDate, in the
        // same form getSavedDate returns.
        editor.putString(context.getString(R.string.preference_saved_date), DateTimeUtils.getCurrentDate());
        editor.apply();
    }

    ///////////////////////app update/////////////////////////////////////////////////////

    public static void saveCurrentAppVersion(Context context) {
        // Stores a fixed version literal; isAppVersionChanged compares against the same literal,
        // so the two must stay equal.
        Preconditions.checkNotNull(context, " context ");
        SharedPreferences.Editor edit = PreferenceManager.getDefaultSharedPreferences(context).edit();
        edit.putString(context.getString(R.string.preference_app_version), "5.12.8");
        edit.apply();
    }

    public static boolean isAppVersionChanged(Context context) {
        Preconditions.checkNotNull(context, " context ");
        // True when nothing has been saved yet, because the empty-string default never matches;
        // the comparison ignores case. Call this before saveCurrentAppVersion, since afterwards it
        // returns false for as long as the literal is unchanged.
        return !PreferenceManager.getDefaultSharedPreferences(context).
                getString(context.getString(R.string.preference_app_version), "")
                .equalsIgnoreCase("5.12.8");
    }
}
