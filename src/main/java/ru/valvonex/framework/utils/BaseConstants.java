package ru.valvonex.framework.utils;

import android.os.Build;

/**
 * Constants of the framework. The application may change the static values before it starts
 * working with the API.
 */
public final class BaseConstants {

    /**
     * User-Agent of the API requests.
     */
    public static final String USER_AGENT = "ru.valvonex.framework (Linux; Android " + Build.VERSION.RELEASE + "; "
            + Build.MODEL + ")";

    /**
     * User-Agent of the advertising requests: the one of the system, as a browser would send it.
     */
    public static final String USER_AGENT_FOR_ADV = System.getProperty("http.agent", USER_AGENT);

    /**
     * Partner id sent in the request context; empty means none is sent.
     */
    public static final String PARTNER_ID = "";

    public static final String TNS_PHONE_PLATFORM = "android_phone";
    public static final String TNS_TAB_PLATFORM = "android_tablet";

    /**
     * The application version the device id requests are made with.
     */
    public static int sBaseAppVersion = 0;

    public static final boolean sUsingAndroidTvUiNow = false;

    /**
     * Application ids at the social networks. No id is configured, so those logins are off.
     */
    public static final String VKONTAKTE_APP_ID = "";
    public static final String FACEBOOK_APP_ID = "";

    private BaseConstants() {
    }

    /**
     * Marks the classes that work with the social network logins.
     */
    public interface SocialKeys {
    }

    /**
     * Settings a developer changes by hand.
     */
    public static final class DevelopOptions {
        /**
         * The subsite to use instead of the one the API gives; -1 means the one the API gives.
         */
        public static int sSubsiteId = -1;

        private DevelopOptions() {
        }
    }

    /**
     * @return the "site" value of the request context for the subsite, or null for none.
     */
    public static String getSubsite(int subsiteId) {
        return subsiteId > 0 ? String.valueOf(subsiteId) : null;
    }
}
