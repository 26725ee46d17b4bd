/*
 * Holds the string vocabulary of the analytics events: property keys, event names, source and page
 * values, and monetization and price keys. Nothing here computes anything; the data classes put
 * these strings into their JSON objects as keys or values. Changing a string changes what is sent,
 * while renaming a constant does not. Several constants share one string, for example
 * Props.OBJECT_TYPE and Monetization.OBJECT_TYPE, or Event.PAYMENT_FORM_OPEN and
 * Event.GOOGLE_PLAY_PAYMENT_FORM_OPEN, so values written through either constant end up under the
 * same key or name.
 */
package ru.valvonex.framework.model.groot;

import java.util.HashMap;
import java.util.Map;

public final class GrootConstants {

    /**
     * Keys for JSON properties, with a few nested groups of allowed values; the payment and
     * content data classes use SOURCE, PRICE, PROMO_ID, AUTHORIZED_USER and the id keys among
     * them.
     */
    public static final class Props {

        public static final String AB_TESTS = "abTests";
        private static final String AB_REC_HYDRA = "android_recommendations_0614_hydra";
        /**
         * Built with an anonymous HashMap subclass and an instance initializer, so it holds one
         * entry from "hydra" to the private test name; the map stays modifiable through the public
         * reference.
         */
        public static final Map<String, String> AB_RECS = new HashMap<String, String>() {
            {
                put("hydra", AB_REC_HYDRA);
            }
        };

        public static final String SECTION_POSITION = "section_position";
        public static final String PAGE = "page";
        public static final String REF_PAGE = "ref_page";

        /**
         * Keys starting with "$" are sent with the dollar sign as part of the name.
         */
        public static final String APP_VERSION = "$app_version";
        /**
         * The payment and content data write 1 or 0 under this key.
         */
        public static final String AUTHORIZED_USER = "authorizeduser";
        public static final String BLOCK_ID = "block_id";
        public static final String BRAND = "$brand";
        public static final String CARRIER = "$carrier";
        /**
         * Only one of these two is set from a content item's own id, but both may be set when a
         * player video supplies them.
         */
        public static final String CONTENT_ID = "content_id";
        public static final String COMPILATION_ID = "compilation_id";
        public static final String COUNTRY = "country";
        public static final String CPU = "cpu";
        /**
         * Same string as Monetization.CREDIT_ID; the initiated payment event writes it through
         * this constant.
         */
        public static final String CREDIT_ID = "credit_id";
        public static final String DELIVERY_ID = "delivery_id";
        public static final String DELIVERY_TYPE_ID = "delivery_type_id";
        public static final String DEVICE_MODEL = "$device_model";
        public static final String EXCEPTION_CODE = "exception_code";
        public static final String EXCEPTION_TYPE = "exception_type";
        public static final String G_CAMPAIGN = "$g_campaign";
        public static final String G_CONTENT = "$g_content";
        public static final String G_MEDIUM = "$g_medium";
        public static final String G_SOURCE = "$g_source";
        public static final String G_TERM = "$g_term";
        public static final String IP = "ip";
        public static final String IS_BUYER = "is_buyer";
        public static final String IS_PERSONALIZABLE = "is_personalizable";
        /**
         * Set to 1 by buy clicks when any item is a preorder, and otherwise left out.
         */
        public static final String IS_PREORDER = "is_preorder";
        /**
         * Set to 1 only for SVOD trial items, in both payment and buy click events.
         */
        public static final String IS_TRYBUY = "is_trybuy";
        public static final String MANUFACTRER = "$manufacturer";
        /**
         * Same string as Monetization.OBJECT_TYPE; payment events write a token and buy clicks a
         * lowercased toString under this one key.
         */
        public static final String OBJECT_TYPE = "object_type";
        public static final String OS = "$os";
        /**
         * A value for the OS key rather than a key itself.
         */
        public static final String OS_ANDROID = "Android";
        public static final String OS_VERSION = "$os_version";
        public static final String PAYMENT_METHOD = "payment_method";
        public static final String PREORDABLE = "preordable";
        public static final String PROMO_ID = "promo_id";
        /**
         * Same string as Monetization.PURCHASE_ID.
         */
        public static final String PURCHASE_ID = "purchase_id";
        public static final String PUSH_ENABLED = "pushenabled";
        public static final String QUALITY = "quality";
        public static final String RADIO = "$radio";
        public static final String RATE = "rate";
        public static final String RATING = "rating";
        /**
         * Written by cast events only when the receiver is non-empty.
         */
        public static final String RECEIVER = "receiver";
        /**
         * Holds the reason of payment_error events, written without an emptiness check.
         */
        public static final String REASON = "reason";
        public static final String BRANCH_ID = "branch_id";
        public static final String PLACE_ID = "place_id";
        public static final String TSID = "tsid";
        public static final String ZOOM_LEVEL = "zoom_level";
        public static final String IS_IN_QUEUE = "isinqueue";
        public static final String CODE = "code";
        public static final String WATCH_ID = "watch_id";
        /**
         * In the data classes here its value comes from Source.Value.
         */
        public static final String SOURCE = "source";
        public static final String USER_ID = "user_id";
        /**
         * Left out whenever the rotator id is -1.
         */
        public static final String ROTATOR_ID = "rotator_id";
        public static final String BUTTON_LABEL = "button_label";
        public static final String CONTINUEWATCHING = "continuewatching";
        public static final String OPEN_TIME = "open_time";
        /**
         * Written by payment events for every paid type, and by buy clicks only for SVOD items.
         */
        public static final String PRICE = "price";
        public static final String UTM_CAMPAIGN = "$utm_campaign";
        public static final String UTM_CONTENT = "$utm_content";
        public static final String UTM_MEDIUM = "$utm_medium";
        public static final String UTM_SOURCE = "$utm_source";
        public static final String UTM_TERM = "$utm_term";
        public static final String FAKE = "fake";
        public static final String CONTENTS = "contents";
        public static final String COLLECTION_ID = "collection_id";
        public static final String PARENT_CONTENT_ID = "parent_content_id";
        public static final String PARENT_COMPILATION_ID = "parent_compilation_id";
        public static final String GENRE = "genre";
        public static final String COLLECTIONS = "collections";
        public static final String SVOD_ACTIVE = "svod_active";
        public static final String FV = "fv";

        /**
         * Distinct from AB_TESTS above: "abtest" versus "abTests".
         */
        public static final String AB_TEST = "abtest";

        public static final class ButtonLabels {
            public static final String PLAY = "play";
            public static final String BUY = "buy";
            public static final String CLOSE = "close";
        }

        /**
         * Values written under PAYMENT_METHOD; the card payment classes pass CARD.
         */
        public static final class PaymentMethods {
            public static final String ANDROID = "inapp";
            public static final String CARD = "card";
            public static final String SMS = "sms";
            public static final String ALL = "all";
        }

        /**
         * Same strings as DELIVERY_ID and DELIVERY_TYPE_ID in Props, so either constant names the
         * same key.
         */
        public static final class Notifications {
            public final static String MESSAGE_TYPE_ID = "message_type_id";
            public final static String ACTION = "action";
            public final static String DELIVERY_TYPE_ID = "delivery_type_id";
            public final static String DELIVERY_ID = "delivery_id";
            public final static String READ = "read";
            public final static String UNREAD = "unread";
            public final static String TOTAL = "total";

        }
    }

    /**
     * Where an action started; Value is the string written under the source key, so renaming a
     * constant is harmless but changing its value is not.
     */
    public enum Source {
        MENU("menu"),
        PLAYER("player"),
        CONTENT("content"),
        CONTENT_LOAD("content_load"),
        SVOD_PAGE("svod_page"),
        WATCH_HISTORY("watch_history"),
        TRAILER("trailer"),
        QUALITY("quality"),
        ADV("adv"),
        PROFILE("profile"),
        PURCHASE("purchase"),
        QUEUE("queue"),
        NOTIFICATIONS("notifications"),
        HISTORY("history"),
        FULLSCREEN("fullscreen"),
        USER_GUIDE("user_guide");

        /**
         * Public final field read directly by the data classes rather than through an accessor.
         */
        public final String Value;

        Source(final String value) {
            Value = value;
        }
    }

    /**
     * Values rather than keys; DIRECT and NONE include their parentheses.
     */
    public static final class AppStart {
        public static final String DIRECT = "(direct)";
        public static final String NONE = "(none)";
        public static final String NOTIFICATION = "continuewatch";
        public static final String PUSH = "push";
    }

    /**
     * Event names passed to the base track data constructor.
     */
    public static final class Event {
        public static final String MENU_CLICK = "menu_click";
        public static final String WATCHCONTENT_CLICK = "watchcontent_click";
        public static final String ADD_NUMBER_CLICK = "add_number_click";
        public static final String ACTIVATECODE_CLICK = "activatecode_click";
        public static final String BUY_CLICK = "buy_click";
        public static final String EXCEPTION = "app_exception";
        public static final String PAYMENT_INITIATED = "payment_initiated";
        public static final String PAYMENT_ERROR = "payment_error";
        public static final String PAYMENT_FORM_OPEN = "payment_form_open";
        public static final String OPEN_CVV = "open_cvv";
        public static final String ADD_CARD_CLICK = "add_card_click";
        public static final String RATE_ADD = "rate_add";
        public static final String RATE = "nps_rating";
        public static final String CONTINUE_WATCH = "continue_watch";
        public static final String PRICE_CLICK = "price_click";
        public static final String PAGE_VIEW = "page_view";
        public static final String CONTENT_WATCH = "content_watch";
        public static final String ADD_CONTENT_TO_QUEUE = "add_content_to_queue";
        public static final String DEL_CONTENT_FROM_QUEUE = "del_content_from_queue";
        public static final String FAB_TAP = "fab_tap";
        public static final String APPLICATION_OPEN = "application_open";
        public static final String TRAILER_WATCH = "trailer_watch";
        public static final String RATE_SHOW = "rate_show";
        public static final String APPLICATION_INSTALL = "app_install";
        public static final String PAYMENT_CONFIRMED = "payment_confirmed";
        public static final String PAYMENT_FORM_SELECT_CLICK = "payment_form_select_click";
        public static final String PRICE_SELECTION = "price_selection";
        public static final String FOREIGN_COUNTRY_LANDING_OPEN = "no_entry";
        public static final String ALERT_PLAY_DRM = "alert_play_drm";
        public static final String ALERT_PLAY_DRM_CLICK = "alert_play_drm_click";

        /**
         * Equal to PAYMENT_FORM_OPEN, so the two cannot be told apart by the event name alone.
         */
        public static final String GOOGLE_PLAY_PAYMENT_FORM_OPEN = "payment_form_open";
        public static final String GOOGLE_PLAY_PAYMENT_FORM_CLOSE = "payment_form_close";

        public static final class International {
            public static final String ONBOARDING_LOGIN_START = "onboard_login_start";
            public static final String ONBOARDING_LOGIN_SKIP = "onboard_login_skip";
            public static final String INTERNATIONAL_GUIDE_START = "world_guide_start";
            public static final String INTERNATIONAL_GUIDE_SKIP = "world_guide_skip";
        }

        /**
         * Cast event names; GrootCastData takes its event name from the caller, so these are not
         * tied to it by type.
         */
        public static final class Cast {
            public static final String ON = "cast_on";
            public static final String OFF = "cast_off";
            public static final String NOFILES = "cast_nofiles";
            public static final String ERROR = "cast_error";
            public static final String AVAILABLE = "cast_available";
            public static final String CLICK = "cast_click";
        }

        /**
         * Notification event names, separate from the Props.Notifications keys that share the
         * nested class name.
         */
        public static final class Notifications {
            public final static String VIEW = "notification_view";
            public final static String CLICK = "notification_click";
            public final static String OPEN = "notifications_open";
            public final static String ERROR = "notification_error";
            public final static String SUCCESS = "notification_success";

        }
    }

    /**
     * EXCEPTION_TYPE here is "exception", unlike Props.EXCEPTION_TYPE, which is "exception_type";
     * EXCEPTION_CODE matches its Props twin.
     */
    public static final class Exception {
        public static final String EXCEPTION_TYPE = "exception";
        public static final String EXCEPTION_CODE = "exception_code";
    }

    /**
     * The monetization_ keys carry 0/1 flags for all four paid types on every payment and content
     * event, while the m_ keys are set to 1 only for types present, by buy clicks and SVOD
     * payments.
     */
    public static final class Monetization {
        public static final String AVOD = "monetization_avod";
        public static final String EST = "monetization_est";
        public static final String SVOD = "monetization_svod";
        public static final String TVOD = "monetization_tvod";
        public static final String OBJECT_TYPE = "object_type";
        public static final String M_EST = "m_est";
        public static final String M_SVOD = "m_svod";
        public static final String M_TVOD = "m_tvod";
        public static final String M_AVOD = "m_avod";
        public static final String PURCHASE_ID = "purchase_id";
        public static final String CREDIT_ID = "credit_id";

    }

    /**
     * The m_*_hd and m_*_sd keys hold per-quality prices in buy click events, despite sharing the
     * m_ prefix with the flag keys.
     */
    public static final class Price {
        public static final String EST_HD = "m_est_hd";
        public static final String EST_SD = "m_est_sd";
        public static final String TVOD_HD = "m_tvod_hd";
        public static final String TVOD_SD = "m_tvod_sd";
        public static final String EST = "price_est";
        public static final String SVOD = "price_svod";
        public static final String TVOD = "price_tvod";
    }

    public static final class MetricsName {

        public static final String PROMO_GET = "promo_get";
        public static final String PROMO_VIEW = "promo_view";
        public static final String PROMO_CLICK = "promo_click";
        public static final String PROMO_CLICK_TRAILER = "promo_click_trailer";
    }

    /**
     * Page names used as values; each is sent exactly as spelled.
     */
    public static final class Page {

        public static final String PURCHASE = "purchase";
        public static final String SERIES = "series";
        public static final String FILMS = "films";
        public static final String SEARCH = "search";
        public static final String INDEX = "index";
        public static final String PROFILE = "profile";
        public static final String CERTIFICATE_PAGE = "certifiacte_page";
        public static final String BUY_PAGE = "buy_page";
        public static final String MOVIES = "movies";
        public static final String PERSON = "person";
        public static final String QUEUE = "queue";
        public static final String SUBSCRIPTION = "subscription";
        public static final String ABOUT = "about";
        public static final String KIDS = "kids";
        public static final String ANIMATION = "animation";
        public static final String COLLECTION = "collection";
        public static final String CARTOONS = "cartoons";
        public static final String HISTORY = "history";
        public static final String MUSIC = "music";
        public static final String BLOCKBUSTERS = "blockbusters";
        public static final String BLOCKBUSTER = "blockbuster";
        public static final String MAIN = "main";

        public static final String CONTENT = "content";
        public static final String PROBLEM = "problem";
        public static final String ADD_CARD = "add_card";
        public static final String MENU_WANTED = "menu_wanted";
        public static final String AGREEMENT = "agreement";
        public static final String LICENSE = "license";
        public static final String MENU_SHOP = "menu_shop";
        public static final String MENU_HISTORY = "menu_history";
        public static final String FAQ = "faq";
    }

}
