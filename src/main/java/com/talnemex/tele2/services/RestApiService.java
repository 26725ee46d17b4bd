/*
 * Runs the app's background REST requests, one intent at a time, on the worker thread of an
 * IntentService. onHandleIntent maps the intent action to a private handler. Each handler builds a
 * client through ServiceFactory or ComponentProvider, calls it synchronously, and writes what
 * comes back into local stores: writers, storages, LocalMediaDataSource, AppPreferences and
 * in-memory caches. Most handlers then report a 0 or -1 code through buildResultIntent. User-info,
 * clear and upgrade events use LocalBroadcastManager instead, and indent refresh has its own
 * action. For likes, CacheTimeManager decides whether loadLikes refetches, and likeVideo and
 * unlikeVideo call resetLikeCache after a change on the server.
 */
package com.talnemex.tele2.services;

import android.app.IntentService;
import android.content.Intent;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.google.common.base.Strings;
import com.talnemex.tele2.db.LocalMediaDataSource;
import com.talnemex.tele2.menu.AppDataSource;
import com.talnemex.tele2.models.LocalMainMediaCache;
import com.talnemex.tele2.models.LocalMenuCache;
import com.talnemex.tele2.models.app.ChannelItem;
import com.talnemex.tele2.models.app.EpgItem;
import com.talnemex.tele2.models.app.Indent;
import com.talnemex.tele2.models.app.LikeInfo;
import com.talnemex.tele2.models.app.ResponseApp;
import com.talnemex.tele2.models.app.ResponseArrayApp;
import com.talnemex.tele2.models.app.ServiceItem;
import com.talnemex.tele2.models.bradbury.DeviceConfig;
import com.talnemex.tele2.models.bradbury.Message;
import com.talnemex.tele2.models.bradbury.UserInfo;
import com.talnemex.tele2.models.ivi.CountryIvi;
import com.talnemex.tele2.models.ivi.GenreIvi;
import com.talnemex.tele2.network.BradburyDataProvider;
import com.talnemex.tele2.repository.CacheTimeManager;
import com.talnemex.tele2.repository.UserRepository;
import com.talnemex.tele2.storage.CountryWriter;
import com.talnemex.tele2.storage.EpgWriter;
import com.talnemex.tele2.storage.GenreWriter;
import com.talnemex.tele2.storage.IndentStorage;
import com.talnemex.tele2.storage.LikeStorage;
import com.talnemex.tele2.storage.ServiceStorage;
import com.talnemex.tele2.util.AppPreferences;
import com.talnemex.tele2.util.BradburyLogger;
import com.talnemex.tele2.util.CacheUtils;
import com.talnemex.tele2.util.ComponentProvider;
import com.talnemex.tele2.util.NetworkUtils2;
import com.talnemex.tele2.util.ServiceFactory;
import com.talnemex.tele2.util.VodParamUtils;
import com.talnemex.tele2.util.crashlytics.CrashReporter;

import java.util.ArrayList;
import java.util.List;

/**
 * IntentService queues incoming intents and handles them one after another on a single worker
 * thread, so two handlers of this service never run at once.
 */
public class RestApiService extends IntentService {

  private static final String LOG_TAG = BradburyLogger.makeLogTag(RestApiService.class);

  /**
   * Callers put one of these strings in the intent action, and onHandleIntent matches it by string
   * equality; an action not listed there is only logged.
   */
  public static final String ACTION_REQUEST_LIVE_RATING = "com.talnemex.tele2.services.ACTION_REQUEST_LIVE_RATING";
  public static final String ACTION_REQUEST_GENRES = "com.talnemex.tele2.services.ACTION_REQUEST_GENRES";
  public static final String ACTION_REQUEST_COUNTRY = "com.talnemex.tele2.services.ACTION_REQUEST_COUNTRY";
  public static final String ACTION_REQUEST_ALL_LIVE_LIKE = "com.talnemex.tele2.services.ACTION_REQUEST_ALL_LIVE_LIKE";
  public static final String ACTION_REQUEST_ALL_VOD_LIKE = "com.talnemex.tele2.services.ACTION_REQUEST_ALL_VOD_LIKE";
  public static final String ACTION_REQUEST_LIKE_VIDEO = "com.talnemex.tele2.services.ACTION_REQUEST_LIKE_VIDEO";
  public static final String ACTION_REQUEST_UNLIKE_VIDEO = "com.talnemex.tele2.services.ACTION_REQUEST_UNLIKE_VIDEO";
  public static final String ACTION_REQUEST_IVI_SESSION_TOKENY = "com.talnemex.tele2.services.ACTION_REQUEST_IVI_SESSION_TOKENY";
  public static final String ACTION_REQUEST_USER_INFO = "com.talnemex.tele2.services.ACTION_REQUEST_USER_INFO";
  public static final String ACTION_CLEAR_USER_INFO = "com.talnemex.tele2.services.ACTION_CLEAR_USER_INFO";
  public static final String ACTION_REQUEST_INDENTS_AND_SERVICES = "com.talnemex.tele2.services.ACTION_REQUEST_INDENTS_AND_SERVICES";
  public static final String ACTION_REQUEST_EPG = "com.talnemex.tele2.services.ACTION_REQUEST_EPG";
  public static final String ACTION_GET_CONFIG_DEVICE = "com.talnemex.tele2.services.ACTION_GET_CONFIG_DEVICE";
  public static final String ACTION_CHECK_APP_VERSION = "com.talnemex.tele2.services.ACTION_CHECK_APP_VERSION";
  public static final String ACTION_CHECK_UPGRADE_REQUIRED = "com.talnemex.tele2.services.ACTION_CHECK_UPGRADE_REQUIRED";
  public static final String ACTION_UPDATE_CHANNEL_WITH_NEW_TIMEZONE = "com.talnemex.tele2.services.ACTION_UPDATE_CHANNEL_WITH_NEW_TIMEZONE";
  public static final String ACTION_SET_RATING = "com.talnemex.tele2.services.ACTION_SET_RATING";
  public static final String ACTION_REFRESH_INDENT = "com.talnemex.tele2.services.ACTION_REFRESH_INDENT";
  public static final String ACTION_CLEAR_CACHE_DATA = "com.talnemex.tele2.services.ACTION_CLEAR_CACHE_DATA";

  /**
   * Extra key for the outcome code of a generic result broadcast, set to 0 for success and -1 for
   * failure.
   */
  public static final String RESULT_REQUEST_OPERATION = "resultRequestOperation";
  public static final String EXTRA_FAV_VIDEO_TYPE = "extraFavVideoType";
  public static final String EXTRA_FAV_VIDEO_ID = "extraFavVideoId";
  /**
   * Action of the generic result broadcast; the request handlers and the like handlers all use
   * this same action, so these results carry no field naming which request produced them.
   */
  public static final String RESULT_REST_API_SERVICE_INFO = "com.talnemex.tele2.services.ACTION_REST_API_SERVICE_INFO";
  /**
   * Action of the local broadcast sent after user info is saved, or after it is cleared because
   * the server answered unauthorized.
   */
  public static final String RESULT_USER_INFO = "com.talnemex.tele2.services.ACTION_RESULT_USER_INFO";
  public static final String RESULT_ADD_FAV_VIDEO = "extraAddFavVideo";
  /**
   * Key used two ways: the ACTION_REFRESH_INDENT request reads the Indent from it, and the
   * refreshed-indent broadcast sends the server's Indent back under it.
   */
  public static final String RESULT_INDENT = "extraIndent";
  /**
   * Holds 0 on a successful indent refresh; otherwise the error's status code, or -1 when the
   * response has no error object.
   */
  public static final String RESULT_STATUS_CODE = "extraStatusCode";

  public static final String EXTRA_APP_VERSION = "extraAppVersion";
  public static final String EXTRA_USER_RATING = "extraUserRating";
  public static final String EXTRA_PLAYER_TYPE = "extraPlayerType";
  public static final String EXTRA_CHANNEL_ID = "extraChannelId";
  public static final String EXTRA_MESSAGE = "extraMessage";
  /**
   * Key for the model name passed to requestDeviceConfig; a missing value is sent as an empty
   * string.
   */
  public static final String EXTRA_DEVICE_MODEL = "argRenderDevice";

  public RestApiService() {
    super(RestApiService.class.getSimpleName());
    // With redelivery off, a request is dropped if the process dies while handling it, and the
    // caller has to send it again.
    setIntentRedelivery(false);
  }

  @Override
  protected void onHandleIntent(Intent intent) {
    // A null intent is ignored without logging.
    if (intent != null) {
      final String action = intent.getAction();
      if (TextUtils.isEmpty(action)) {
        // The exception leaves onHandleIntent uncaught, so an intent with no action fails instead
        // of being skipped like an unknown action.
        throw new UnsupportedOperationException("Unknown empty action");
      }
      BradburyLogger.logDebug(LOG_TAG, " onHandleIntent action: " + action);
      switch (action) {
        case ACTION_REQUEST_LIVE_RATING:
          requestLiveRating();
          break;
        case ACTION_REQUEST_GENRES:
          requestGenres();
          break;
        case ACTION_REQUEST_COUNTRY:
          requestCountries();
          break;
        case ACTION_REQUEST_ALL_LIVE_LIKE:
        case ACTION_REQUEST_ALL_VOD_LIKE:
          // Both like actions go to the same loader, which reads the video type from
          // EXTRA_FAV_VIDEO_TYPE and not from the action.
          loadLikes(getFavVideoType(intent));
          break;
        case ACTION_REQUEST_IVI_SESSION_TOKENY:
          requestIviSessionToken();
          break;
        case ACTION_REQUEST_USER_INFO:
          requestUserInfo();
          break;
        case ACTION_CLEAR_USER_INFO:
          // A new intent is built here, so the clear broadcast carries only the action and none of
          // the incoming extras.
          clearUserInfo(new Intent(ACTION_CLEAR_USER_INFO));
          break;
        case ACTION_GET_CONFIG_DEVICE:
          requestDeviceConfig(intent.getStringExtra(EXTRA_DEVICE_MODEL));
          break;
        case ACTION_REQUEST_INDENTS_AND_SERVICES:
          requestIndentsAndServices();
          break;
        case ACTION_REQUEST_LIKE_VIDEO:
          likeVideo(intent);
          break;
        case ACTION_REQUEST_UNLIKE_VIDEO:
          unlikeVideo(intent);
          break;
        case ACTION_CHECK_APP_VERSION:
          checkAppVersion();
          break;
        case ACTION_CHECK_UPGRADE_REQUIRED:
          checkUpgradeRequired();
          break;
        case ACTION_REQUEST_EPG: {
          String channelId = intent.getStringExtra(EXTRA_CHANNEL_ID);
          if (!TextUtils.isEmpty(channelId)) {
            requestEpg(channelId);
          } else {
            BradburyLogger.logWarning(LOG_TAG, " Bad channel id, can't load epg ");
          }
          break;
        }
        case ACTION_UPDATE_CHANNEL_WITH_NEW_TIMEZONE:
          updateChannelsWithTimezone();
          break;
        case ACTION_SET_RATING:
          // A missing rating defaults to -1, which setRating rejects through its non-negative
          // check.
          setRating(intent.getIntExtra(EXTRA_USER_RATING, -1), intent.getStringExtra(EXTRA_PLAYER_TYPE));
          break;
        case ACTION_REFRESH_INDENT:
          // getParcelableExtra returns null when the extra is absent.
          refreshIndent((Indent) intent.getParcelableExtra(RESULT_INDENT));
          break;
        case ACTION_CLEAR_CACHE_DATA:
          clearCacheData();
          break;
        default:
          BradburyLogger.logWarning(LOG_TAG, " Action missed. action: " + action);
      }
    }
  }

  /**
   * Uses the default app version to build the component, then asks it to clear its cache.
   */
  private void clearCacheData() {
    ComponentProvider.createContextIdComponent(
        getApplicationContext(),
        VodParamUtils.getDefaultAppVersion(getApplicationContext()))
        .clearCache();
  }

  /**
   * Fetches live channels again and replaces the stored channel cache with them. Notifications on
   * the data source are turned off before the save and are not turned back on in this method.
   */
  private void updateChannelsWithTimezone() {
    AppDataSource dataSource = LocalMediaDataSource.getInstance(getApplicationContext());
    dataSource.setNotificationsEnabled(false);
    BradburyDataProvider bradburyService = ServiceFactory.createBradburyService(getApplicationContext());
    // The fetch comes before resetChannelCache, so an exception from the network call leaves the
    // old channel cache in place.
    final List<ChannelItem> channels = bradburyService.getLiveChannels();
    CacheUtils.resetChannelCache(getApplicationContext());
    dataSource.saveChannels(channels);
  }

  /**
   * Does work only when AppPreferences reports a changed version: it saves the current version and
   * turns off offline mode in the data source.
   */
  private void checkAppVersion() {
    boolean isAppVersionChanged = AppPreferences.isAppVersionChanged(getApplicationContext());
    if (isAppVersionChanged) {
      AppPreferences.saveCurrentAppVersion(getApplicationContext());

      LocalMediaDataSource dataSource = LocalMediaDataSource.getInstance(getApplicationContext());
      dataSource.setOfflineMode(false);
    }
  }

  /**
   * Picks the message source by login state. With an msisdn, the message is fetched for the stored
   * user's UID, and no stored user means a null message. Without one, the provider's general
   * messages are used. Only a message whose type equals "upgrade_app" is broadcast locally with
   * the Message under EXTRA_MESSAGE; any other message is dropped.
   */
  private void checkUpgradeRequired() {
    boolean hasMsisdn = AppPreferences.hasMsisdn(this);

    Message message;
    if (hasMsisdn) {
      UserRepository userRepository = ComponentProvider.createAppComponent(getBaseContext());
      UserInfo userInfo = userRepository.getUserInfo();
      message = userInfo != null
          ? userRepository.fetchMessage(userInfo.getUID())
          : null;
    } else {
      BradburyDataProvider provider = ServiceFactory.createBradburyService(getBaseContext());
      message = provider.getMessages();
    }
    if (message != null && "upgrade_app".equals(message.getType())) {
      Intent intent = new Intent("com.talnemex.tele2.services.ACTION_UPGRADE_REQUIRED");
      intent.putExtra(EXTRA_MESSAGE, message);
      LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
    }
  }

  /**
   * Runs two independent fetches, and each one sends its own result broadcast. So one request
   * yields two RESULT_REST_API_SERVICE_INFO broadcasts, for example 0 then -1 when indents load
   * but services don't. A null list counts as failure and leaves the stored data untouched.
   */
  private void requestIndentsAndServices() {
    BradburyDataProvider provider = ServiceFactory.createBradburyService(getBaseContext());

    List<Indent> indents = provider.getPurchasedIndents();
    if (indents != null) {
      // The old data is cleared only after a non-null indent list arrives, and the new list is
      // inserted right after.
      new ServiceStorage(getApplicationContext()).clearIndents();
      new IndentStorage(getApplicationContext()).insertAll(indents);
      sendSuccessResult();
    } else {
      sendFailureResult();
    }

    List<ServiceItem> services = provider.getServices();
    if (services != null) {
      // Services are inserted without clearing first; the only clearing step is the clearIndents
      // call above.
      new ServiceStorage(getApplicationContext()).insertAll(services);
      sendSuccessResult();
    } else {
      sendFailureResult();
    }
  }

  /**
   * Needs a stored user with a non-null UID; otherwise it returns silently and sends no broadcast.
   * The fetched ratings are saved as returned.
   */
  private void requestLiveRating() {
    final LocalMediaDataSource dataSource = LocalMediaDataSource.getInstance(getBaseContext());
    UserInfo userInfo = dataSource.getUserInfo();

    if (userInfo != null && userInfo.getUID() != null) {
      final BradburyDataProvider service = ServiceFactory.createBradburyService(getBaseContext());
      dataSource.saveRatings(service.getLiveRatings(userInfo.getUID()));
    }
  }

  /**
   * Fetches genres through the ivi client, built with the default app version. A null list sends
   * the failure result and writes nothing.
   */
  private void requestGenres() {
    final List<GenreIvi> genres = ServiceFactory.createIviService(getBaseContext(), VodParamUtils.getDefaultAppVersion(getApplication()))
        .getGenres();
    if (genres != null) {
      new GenreWriter(getApplicationContext()).insertAll(genres);
      sendSuccessResult();
    } else {
      sendFailureResult();
    }
  }

  /**
   * Works like requestGenres, but for countries, stored through CountryWriter.
   */
  private void requestCountries() {
    final List<CountryIvi> countries = ServiceFactory.createIviService(getBaseContext(), VodParamUtils.getDefaultAppVersion(getApplication()))
        .getCountries();
    if (countries != null) {
      new CountryWriter(getApplicationContext()).insertAll(countries);
      sendSuccessResult();
    } else {
      sendFailureResult();
    }
  }

  /**
   * A null response sends nothing at all. On success, the user info is saved to preferences,
   * RESULT_USER_INFO is broadcast locally, and the install id is passed to crash reporting. On
   * unauthorized, the same intent goes to clearUserInfo, so listeners get RESULT_USER_INFO after
   * the local data is wiped. Any other failure is ignored.
   */
  private void requestUserInfo() {
    final BradburyDataProvider provider = ServiceFactory.createBradburyService(getBaseContext());
    ResponseApp<UserInfo> userInfoResponse = provider.getUserInfo2();
    if (userInfoResponse != null) {
      Intent intent = new Intent(RESULT_USER_INFO);
      if (userInfoResponse.isSuccessful()) {
        final UserInfo userInfo = userInfoResponse.getResult();
        // The result may be null and is saved as is; the null check further down only guards
        // setInstallId.
        AppPreferences.saveUserInfo(getApplicationContext(), userInfo);
        LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);

        if (userInfo != null) {
          CrashReporter.setInstallId(userInfo.getIID());
        }
      } else if (userInfoResponse.isUnauthorized()) {
        clearUserInfo(intent);
      }
    }
  }

  private void requestDeviceConfig(@Nullable String modelName) {
    final BradburyDataProvider bradburyService = ServiceFactory.createBradburyService(getBaseContext());
    // Null values become empty strings, so the provider gets non-null model, OS and name
    // arguments. The OS value is the SDK level as text, for example 28 becomes "28".
    String deviceModel = Strings.nullToEmpty(Build.MODEL);
    String osVersion = Strings.nullToEmpty(Integer.toString(Build.VERSION.SDK_INT));
    modelName = Strings.nullToEmpty(modelName);
    final DeviceConfig config = bradburyService.getDeviceConfig(deviceModel, osVersion, modelName);
    final LocalMainMediaCache mainMediaCache = LocalMainMediaCache.getInstance();
    // The config is stored in the in-memory main-media cache, even if the provider returned null.
    mainMediaCache.saveDeviceConfig(config);

    if (BradburyLogger.isDebugGradleBuildEnable()) {
      BradburyLogger.logDebug(LOG_TAG, " completed config: " + config);
    }
  }

  /**
   * Logs the user out locally in a fixed order: preferences, database data and cache, menu cache,
   * then the broadcast, then the crash install id. The broadcast is sent only after the data is
   * cleared, so receivers find it already empty.
   */
  private void clearUserInfo(Intent intent) {
    AppPreferences.saveUserInfo(getApplicationContext(), (UserInfo) null);

    //clear user data in db
    final AppDataSource dataSource = LocalMediaDataSource.getInstance(getApplicationContext());
    dataSource.clearData();
    dataSource.clearCache();

    final LocalMenuCache localMenuCache = LocalMenuCache.getInstance();
    localMenuCache.setApplicationAppMenu(null);

    LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
    CrashReporter.setInstallId(null);
  }

  /**
   * The returned token is not used here; anything that keeps it happens inside the ivi client.
   */
  private void requestIviSessionToken() {
    ServiceFactory.createIviService(getBaseContext(),
        VodParamUtils.getDefaultAppVersion(getApplication()))
        .getSessionToken();
  }

  private String getFavVideoType(Intent intent) {
    return intent.getStringExtra(EXTRA_FAV_VIDEO_TYPE);
  }

  private String getFavVideoId(Intent intent) {
    return intent.getStringExtra(EXTRA_FAV_VIDEO_ID);
  }

  /**
   * Returns an empty list unless a fetch succeeds. It fetches only when the type is non-null, a
   * user is stored, and CacheTimeManager reports the cache for that type as invalid. Types other
   * than "live", "movie" and "tvseries" do nothing. On success, stored likes of that type are
   * deleted before the new ones are inserted, and the TTL parsed from the response headers is
   * saved. A failed response leaves both the store and the TTL unchanged.
   */
  private List<LikeInfo> loadLikes(String videoType) {
    List<LikeInfo> likeInfoList = new ArrayList<>();
    if (videoType != null) {
      final BradburyDataProvider provider = ServiceFactory.createBradburyService(getBaseContext());
      final AppDataSource dataSource = LocalMediaDataSource.getInstance(getBaseContext());
      final CacheTimeManager cacheTimeManager = CacheTimeManager.getInstance(getBaseContext());

      final UserInfo userInfo = dataSource.getUserInfo();
      // The user id can still be null when the stored user has no UID; it is passed on unchanged.
      String userId = userInfo != null ? userInfo.getUID() : null;

      if (userInfo != null) {
        LikeStorage storage = new LikeStorage(getApplicationContext());
        switch (videoType) {
          case "live":
            if (!cacheTimeManager.isLivesCacheValid()) {
              // Live likes come from getLikedItemsByType, which takes no type argument, while
              // movies and series pass their type string to getLikedItems.
              ResponseArrayApp<LikeInfo> v2Response = provider.getLikedItemsByType(userId);
              if (v2Response.isSuccessful()) {
                likeInfoList = v2Response.getResult();
                storage.deleteByType(videoType);
                storage.insertAll(likeInfoList);
                cacheTimeManager.setLivesCacheTtl(NetworkUtils2.parseCacheTtl(v2Response.getHeaders()));
              }
            }
            break;
          case "movie":
            if (!cacheTimeManager.isMoviesCacheValid()) {
              ResponseArrayApp<LikeInfo> v2Response = provider.getLikedItems(userId, "movie");
              if (v2Response.isSuccessful()) {
                likeInfoList = v2Response.getResult();
                storage.deleteByType(videoType);
                storage.insertAll(likeInfoList);
                cacheTimeManager.setMoviesCacheTtl(NetworkUtils2.parseCacheTtl(v2Response.getHeaders()));
              }
            }
            break;
          case "tvseries":
            if (!cacheTimeManager.isSerialsCacheValid()) {
              ResponseArrayApp<LikeInfo> v2Response = provider.getLikedItems(userId, "tvseries");
              if (v2Response.isSuccessful()) {
                likeInfoList = v2Response.getResult();
                storage.deleteByType(videoType);
                storage.insertAll(likeInfoList);
                cacheTimeManager.setSerialsCacheTtl(NetworkUtils2.parseCacheTtl(v2Response.getHeaders()));
              }
            }
            break;
        }
      }
    }
    return likeInfoList;
  }

  /**
   * Requires a non-empty video id and a non-null type; otherwise it returns with no broadcast.
   * With no stored user, it sends -1 with the add flag false. On success, it resets the type's
   * cache time, stores the returned LikeInfo and sends 0 with the add flag true. A null server
   * result sends -1 with false. A missing app version is sent as -1.
   */
  private void likeVideo(Intent intent) {
    final String videoId = getFavVideoId(intent);
    final String videoType = getFavVideoType(intent);
    final int appVersion = intent.getIntExtra(EXTRA_APP_VERSION, -1);
    if (!TextUtils.isEmpty(videoId) && videoType != null) {
      final AppDataSource dataSource = LocalMediaDataSource.getInstance(getBaseContext());
      final UserInfo userInfo = dataSource.getUserInfo();
      final String userId = userInfo != null ? userInfo.getUID() : null;

      if (userInfo == null) {
        final Intent resultIntent = buildLikeResultIntent(-1, false);
        broadcastIntent(resultIntent);
      } else {
        final BradburyDataProvider provider = ServiceFactory.createBradburyService(getBaseContext());
        final LikeInfo v2 = provider.addLike2(userId, videoId, videoType, appVersion);

        if (v2 != null) {
          resetLikeCache(videoType);
          LikeStorage storage = new LikeStorage(getApplicationContext());
          storage.insert(v2);
          final Intent resultIntent = buildLikeResultIntent(0, true);
          broadcastIntent(resultIntent);
        } else {
          final Intent resultIntent = buildLikeResultIntent(-1, false);
          broadcastIntent(resultIntent);
        }
      }
    }
  }

  /**
   * Mirrors likeVideo but removes the like: the same input checks, and -1 with false when no user
   * is stored. A confirmed removal resets the cache time, deletes the stored row by entity id and
   * sends 0 with false. A rejected removal sends -1 with true.
   */
  private void unlikeVideo(Intent intent) {
    final String videoId = getFavVideoId(intent);
    final String videoType = getFavVideoType(intent);
    if (!TextUtils.isEmpty(videoId) && videoType != null) {
      final AppDataSource dataSource = LocalMediaDataSource.getInstance(getBaseContext());
      final UserInfo userInfo = dataSource.getUserInfo();
      final String userId = userInfo != null ? userInfo.getUID() : null;

      if (userInfo == null) {
        final Intent resultIntent = buildLikeResultIntent(-1, false);
        broadcastIntent(resultIntent);
      } else {
        final BradburyDataProvider provider = ServiceFactory.createBradburyService(getBaseContext());
        boolean isRemoved = provider.removeLike2(userId, videoId, videoType);
        if (isRemoved) {
          resetLikeCache(videoType);
          LikeStorage storage = new LikeStorage(getApplicationContext());
          storage.deleteByEntityId(videoId);
          final Intent resultIntent = buildLikeResultIntent(0, false);
          broadcastIntent(resultIntent);
        } else {
          final Intent resultIntent = buildLikeResultIntent(-1, true);
          broadcastIntent(resultIntent);
        }
      }
    }
  }

  /**
   * Maps the same three type strings as loadLikes to the matching CacheTimeManager mark call;
   * other types are ignored.
   */
  private void resetLikeCache(String videoType) {
    CacheTimeManager cacheTimeManager = CacheTimeManager.getInstance(getBaseContext());
    switch (videoType) {
      case "live":
        cacheTimeManager.markLivesUpdated();
        break;
      case "movie":
        cacheTimeManager.markMoviesUpdated();
        break;
      case "tvseries":
        cacheTimeManager.markSerialsUpdated();
        break;
    }
  }

  /**
   * onHandleIntent has already checked that the channel id is non-empty. A null list sends the
   * failure result and writes nothing.
   */
  private void requestEpg(String channelId) {
    final BradburyDataProvider service = ServiceFactory.createBradburyService(getBaseContext());
    List<EpgItem> data = service.getEpg(channelId);
    if (data != null) {
      new EpgWriter(getApplicationContext()).insertAll(data);
      sendSuccessResult();
    } else {
      sendFailureResult();
    }
  }

  /**
   * Sends the rating only when it is non-negative and the player type is non-empty. The null check
   * comes before unboxing the Boolean, which avoids a NullPointerException. Only a true answer
   * turns off the rating prompt flag; false, null and skipped calls leave it as it is.
   */
  private void setRating(int userRating, String playerType) {
    if (userRating >= 0 && !TextUtils.isEmpty(playerType)) {
      final BradburyDataProvider service = ServiceFactory.createBradburyService(getBaseContext());
      final Boolean isRated = service.sendUserRating(userRating, playerType);
      if (isRated != null && isRated) {
        AppPreferences.setShowRating(getApplicationContext(), false);
      }
    }
  }

  /**
   * Calls cancelIndent with the indent's service id, through a holder built with the default app
   * version. The outcome is reported on the refreshed-indent action: status 0 with the returned
   * Indent on success, otherwise only a status code.
   */
  private void refreshIndent(@NonNull Indent indent) {
    ResponseApp<Indent> response = ComponentProvider.createContextIdHolder(this, VodParamUtils.getDefaultAppVersion(this))
        .cancelIndent(indent.getServiceId());
    Intent intent = new Intent().setAction("com.talnemex.tele2.services.ACTION_INDENT_REFRESHED");
    intent.setPackage(getPackageName());
    // response is dereferenced without a null check, so this path expects cancelIndent to always
    // return an object.
    if (response.isSuccessful()) {
      intent.putExtra(RESULT_STATUS_CODE, 0);
      intent.putExtra(RESULT_INDENT, response.getResult());
    } else {
      com.talnemex.tele2.models.app.Error error = response.getError();
      intent.putExtra(RESULT_STATUS_CODE, error != null ? error.getStatusCode() : -1);
    }
    // Like buildResultIntent, this broadcast is limited to receivers in this app.
    sendBroadcast(intent);

  }

  private void sendFailureResult() {
    final Intent resultIntent = buildResultIntent(-1);
    sendBroadcast(resultIntent);
  }

  private void sendSuccessResult() {
    final Intent resultIntent = buildResultIntent(0);
    sendBroadcast(resultIntent);
  }

  /**
   * setPackage limits delivery to receivers in this app's package. The operation code is 0 or -1
   * as set by the callers.
   */
  private Intent buildResultIntent(int operationCode) {
    final Intent resultIntent = new Intent(RESULT_REST_API_SERVICE_INFO);
    resultIntent.putExtra(RESULT_REQUEST_OPERATION, operationCode);
    resultIntent.setPackage(getPackageName());
    return resultIntent;
  }

  /**
   * Adds to the generic result the flag saying whether the broadcast is about adding a like.
   */
  private Intent buildLikeResultIntent(int operationCode, boolean isAddLike) {
    final Intent resultIntent = buildResultIntent(operationCode);
    resultIntent.putExtra(RESULT_ADD_FAV_VIDEO, isAddLike);
    return resultIntent;
  }

  /**
   * Used only by the like handlers; it sends the intent with the same sendBroadcast call that the
   * result helpers use.
   */
  private void broadcastIntent(Intent resultIntent) {
    sendBroadcast(resultIntent);
  }
}
