/*
 * Turns app requests into explicit Intents aimed at RestApiService, each tagged with an action
 * string and sometimes with extras, and starts the service with Context.startService. Each method
 * returns without waiting for the request to run; the network work and any reply happen inside the
 * service. RestApiService sees only the action string and the extras, so renaming an action or key
 * here changes what the service is asked to do. Two methods also send an analytics event through
 * MetricsTracker right after starting the service.
 */
package com.talnemex.tele2.util;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.google.common.base.Preconditions;
import com.talnemex.tele2.models.app.Indent;
import com.talnemex.tele2.services.RestApiService;

public class ServiceLauncher {

    /**
     * Запрашиваем список жанров на сервере
     *
     * @param context текущий контекст
     */
    public static void requestGenres(@NonNull Context context) {
        // Preconditions throws a NullPointerException with this message before any intent is
        // built; every public method here checks context the same way.
        Preconditions.checkNotNull(context, "context must be not null");
        startServiceWithAction("com.talnemex.tele2.services.ACTION_REQUEST_GENRES", context);
    }

    /**
     * Запрашиваем список стран на сервере
     *
     * @param context текущий контекст
     */
    public static void requestCountries(@NonNull Context context) {
        Preconditions.checkNotNull(context, "context must be not null");
        startServiceWithAction("com.talnemex.tele2.services.ACTION_REQUEST_COUNTRY", context);
    }

    /**
     * Запрашиваем информацию о пользователе
     *
     * @param context текущий контекст
     */
    public static void requestUserInfo(@NonNull Context context) {
        Preconditions.checkNotNull(context, "context must be not null");
        startServiceWithAction("com.talnemex.tele2.services.ACTION_REQUEST_USER_INFO", context);
    }

    public static void requestIviSessionToken(@NonNull Context context) {
        Preconditions.checkNotNull(context, "context must be not null");
        startServiceWithAction("com.talnemex.tele2.services.ACTION_REQUEST_IVI_SESSION_TOKENY", context);
    }

    public static void requestLiveRating(@NonNull Context context) {
        Preconditions.checkNotNull(context, "context must be not null");
        startServiceWithAction("com.talnemex.tele2.services.ACTION_REQUEST_LIVE_RATING", context);
    }

    /**
     * Запрашиваем все отступы
     *
     * @param context текущий контекст
     */
    public static void requestIndentsAndServices(@NonNull Context context) {
        Preconditions.checkNotNull(context, "context must be not null");
        startServiceWithAction("com.talnemex.tele2.services.ACTION_REQUEST_INDENTS_AND_SERVICES", context);
    }

    /**
     * request list of configurations, related to render device
     *
     * @param context      текущий контекст
     * @param renderDevice - current render device - may be null
     */
    public static void requestConfigForDevice(@NonNull Context context, @Nullable String renderDevice) {
        // renderDevice may be null, and it is still put under argRenderDevice, so the service
        // receives the key with a null value.
        Preconditions.checkNotNull(context, "context must be not null");
        Intent requestConfigsIntent = new Intent(context, RestApiService.class);
        requestConfigsIntent.setAction("com.talnemex.tele2.services.ACTION_GET_CONFIG_DEVICE");
        requestConfigsIntent.putExtra("argRenderDevice", renderDevice);
        context.startService(requestConfigsIntent);
    }

    ///////////////////////////////////////////////////////////////////LIKE LIVE
    public static void requestAllLiveLike(@NonNull Context context) {
        // createServiceIntent gives this intent a single extra, extraFavVideoType set to live.
        Preconditions.checkNotNull(context, "context must be not null");
        context.startService(createServiceIntent(context, "com.talnemex.tele2.services.ACTION_REQUEST_ALL_LIVE_LIKE", "live"));
    }

    /////////////////////////////////////////////////////////////////////////////RATE
    public static void setRating(@NonNull Context context, int rating, String liveType) {
        // The rating goes out as extraUserRating and liveType as extraPlayerType; rating is not
        // range-checked here.
        Preconditions.checkNotNull(context, "context must be not null");
        Intent ratingBarIntent = new Intent(context, RestApiService.class);
        ratingBarIntent.setAction("com.talnemex.tele2.services.ACTION_SET_RATING");
        ratingBarIntent.putExtra("extraUserRating", rating);
        ratingBarIntent.putExtra("extraPlayerType", liveType);
        context.startService(ratingBarIntent);
    }

    /////////////////////////////////////////////////////////////////////////////LIKE VOD
    public static void requestAllVodLike(@NonNull Context context) {
        // requestAllVodLike and requestAllTvSeriesLike share one action and differ only in
        // extraFavVideoType, movie versus tvseries.
        Preconditions.checkNotNull(context, "context must be not null");
        context.startService(createServiceIntent(context, "com.talnemex.tele2.services.ACTION_REQUEST_ALL_VOD_LIKE", "movie"));
    }

    public static void requestAllTvSeriesLike(@NonNull Context context) {
        Preconditions.checkNotNull(context, "context must be not null");
        context.startService(createServiceIntent(context, "com.talnemex.tele2.services.ACTION_REQUEST_ALL_VOD_LIKE", "tvseries"));
    }

    public static void clearUserInfo(@NonNull Context context) {
        Preconditions.checkNotNull(context, "context must be not null");
        Intent logoutIntent = new Intent(context, RestApiService.class);
        // Carries no extras; the action string alone selects what the service does.
        logoutIntent.setAction("com.talnemex.tele2.services.ACTION_CLEAR_USER_INFO");
        context.startService(logoutIntent);
    }

    /**
     * Only builds the intent; callers pass it to startService themselves.
     */
    private static Intent createServiceIntent(Context context, String actionType, String videoType) {
        Intent intent = new Intent(context, RestApiService.class);
        intent.setAction(actionType);
        intent.putExtra("extraFavVideoType", videoType);
        return intent;
    }

    @Deprecated
    public static void likeVideo(@NonNull Context context, String videoId, String videoType, int isReverse) {
        Preconditions.checkNotNull(context, "context must be not null");
        Intent intent = new Intent(context, RestApiService.class);
        intent.setAction("com.talnemex.tele2.services.ACTION_REQUEST_LIKE_VIDEO");
        intent.putExtra("extraFavVideoId", videoId);
        intent.putExtra("extraFavVideoType", videoType);
        intent.putExtra("extraAppVersion", isReverse);
        context.startService(intent);
    }

    public static void likeVideoWithTracking(@NonNull Context context, String videoId, String videoType, int isReverse, String screen) {
        // Builds the same intent as likeVideo and then records the like through MetricsTracker.
        // The event is sent right after startService returns, before the service has handled the
        // request, so it is recorded whatever the outcome of the like.
        Preconditions.checkNotNull(context, "context must be not null");
        Intent intent = new Intent(context, RestApiService.class);
        intent.setAction("com.talnemex.tele2.services.ACTION_REQUEST_LIKE_VIDEO");
        intent.putExtra("extraFavVideoId", videoId);
        intent.putExtra("extraFavVideoType", videoType);
        intent.putExtra("extraAppVersion", isReverse);
        context.startService(intent);
        // отправка события в аналитику
        MetricsTracker.sendLikeEvent(context, screen, videoType);
    }

    @Deprecated
    public static void unlikeVideo(@NonNull Context context, String videoId, String videoType) {
        Preconditions.checkNotNull(context, "context must be not null");
        Intent intent = new Intent(context, RestApiService.class);
        intent.setAction("com.talnemex.tele2.services.ACTION_REQUEST_UNLIKE_VIDEO");
        intent.putExtra("extraFavVideoId", videoId);
        intent.putExtra("extraFavVideoType", videoType);
        context.startService(intent);
    }

    public static void updateChannelWithNewTimezone(@NonNull Context context) {
        Preconditions.checkNotNull(context, "context must be not null");
        // Carries no extras; it only asks RestApiService to run the timezone update action.
        Intent intent = new Intent(context, RestApiService.class);
        intent.setAction("com.talnemex.tele2.services.ACTION_UPDATE_CHANNEL_WITH_NEW_TIMEZONE");
        context.startService(intent);
    }

    public static void checkAppVersion(Context context) {
        Preconditions.checkNotNull(context, "context must be not null");
        Intent intent = new Intent(context, RestApiService.class);
        intent.setAction("com.talnemex.tele2.services.ACTION_CHECK_APP_VERSION");
        context.startService(intent);
    }

    /**
     * Separate from checkAppVersion: each uses its own action, and neither carries extras.
     */
    public static void checkUpgradeRequired(@NonNull Context context) {
        Preconditions.checkNotNull(context, "context must be not null");
        Intent intent = new Intent(context, RestApiService.class);
        intent.setAction("com.talnemex.tele2.services.ACTION_CHECK_UPGRADE_REQUIRED");
        context.startService(intent);
    }

    public static void clearCacheData(Context context) {
        // Checks context like the other public methods even though the parameter is not annotated.
        Preconditions.checkNotNull(context, "context must be not null");
        startServiceWithAction("com.talnemex.tele2.services.ACTION_CLEAR_CACHE_DATA", context);
    }

    /////////////////////////////////////////////////////////////remove from favorite
    public static void unlikeVideoWithTracking(@NonNull Context context, String videoId, String videoType, String screen) {
        // Mirrors likeVideoWithTracking for removal: the unlike intent is started first, then
        // sendDislikeEvent runs with the screen and video type.
        Preconditions.checkNotNull(context, "context must be not null");
        Intent intent = new Intent(context, RestApiService.class);
        intent.setAction("com.talnemex.tele2.services.ACTION_REQUEST_UNLIKE_VIDEO");
        intent.putExtra("extraFavVideoId", videoId);
        intent.putExtra("extraFavVideoType", videoType);
        context.startService(intent);
        // отправка события в аналитику
        MetricsTracker.sendDislikeEvent(context, screen, videoType);
    }

    /**
     * Used for actions that need no extras; it does no null check itself, and every caller checks
     * context before calling it.
     */
    private static void startServiceWithAction(String serviceAction, Context context) {
        Intent intent = new Intent(context, RestApiService.class);
        intent.setAction(serviceAction);
        context.startService(intent);
    }

    /**
     * Both arguments are checked before the intent is built; the Indent travels as the extraIndent
     * extra, so its type must be one that Intent.putExtra can carry.
     */
    public static void refreshIndent(@NonNull Context context, @NonNull Indent indent) {
        Preconditions.checkNotNull(context, "context must be not null");
        Preconditions.checkNotNull(indent, "indent must be not null");
        context.startService(new Intent(context, RestApiService.class)
                .setAction("com.talnemex.tele2.services.ACTION_REFRESH_INDENT").putExtra("extraIndent", indent));
    }

}
