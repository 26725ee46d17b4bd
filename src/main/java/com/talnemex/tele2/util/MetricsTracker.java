/*
 * Builds analytics events and sends each one both to the app's LogManager log and to
 * YandexMetrica. Nearly every public method is a static one-liner that picks a fixed event name
 * (category), an action and a title, then calls sendEvent; sendEvent rejects events with an empty
 * name or action and encodes the action and title as a one-key JSON body. The singleton instance
 * holds the state that spans calls: the player start time, the delayed exit-event handler and the
 * list of visited screens. The static first-showcase timestamp links markFirstShowcaseTime to a
 * single later sendWaitVideoDelayEvent.
 */
package com.talnemex.tele2.util;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.galbero.logger.LogManager;
import com.talnemex.tele2.models.app.ServiceItem;
import com.talnemex.tele2.util.crashlytics.CrashReporter;
import com.yandex.metrica.YandexMetrica;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Mixes static senders with instance state, so callers that time the player, schedule exit events
 * or record screens must go through getInstance rather than the static methods alone.
 */
public class MetricsTracker {

    /**
     * Log tag used for the debug, warning and error lines written by this class.
     */
    private final static String TAG = BradburyLogger.makeLogTag(MetricsTracker.class);

    // Marks that the wait-video event has already been sent
    private static final long DATA_ALREADY_SEND = -1000L;

    /**
     * The strings from here down are sent verbatim as event names, action keys or titles, so
     * editing any of them changes what the analytics backend receives and splits its reports from
     * earlier data. Constants starting with an underscore are used as event names (categories).
     */
    private static final String BEHAVIOR = "_Действие";
    private static final String USER_BEHAVIOR_CATEGORY = "_Поведение";
    private static final String BEHAVIOR_OPEN = "_open";
    private static final String BEHAVIOR_ACTION_ROTATE_DEVICE = "Поворот девайса";
    private static final String ORIENTATION_LANDSCAPE = "В ландшафтный";
    private static final String ORIENTATION_PORTRAIT = "В портретный";
    private static final String BEHAVIOR_MENU_ACTION = "Панель меню";
    private static final String BEHAVIOR_SETTINGS_ACTION = "Панель настроек";
    private static final String BEHAVIOR_SCALE_CHANGE = "Изменение масштабирования";
    private static final String BEHAVIOR_BY_DOUBLE_TAP = "Двойным тапом";
    private static final String BEHAVIOR_SETTINGS_PANEL = "В панели настроек";
    private static final String BEHAVIOR_VOLUME_CHANGE = "Изменение громкости";
    private static final String BEHAVIOR_SYSTEM = "Системное";
    private static final String BEHAVIOR_BRIGHTNESS_CHANGE = "Изменение яркости";
    private static final String SEARCH_DIALOG_OPEN = "Диалог поиска";
    private static final String BEHAVIOR_BY_SWIPE = "Свайпом";
    private static final String BEHAVIOR_VIDEO_QUALITY_CHANGE = "Смена качества видео";
    private static final String BEHAVIOR_SUBTITLES_ACTION = "Открытие подсказок";
    private static final String BEHAVIOR_LIKE_FILM_ACTION = "Лайк фильма/сериала";
    private static final String BEHAVIOR_LIKE_LIVE_ACTION = "Лайк канала";
    private static final String BEHAVIOR_DISLIKE_FILM_ACTION = "Дислайк фильма/сериала";
    private static final String BEHAVIOR_DISLIKE_LIVE_ACTION = "Дислайк канала";
    private static final String BEHAVIOR_EPG_OPEN_ACTION = "Открытие EPG";
    private static final String EPG_ORIENTATION_LANDSCAPE = "В ландшафтном";
    private static final String EPG_ORIENTATION_PORTRAIT = "В портретном";
    private static final String BEHAVIOR_SEARCH_QUERY = "Поисковый запрос";
    private static final String BEHAVIOR_CHANNEL_SWITCH_ACTION = "Переключение канала";
    private static final String CHANNEL_SWITCH_OVERLAY = "Из оверлея плеера LIVE";
    private static final String CHANNEL_SWITCH_EPG = "Из EPG плеера LIVE";
    private static final String TOUR_ACTION = "Тур при первом запуске";
    private static final String TOUR_SKIPPED = "Пропущен";
    private static final String TOUR_WATCHED = "Просмотрен";
    private static final String BEHAVIOR_WAIT_VIDEO_NOT_INIT_TIME = "Задержка запуска видео после старта приложения";

    /**
     * Tap events use this event name; the action says what was tapped and the title is either a
     * fixed location string or a caller-supplied name.
     */
    private static final String TAP_CATEGORY = "_Тап";
    private static final String TAP_ACTION = "_tap";
    private static final String TAP_BY_CHANNEL_ACTION = "Тап по каналу";
    private static final String TAP_BY_LOGO_IN_MENU_ACTION = "Тап по лого Acme в меню";
    private static final String TAP_BY_COVER_IN_CATALOG_ACTION = "Тап по обложке в каталоге";
    private static final String TAP_BY_COVER_IN_IVI_PLAYER_ACTION = "Тап по обложке в панели-селекторе плеера ivi";
    private static final String TAP_BY_SERIES_ACTION = "Тап по серии";
    private static final String TAP_BY_SERIES_IVI_PLAYER_ACTION = "Тап по серии";
    private static final String TAP_IN_IVI_CARD = "В карточке сериала ivi";
    private static final String TAP_BY_TRANSFER_ACTION = "Тап по передаче";
    private static final String TAP_IN_LIVE_PLAYER = "В панели-селекторе плеера LIVE";
    private static final String TAP_IN_IVI_FILM_CARD = "В карточке фильма ivi";
    private static final String TAP_IN_IVI_SERIAL_CARD = "В карточке сериала ivi";
    private static final String TAP_IN_IVI_PLAYER_SELECTOR = "В панели-селекторе плеера ivi";
    private static final String TAP_BY_COVER_IN_COLLECTION_ACTION = "Тап по обложке в подборке";
    private static final String TAP_BY_COVER_IN_MOVIE_SERIES_CARD_ACTION = "Тап по обложке в карточке фильма/сериала";
    private static final String TAP_BY_BANNER_ACTION = "Тап по баннеру";
    private static final String TAP_BY_COVER_IN_SHOWCASE_ACTION = "Тап по обложке на витрине";
    private static final String TAP_BY_COVER_IN_SEARCH_ACTION = "Тап по обложке в поиске";
    private static final String TAP_BY_CHANNEL_IN_SEARCH_ACTION = "Тап по каналу в поиске";

    /**
     * Error-screen events send this name with a fixed action per error screen and the shared open
     * title.
     */
    private static final String ERROR = "_Ошибка";
    private static final String ERROR_INVALID_SMS_CODE_ACTION = "Неверный код из SMS";
    private static final String ERROR_NO_CONNECTION_ACTION = "Нет связи";
    private static final String ERROR_NO_MONEY_ACTION = "Нет денег на счету";
    private static final String ERROR_ANY_ERROR_ACTION = "Что-то пошло не так";

    /**
     * Showcase and catalog events put the caller's title in the action slot and this constant in
     * the title slot, which is the reverse of most other events.
     */
    private static final String SHOWCASE_CATEGORY = "_Витрина";
    private static final String SHOWCASE_OPEN_ACTION = "_open";

    private static final String IVI_CATEGORY = "_Каталог ivi";
    private static final String IVI_FILTERED_ACTION = "Отфильтрован";
    private static final String IVI_COLLECTION_CATEGORY = "_Подборка ivi";
    private static final String IVI_COLLECTION_CATALOG_ACTION = "Каталог подборок";
    private static final String IVI_COLLECTION_ACTION = "Подборка";
    private static final String IVI_CONTENT_CATEGORY = "_Контент ivi";
    private static final String IVI_FILM_CARD_ACTION = "Карточка фильма";
    private static final String IVI_SERIAL_CARD_ACTION = "Карточка сериала";
    private static final String IVI_PURCHASE_FILM_VARIANTS_ACTION = "Варианты покупки фильма";
    private static final String IVI_PURCHASE_SERIAL_VARIANTS_ACTION = "Варианты покупки сериала";

    /**
     * Purchase events carry the content or service title as the event title.
     */
    private static final String PURCHASE_CATEGORY = "_Покупка";
    private static final String PURCHASE_RENT_FILM_ACTION = "Покупка/аренда фильма";
    private static final String PURCHASE_RENT_SERIAL_ACTION = "Покупка/аренда сериала";
    private static final String PURCHASE_TRIAL_SUBSCRIPTION_ACTION = "Подключение триальной подписки";
    private static final String PURCHASE_SUBSCRIPTION_ACTION = "Покупка подписки";
    private static final String PURCHASE_SUBSCRIPTION_OFF_ACTION = "Отключение подписки";

    /**
     * The active-time constants are used by the instance methods that measure time since
     * startPlayerTimer; the last three become the action, telling live, VoD and trailer apart.
     */
    private static final String PLAYER_CATEGORY = "_Плеер";
    private static final String PLAYER_START_LIVE_ACTION = "LIVE";
    private static final String PLAYER_START_CONTENT_ACTION = "ivi контент";
    private static final String PLAYER_START_TRAILER_ACTION = "ivi трейлер";
    private static final String PLAYER_START_LIVE_PLAYER_ACTION = "Старт плеера Live";
    private static final String PLAYER_ACTIVE_TIME_ACTION = "PlayerActiveTime";
    private static final String PLAYER_ACTIVE_TIME_TAP_IN_LIVE_PLAYER = "LIVE";
    private static final String PLAYER_ACTIVE_TIME_TAP_IN_VOD_PLAYER = "VoD";
    private static final String PLAYER_ACTIVE_TIME_TAP_IN_TRAILER_PLAYER = "Трейлер";

    private static final String AUTH_CATEGORY = "_Авторизация";
    private static final String AUTH_PHONE_ACTION = "Номер телефона";
    private static final String AUTH_PHONE_ENTERED = "Введен";
    private static final String AUTH_SMS_CODE_ACTION = "Код входа из смс";
    private static final String SMS_CODE_CONFIRMED = "Подтвержден";

    private static final String MESSAGE_CATEGORY = "_Сообщение";
    private static final String RATE_APP_MESSAGE = "Оцените приложение";
    private static final String RATE_APP_GO_TO_PLAY_MARKET = "Переход в Play";
    private static final String UPDATE_REQUIRED_MESSAGE = "Необходимо обновиться";
    private static final String UPDATE_AVAILABLE_MESSAGE = "Доступно обновление";

    private static final String PROFILE_CATEGORY = "_Профиль";
    private static final String PROFILE_ACTION = "Профиль";
    private static final String PROFILE_SUBSCRIPTIONS_ACTION = "Список подписок";
    private static final String PROFILE_SUBSCRIPTION_CARD_ACTION = "Карточка подписки";
    private static final String PROFILE_EMAIL_ACTION = "Email";
    private static final String PROFILE_TIMEZONE_ACTION = "Часовой пояс";
    private static final String PROFILE_ABOUT_ACTION = "О приложении";
    private static final String PROFILE_FEEDBACK_ACTION = "Обратная связь";

    /**
     * Both names are used as event names without a leading underscore; exit events take their
     * action from a screen title, and visitor-flow events take it from a screen count.
     */
    private static final String EXIT_ACTION = "Exit";
    private static final String VISITOR_FLOW_ACTION = "VisitorFlow";

    /**
     * Volatile so the double-checked locking in getInstance never hands out a reference to a
     * partly built object.
     */
    private static volatile MetricsTracker instance;
    /**
     * Static timestamp with three states: -1 means not yet marked, a real time in milliseconds
     * means marked, and DATA_ALREADY_SEND means the delay event has already been sent. It lives
     * for the whole process, so the delay event can go out at most once per process.
     */
    private static long firstShowcaseTime = -1;
    /**
     * Runs the delayed exit events; one handler serves every startExitTimer call, so
     * resetExitTimer cancels all of them at once.
     */
    private Handler exitHandler;
    /**
     * Screen names in the order they were added, created lazily on the first non-empty name and
     * capped near 50 entries by addVisibleFlowScreen2.
     */
    private List<String> visibleFlow;
    /**
     * Set after the first sendVisibleFlow call and never cleared, so the flow is sent at most once
     * per instance.
     */
    private boolean flowSent = false;

    /**
     * Wall-clock milliseconds saved by startPlayerTimer; the three active-time methods subtract it
     * from the current time. Until startPlayerTimer has run it holds 0.
     */
    private long playerStartTime;

    private MetricsTracker() {
        // A Handler built without a Looper binds to the calling thread's Looper, so the thread
        // that first calls getInstance must have one; Android throws at construction otherwise.
        exitHandler = new Handler();
    }

    /**
     * The lock is only taken while no instance exists; the second null check stops two threads
     * that both saw null from each creating an instance.
     */
    public static MetricsTracker getInstance() {
        if (instance == null) {
            synchronized (MetricsTracker.class) {
                if (instance == null) {
                    instance = new MetricsTracker();
                }
            }
        }
        return instance;
    }

    /**
     * Call this when playback starts, before any of the active-time methods, because they all
     * measure from this value.
     */
    public void startPlayerTimer() {
        playerStartTime = System.currentTimeMillis();
    }

    /**
     * Only the landscape and portrait orientation constants produce an event; any other value,
     * such as undefined, is only logged as a warning.
     */
    public static void sendDeviceRotationEvent(@NonNull Context context, int orientation) {
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            sendEvent(context, BEHAVIOR, BEHAVIOR_ACTION_ROTATE_DEVICE, ORIENTATION_LANDSCAPE);
        } else if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            sendEvent(context, BEHAVIOR, BEHAVIOR_ACTION_ROTATE_DEVICE, ORIENTATION_PORTRAIT);
        } else {
            BradburyLogger.logWarning(TAG, " Unknown configuration orientation: "+orientation);
        }
    }

    public static void sendMenuOpenEvent(@NonNull Context context) {
        sendEvent(context, BEHAVIOR, BEHAVIOR_MENU_ACTION, BEHAVIOR_OPEN);
    }

    public static void sendSettingsOpenEvent(@NonNull Context context) {
        sendEvent(context, BEHAVIOR, BEHAVIOR_SETTINGS_ACTION, BEHAVIOR_OPEN);
    }

    /**
     * The channel name is sent as the title; a null name is sent as an empty string, because
     * buildEventBody converts null to "".
     */
    public static void sendChannelTapEvent(@NonNull Context context, String channelName) {
        sendEvent(context, TAP_CATEGORY, TAP_BY_CHANNEL_ACTION, channelName);
    }

    public static void sendLogoTapEvent(@NonNull Context context) {
        sendEvent(context, TAP_CATEGORY, TAP_BY_LOGO_IN_MENU_ACTION, TAP_ACTION);
    }

    public static void sendCatalogCoverTapEvent(@NonNull Context context, String contentName) {
        sendEvent(context, TAP_CATEGORY, TAP_BY_COVER_IN_CATALOG_ACTION, contentName);
    }

    public static void sendIviPlayerCoverTapEvent(@NonNull Context context) {
        sendEvent(context, TAP_CATEGORY, TAP_BY_COVER_IN_IVI_PLAYER_ACTION, TAP_ACTION);
    }

    public static void sendSeriesTapEvent(@NonNull Context context) {
        sendEvent(context, TAP_CATEGORY, TAP_BY_SERIES_ACTION, TAP_IN_IVI_CARD);
    }

    public static void sendTransferTapLiveEvent(@NonNull Context context) {
        sendEvent(context, TAP_CATEGORY, TAP_BY_TRANSFER_ACTION, TAP_IN_LIVE_PLAYER);
    }

    /**
     * contentType 1 selects the film-card title and 2 the serial-card title; any other value sends
     * nothing and logs nothing.
     */
    public static void trackChannelClick(@NonNull Context context, int contentType) {
        switch (contentType) {
            case 1:
                sendEvent(context, TAP_CATEGORY, TAP_BY_TRANSFER_ACTION, TAP_IN_IVI_FILM_CARD);
                break;
            case 2:
                sendEvent(context, TAP_CATEGORY, TAP_BY_TRANSFER_ACTION, TAP_IN_IVI_SERIAL_CARD);
                break;
            default:
                break;
        }
    }

    public static void sendCollectionCoverTapEvent(@NonNull Context context, String collectionTitle) {
        sendEvent(context, TAP_CATEGORY, TAP_BY_COVER_IN_COLLECTION_ACTION, collectionTitle);
    }

    public static void trackVideoClick(@NonNull Context context, String movieSeriesTitle) {
        sendEvent(context, TAP_CATEGORY, TAP_BY_COVER_IN_MOVIE_SERIES_CARD_ACTION, movieSeriesTitle);
    }

    public static void sendBannerTapEvent(@NonNull Context context, String bannerTitle) {
        sendEvent(context, TAP_CATEGORY, TAP_BY_BANNER_ACTION, bannerTitle);
    }

    public static void sendSeriesTapIviPlayerEvent(@NonNull Context context) {
        sendEvent(context, TAP_CATEGORY, TAP_BY_SERIES_IVI_PLAYER_ACTION, TAP_IN_IVI_PLAYER_SELECTOR);
    }

    /**
     * Sends the invalid-SMS-code error action; no other shown method uses that action.
     */
    public static void trackUnauthorized(@NonNull Context context) {
        sendEvent(context, ERROR, ERROR_INVALID_SMS_CODE_ACTION, BEHAVIOR_OPEN);
    }

    public static void trackNoConnectionScreen(@NonNull Context context) {
        sendEvent(context, ERROR, ERROR_NO_CONNECTION_ACTION, BEHAVIOR_OPEN);
    }

    public static void trackNotEnoughMoneyScreen(@NonNull Context context) {
        sendEvent(context, ERROR, ERROR_NO_MONEY_ACTION, BEHAVIOR_OPEN);
    }

    public static void trackErrorScreen(@NonNull Context context) {
        sendEvent(context, ERROR, ERROR_ANY_ERROR_ACTION, BEHAVIOR_OPEN);
    }

    public static void sendShowcaseCoverTapEvent(@NonNull Context context, String blockName) {
        sendEvent(context, TAP_CATEGORY, TAP_BY_COVER_IN_SHOWCASE_ACTION, blockName);
    }

    public static void sendSearchCoverTapEvent(@NonNull Context context, String contentName) {
        sendEvent(context, TAP_CATEGORY, TAP_BY_COVER_IN_SEARCH_ACTION, contentName);
    }

    public static void sendSearchChannelTapEvent(@NonNull Context context, String channelName) {
        sendEvent(context, TAP_CATEGORY, TAP_BY_CHANNEL_IN_SEARCH_ACTION, channelName);
    }

    public static void sendScaleChangeDoubleTapEvent(@NonNull Context context) {
        sendEvent(context, BEHAVIOR, BEHAVIOR_SCALE_CHANGE, BEHAVIOR_BY_DOUBLE_TAP);
    }

    public static void sendScaleChangeSettingsEvent(@NonNull Context context) {
        sendEvent(context, BEHAVIOR, BEHAVIOR_SCALE_CHANGE, BEHAVIOR_SETTINGS_PANEL);
    }

    public static void sendVolumeChangeSystemEvent(@NonNull Context context) {
        sendEvent(context, BEHAVIOR, BEHAVIOR_VOLUME_CHANGE, BEHAVIOR_SYSTEM);
    }

    public static void sendVolumeChangeSettingsEvent(@NonNull Context context) {
        sendEvent(context, BEHAVIOR, BEHAVIOR_VOLUME_CHANGE, BEHAVIOR_SETTINGS_PANEL);
    }

    public static void sendBrightnessChangeSettingsEvent(@NonNull Context context) {
        sendEvent(context, BEHAVIOR, BEHAVIOR_BRIGHTNESS_CHANGE, BEHAVIOR_SETTINGS_PANEL);
    }

    public static void sendSearchDialogOpenEvent(@NonNull Context context) {
        sendEvent(context, BEHAVIOR, SEARCH_DIALOG_OPEN, BEHAVIOR_OPEN);
    }

    public static void sendBrightnessSwipeEvent(@NonNull Context context) {
        sendEvent(context, BEHAVIOR, BEHAVIOR_BRIGHTNESS_CHANGE, BEHAVIOR_BY_SWIPE);
    }

    public static void sendVideoQualityChangeEvent(@NonNull Context context) {
        sendEvent(context, BEHAVIOR, BEHAVIOR_VIDEO_QUALITY_CHANGE, BEHAVIOR_SETTINGS_PANEL);
    }

    public static void sendVolumeSwipeEvent(@NonNull Context context) {
        sendEvent(context, BEHAVIOR, BEHAVIOR_VOLUME_CHANGE, BEHAVIOR_BY_SWIPE);
    }

    public static void sendSubtitlesOpenEvent(@NonNull Context context) {
        sendEvent(context, BEHAVIOR, BEHAVIOR_SUBTITLES_ACTION, BEHAVIOR_SETTINGS_PANEL);
    }

    /**
     * Because showcaseTitle is the action, a null or empty title makes canSendEvent reject the
     * event, and the failure is reported instead.
     */
    public static void sendShowcaseOpenEvent(@NonNull Context context, String showcaseTitle) {
        sendEvent(context, SHOWCASE_CATEGORY, showcaseTitle, SHOWCASE_OPEN_ACTION);
    }

    /**
     * Like sendShowcaseOpenEvent, the catalog name is the action key, so an empty name is rejected
     * rather than sent.
     */
    public static void sendIviCatalogEvent(@NonNull Context context, String catalogName) {
        sendEvent(context, IVI_CATEGORY, catalogName, SHOWCASE_OPEN_ACTION);
    }

    public static void sendIviCatalogFilteredEvent(@NonNull Context context, String catalogName) {
        sendEvent(context, IVI_CATEGORY, catalogName, IVI_FILTERED_ACTION);
    }

    public static void sendIviCollectionCatalogEvent(@NonNull Context context) {
        sendEvent(context, IVI_COLLECTION_CATEGORY, IVI_COLLECTION_CATALOG_ACTION, BEHAVIOR_OPEN);
    }

    public static void sendIviCollectionEvent(@NonNull Context context, String collectionName) {
        sendEvent(context, IVI_COLLECTION_CATEGORY, IVI_COLLECTION_ACTION, collectionName);
    }

    public static void sendIviFilmCardEvent(@NonNull Context context, String filmName) {
        sendEvent(context, IVI_CONTENT_CATEGORY, IVI_FILM_CARD_ACTION, filmName);
    }

    public static void sendIviSerialCardEvent(@NonNull Context context, String serialName) {
        sendEvent(context, IVI_CONTENT_CATEGORY, IVI_SERIAL_CARD_ACTION, serialName);
    }

    /**
     * 1 means film and 2 means serial; other content types are dropped silently, the same mapping
     * as sendPurchaseRentEvent.
     */
    public static void sendIviPurchaseVariantsEvent(@NonNull Context context, String filmTitle, int contentType) {
        switch (contentType) {
            case 1:
                sendEvent(context, IVI_CONTENT_CATEGORY, IVI_PURCHASE_FILM_VARIANTS_ACTION, filmTitle);
                break;
            case 2:
                sendEvent(context, IVI_CONTENT_CATEGORY, IVI_PURCHASE_SERIAL_VARIANTS_ACTION, filmTitle);
                break;
            default:
                break;
        }
    }

    public static void sendPurchaseRentEvent(@NonNull Context context, String contentName, int contentType) {
        switch (contentType) {
            case 1:
                sendEvent(context, PURCHASE_CATEGORY, PURCHASE_RENT_FILM_ACTION, contentName);
                break;
            case 2:
                sendEvent(context, PURCHASE_CATEGORY, PURCHASE_RENT_SERIAL_ACTION, contentName);
                break;
            default:
                break;
        }
    }

    /**
     * Forwards the service's metric title and trial flag, so the trial flag alone picks the trial
     * or the paid subscription action.
     */
    public static void sendPurchaseServiceEvent(@NonNull Context context, @NonNull ServiceItem service) {
        sendPurchaseSubscriptionEvent(context, service.getAppMetricTitle(), service.isTrial());
    }

    public static void trackChannel(@NonNull Context context, String playerTab) {
        sendEvent(context, PLAYER_CATEGORY, PLAYER_START_LIVE_ACTION, playerTab);
    }

    /**
     * Both 0 and 1 count as regular content and 2 as a trailer; every other value sends nothing.
     */
    public static void sendPlayerContentEvent(@NonNull Context context, String tabName, int contentType) {

        switch (contentType) {
            case 0:
            case 1:
                sendEvent(context, PLAYER_CATEGORY, PLAYER_START_CONTENT_ACTION, tabName);
                break;
            case 2:
                sendEvent(context, PLAYER_CATEGORY, PLAYER_START_TRAILER_ACTION, tabName);
                break;
            default:
        }
    }

    /**
     * Example: trial true with title "Kino" sends the trial action with body {trial-action:
     * "Kino"}; trial false sends the same title under the paid subscription action.
     */
    public static void sendPurchaseSubscriptionEvent(@NonNull Context context, String serviceTitle, boolean trial) {
        if (trial) {
            sendEvent(context, PURCHASE_CATEGORY, PURCHASE_TRIAL_SUBSCRIPTION_ACTION, serviceTitle);
        } else {
            sendEvent(context, PURCHASE_CATEGORY, PURCHASE_SUBSCRIPTION_ACTION, serviceTitle);
        }
    }

    public static void sendSubscriptionOffEvent(@NonNull Context context, String serviceTitle) {
        sendEvent(context, PURCHASE_CATEGORY, PURCHASE_SUBSCRIPTION_OFF_ACTION, serviceTitle);
    }

    public static void sendPhoneAuthEvent(@NonNull Context context) {
        sendEvent(context, AUTH_CATEGORY, AUTH_PHONE_ACTION, BEHAVIOR_OPEN);
    }

    public static void sendPhoneEnteredEvent(@NonNull Context context) {
        sendEvent(context, AUTH_CATEGORY, AUTH_PHONE_ACTION, AUTH_PHONE_ENTERED);
    }

    public static void sendSmsCodeEvent(@NonNull Context context) {
        sendEvent(context, AUTH_CATEGORY, AUTH_SMS_CODE_ACTION, BEHAVIOR_OPEN);
    }

    public static void sendSmsCodeConfirmedEvent(@NonNull Context context) {
        sendEvent(context, AUTH_CATEGORY, AUTH_SMS_CODE_ACTION, SMS_CODE_CONFIRMED);
    }

    /**
     * The message name becomes the action, so an empty name is rejected by canSendEvent.
     */
    public static void sendMessageEvent(@NonNull Context context, String messageName) {
        sendEvent(context, MESSAGE_CATEGORY, messageName, BEHAVIOR_OPEN);
    }

    public static void sendRateAppEvent(@NonNull Context context) {
        sendEvent(context, MESSAGE_CATEGORY, RATE_APP_MESSAGE, RATE_APP_GO_TO_PLAY_MARKET);
    }

    /**
     * The rating goes out as its decimal text, e.g. 4 becomes "4" under the rate-app action; no
     * range is checked.
     */
    public static void sendRateAppValueEvent(@NonNull Context context, int ratingValue) {
        sendEvent(context, MESSAGE_CATEGORY, RATE_APP_MESSAGE, Integer.toString(ratingValue));
    }

    /**
     * isNeed true reports the required-update message, false the optional one.
     */
    public static void sendUpdateEvent(@NonNull Context context, boolean isNeed) {
        if (isNeed) {
            sendEvent(context, MESSAGE_CATEGORY, UPDATE_REQUIRED_MESSAGE, BEHAVIOR_OPEN);
        } else {
            sendEvent(context, MESSAGE_CATEGORY, UPDATE_AVAILABLE_MESSAGE, BEHAVIOR_OPEN);
        }
    }

    public static void sendLikeEvent(@NonNull Context context, String contentName, String contentType) {
        // nullToEmpty lets a null type reach the switch as "", which falls to the default branch
        // instead of throwing a NullPointerException on the string switch.
        String type = com.google.common.base.Strings.nullToEmpty(contentType);
        switch (type) {
            // "tvseries" and "movie" share the film/series action, while "live" uses the channel
            // action; matching is exact and case-sensitive.
            case "tvseries":
            case "movie":
                sendEvent(context, BEHAVIOR, BEHAVIOR_LIKE_FILM_ACTION, contentName);
                break;
            case "live":
                sendEvent(context, BEHAVIOR, BEHAVIOR_LIKE_LIVE_ACTION, contentName);
                break;
            default:
                BradburyLogger.logWarning(TAG, " Unknown type: " + type + " missing send like event yandex ");
                break;
        }
    }

    public static void sendDislikeEvent(@NonNull Context context, String contentName, String contentType) {
        // Same type handling as sendLikeEvent; a null or unknown type is only logged.
        String type = com.google.common.base.Strings.nullToEmpty(contentType);
        switch (type) {
            case "tvseries":
            case "movie":
                sendEvent(context, BEHAVIOR, BEHAVIOR_DISLIKE_FILM_ACTION, contentName);
                break;
            case "live":
                sendEvent(context, BEHAVIOR, BEHAVIOR_DISLIKE_LIVE_ACTION, contentName);
                break;
            default:
                BradburyLogger.logWarning(TAG, " Unknown type: " + type + " missing send dislike event yandex ");
                break;
        }
    }

    /**
     * Mirrors sendDeviceRotationEvent but uses the EPG action and its own orientation titles.
     */
    public static void sendEpgOpenEvent(@NonNull Context context, int orientation) {
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            sendEvent(context, BEHAVIOR, BEHAVIOR_EPG_OPEN_ACTION, EPG_ORIENTATION_LANDSCAPE);
        } else if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            sendEvent(context, BEHAVIOR, BEHAVIOR_EPG_OPEN_ACTION, EPG_ORIENTATION_PORTRAIT);
        } else {
            BradburyLogger.logWarning(TAG, " Unknown configuration orientation: "+orientation);
        }
    }

    public static void sendSearchQueryEvent(@NonNull Context context, String searchQuery) {
        sendEvent(context, BEHAVIOR, BEHAVIOR_SEARCH_QUERY, searchQuery);
    }

    public static void sendProfileOpenEvent(@NonNull Context context) {
        sendEvent(context, PROFILE_CATEGORY, PROFILE_ACTION, BEHAVIOR_OPEN);
    }

    public static void sendSubscriptionListEvent(@NonNull Context context) {
        sendEvent(context, PROFILE_CATEGORY, PROFILE_SUBSCRIPTIONS_ACTION, BEHAVIOR_OPEN);
    }

    public static void sendSubscriptionCardEvent(@NonNull Context context, String subscriptionName) {
        sendEvent(context, PROFILE_CATEGORY, PROFILE_SUBSCRIPTION_CARD_ACTION, subscriptionName);
    }

    public static void sendEmailEvent(@NonNull Context context) {
        sendEvent(context, PROFILE_CATEGORY, PROFILE_EMAIL_ACTION, BEHAVIOR_OPEN);
    }

    public static void sendTimezoneEvent(@NonNull Context context) {
        sendEvent(context, PROFILE_CATEGORY, PROFILE_TIMEZONE_ACTION, BEHAVIOR_OPEN);
    }

    public static void trackAboutAppScreen(@NonNull Context context) {
        sendEvent(context, PROFILE_CATEGORY, PROFILE_ABOUT_ACTION, BEHAVIOR_OPEN);
    }

    public static void sendFeedbackEvent(@NonNull Context context) {
        sendEvent(context, PROFILE_CATEGORY, PROFILE_FEEDBACK_ACTION, BEHAVIOR_OPEN);
    }

    public static void sendChannelSwitchOverlayEvent(@NonNull Context context) {
        sendEvent(context, BEHAVIOR, BEHAVIOR_CHANNEL_SWITCH_ACTION, CHANNEL_SWITCH_OVERLAY);
    }

    public static void sendChannelSwitchEpgEvent(@NonNull Context context) {
        sendEvent(context, BEHAVIOR, BEHAVIOR_CHANNEL_SWITCH_ACTION, CHANNEL_SWITCH_EPG);
    }

    public static void sendTourSkippedEvent(@NonNull Context context) {
        sendEvent(context, USER_BEHAVIOR_CATEGORY, TOUR_ACTION, TOUR_SKIPPED);
    }

    public static void sendTourWatchedEvent(@NonNull Context context) {
        sendEvent(context, USER_BEHAVIOR_CATEGORY, TOUR_ACTION, TOUR_WATCHED);
    }

    /**
     * Reports whole seconds since startPlayerTimer under the live action; toSeconds rounds down,
     * so 59,999 ms gives "59".
     */
    public void trackFullscreen(@NonNull Context context) {
        long activeTime = System.currentTimeMillis() - playerStartTime;
        int seconds = (int) TimeUnit.MILLISECONDS.toSeconds(activeTime);
        sendEvent(context, PLAYER_ACTIVE_TIME_ACTION, PLAYER_ACTIVE_TIME_TAP_IN_LIVE_PLAYER, Integer.toString(seconds));
    }

    /**
     * Same calculation as trackFullscreen, reported under the VoD action.
     */
    public void sendPlayerVodActiveTimeEvent(@NonNull Context context) {
        long activeTime = System.currentTimeMillis() - playerStartTime;
        int seconds = (int) TimeUnit.MILLISECONDS.toSeconds(activeTime);
        sendEvent(context, PLAYER_ACTIVE_TIME_ACTION, PLAYER_ACTIVE_TIME_TAP_IN_VOD_PLAYER, Integer.toString(seconds));
    }

    /**
     * Same calculation again, reported under the trailer action.
     */
    public void sendPlayerTrailerActiveTimeEvent(@NonNull Context context) {
        long activeTime = System.currentTimeMillis() - playerStartTime;
        int seconds = (int) TimeUnit.MILLISECONDS.toSeconds(activeTime);
        sendEvent(context, PLAYER_ACTIVE_TIME_ACTION, PLAYER_ACTIVE_TIME_TAP_IN_TRAILER_PLAYER, Integer.toString(seconds));
    }

    /**
     * The title acts as the action key, so startExitTimer only schedules this call when the title
     * is non-empty.
     */
    private static void sendExitEvent(@NonNull Context context, String title, String screen) {
        sendEvent(context, EXIT_ACTION, title, screen);
    }

    /**
     * The action is the number of screens and the title their comma-joined names, e.g. ["Home",
     * "Player"] gives action "2" and body {"2": "Home,Player"}. A null or empty list sends
     * nothing.
     */
    private static void sendVisitorFlowEvent(@NonNull Context context, @Nullable List<String> visibleFlow) {
        if (visibleFlow != null && !visibleFlow.isEmpty()) {
            String visibleFlowCollection = TextUtils.join(",", visibleFlow);
            String itemsCount = Integer.toString(visibleFlow.size());
            sendEvent(context, VISITOR_FLOW_ACTION, itemsCount, visibleFlowCollection);
        }
    }

    /**
     * Nothing is sent for a null or empty channel title.
     */
    public static void sendPlayerStartLiveEvent(@NonNull Context context, @Nullable String channelTitle) {
        if (!TextUtils.isEmpty(channelTitle)) {
            sendEvent(context, PLAYER_CATEGORY, PLAYER_START_LIVE_PLAYER_ACTION, channelTitle);
        }
    }

    /**
     * Sends at most one event per process: the time since markFirstShowcaseTime, put into a
     * bucket. If no time was marked it reports the problem to CrashReporter and logs an error; if
     * already sent it only logs a warning.
     */
    public static void sendWaitVideoDelayEvent(@NonNull Context context) {

        if (firstShowcaseTime != -1) {
            if (firstShowcaseTime != DATA_ALREADY_SEND) {

                long delay = System.currentTimeMillis() - firstShowcaseTime;
                long seconds = TimeUnit.MILLISECONDS.toSeconds(delay);

                // The sent marker is stored before the range check, so even a negative delay
                // (clock moved back) uses up the single send without any event.
                firstShowcaseTime = DATA_ALREADY_SEND;

                if (seconds >= 0) {
                    StringBuilder sbTitle = new StringBuilder();
                    sbTitle.append("От");

                    // The ranges share their edges and the first match wins, so exactly 5 s lands
                    // in the first bucket. Example: a 7,400 ms delay gives 7 s and the second
                    // bucket; 75 s falls through every range to the last bucket.
                    if (seconds >= 0 && seconds <= 5) {
                        sbTitle.append(" 0 до 5 ");
                    } else if (seconds >= 5 && seconds <= 10) {
                        sbTitle.append(" 5 до 10 ");
                    } else if (seconds >= 10 && seconds <= 30) {
                        sbTitle.append(" 10 до 30 ");
                    } else if (seconds >= 30 && seconds <= 60) {
                        sbTitle.append(" 30 до 60 ");
                    } else {
                        sbTitle.append(" 60 ");
                    }

                    sbTitle.append("секунд");

                    // Uses the underscore behavior category, not the plain behavior event name
                    // used by most behavior events.
                    sendEvent(context, USER_BEHAVIOR_CATEGORY, BEHAVIOR_WAIT_VIDEO_NOT_INIT_TIME, sbTitle.toString());
                }
            } else {
                BradburyLogger.logWarning(TAG, " Event already send, missing ");
            }
        } else {
            CrashReporter.logMessage("Can not sent BEHAVIOR_WAIT_VIDEO_NOT_INIT_TIME because first showcase time not init");
            BradburyLogger.logError(TAG, "Can not sent BEHAVIOR_WAIT_VIDEO_NOT_INIT_TIME because first showcase time not init");
        }
    }

    /**
     * Synchronized so that concurrent callers cannot both see -1 and overwrite each other's time;
     * only the first call in the process records a time.
     */
    public synchronized static void markFirstShowcaseTime() {
        if (firstShowcaseTime == -1) {
            firstShowcaseTime = System.currentTimeMillis();
        } else {
            BradburyLogger.logDebug(TAG, "already saves time, missing...");
        }
    }

    /**
     * The shared sending path: validate the name and action, build the JSON body, optionally log
     * it in debug builds, then write it to LogManager and report it to YandexMetrica under the
     * same name.
     */
    private static void sendEvent(@NonNull Context context, String eventName, String eventAction, String eventTitle) {
        if (canSendEvent(eventName, eventAction)) {
            try {
                String eventParams = buildEventBody(eventAction, eventTitle);

                if (BradburyLogger.isDebugGradleBuildEnable()) {
                    BradburyLogger.logDebug(TAG, "Send eventName:" + eventName + " eventBody: " + eventParams);
                }

                // The event is logged locally before it is reported, so the LogManager entry
                // exists even if reportEvent throws an unchecked exception.
                LogManager.from(context).info(eventName, eventParams);

                //report yandex
                YandexMetrica.reportEvent(eventName, eventParams);

            } catch (JSONException e) {
                e.printStackTrace();
                CrashReporter.logException(e);
            }
        } else {
            // Invalid events are reported to three places with the name, action and title joined
            // by underscores, e.g. "Exit__screen" when the action is empty.
            String message = "Can not sent yandex metrica event params:\n" + eventName + "_" + eventAction + "_" + eventTitle;
            CrashReporter.logMessage(message);
            LogManager.from(context).error(eventName, message);
            BradburyLogger.logError(TAG, message);
        }
    }

    private static boolean canSendEvent(String eventName, String eventAction) {
        // TextUtils.isEmpty is true for both null and "", so either fails the check; the title is
        // not checked because it may be empty.
        return !TextUtils.isEmpty(eventName) && !TextUtils.isEmpty(eventAction);
    }

    /**
     * The body is a JSON object with a single key, the action, whose value is the title after
     * passing through com.google.common.base.Strings.nullToEmpty.
     */
    private static String buildEventBody(String eventAction, String eventTitle) throws JSONException {
        JSONObject bodyObj = new JSONObject();
        // Example: action "A" with a null title gives {"A":""}. JSONObject.put throws
        // JSONException when the key is null, but canSendEvent has already ruled out a null
        // action.
        bodyObj.put(eventAction, com.google.common.base.Strings.nullToEmpty(eventTitle));
        return bodyObj.toString();
    }

    /**
     * Posts the exit event seven seconds later on exitHandler unless resetExitTimer cancels it
     * first; the context is held by the pending Runnable until it runs or is removed. An empty
     * name schedules nothing and logs a warning.
     */
    public void startExitTimer(@NonNull final Context context, @Nullable final String name, @Nullable final String screen) {
        if (!TextUtils.isEmpty(name)) {
            exitHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    sendExitEvent(context, name, screen);
                }
            }, TimeUnit.SECONDS.toMillis(7));
        } else {
            BradburyLogger.logWarning(TAG, "StartExitTimer Title empty missing, is depends lifecyrle (Activity)");
        }
    }

    @Nullable
    public String getLastVisibleScreen() {
        if (visibleFlow != null && !visibleFlow.isEmpty()) {
            int lastIndexOfItem = visibleFlow.size() -1;
            return visibleFlow.get(lastIndexOfItem);
        } else {
            return null;
        }
    }


    public void resetExitTimer() {
        BradburyLogger.logDebug(TAG, "Reset exit timer");
        // A null token removes every pending callback and message on this handler, so every exit
        // timer still pending is cancelled, not only the latest.
        exitHandler.removeCallbacksAndMessages(null);
    }

    /**
     * Empty or null names are ignored. When the list already holds 50 entries it is cut to its
     * last entry before the new name is added, so 50 entries plus one more leave 2: the previous
     * last screen and the new one.
     */
    public void addVisibleFlowScreen2(@Nullable String screenName) {
        BradburyLogger.logDebug(TAG, "addVisibleFlowScreen() called with: screenName = [" + screenName + "]");
        if (!TextUtils.isEmpty(screenName)) {
            if (visibleFlow == null) {
                visibleFlow = new ArrayList<>();
            }
            if (visibleFlow.size() >= 50) {
                int lastIndex = visibleFlow.size()-1;
                String saveElement = visibleFlow.get(lastIndex);
                visibleFlow.clear();
                visibleFlow.add(saveElement);
            }
            visibleFlow.add(screenName);
        }
    }

    /**
     * The flag is set even when the flow is null or empty and nothing goes out, so later calls
     * send nothing until a new instance exists.
     */
    public void sendVisibleFlow(@NonNull Context context) {
        if (!flowSent) {
            sendVisitorFlowEvent(context, visibleFlow);
            flowSent = true;
        } else {
            BradburyLogger.logDebug(TAG, " Visible flow completed. Abort. ");
        }
    }

}
