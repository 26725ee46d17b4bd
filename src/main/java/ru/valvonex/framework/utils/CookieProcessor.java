/*
 * Keeps one named cookie for one host in preferences and moves it between cookie stores and
 * outgoing requests. loadCookies puts the saved name=value string into mCookieString and a
 * java.net CookieStore. processCookies scans an Apache or java.net store for that host and saves
 * the first acceptable value. applyCookie writes mCookieString as the Cookie header, so it sends
 * only what an earlier load or process call left there.
 */
package ru.valvonex.framework.utils;

import android.text.TextUtils;

import java.net.CookieStore;
import java.net.HttpCookie;
import java.net.URI;
import java.net.URL;

import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.cookie.Cookie;

import ru.valvonex.framework.model.PreferencesManager;

public class CookieProcessor {

    /**
     * Protected, so only subclasses or code in this package create instances; each one fixes the
     * host, preference key and cookie name.
     */
    protected CookieProcessor(String hostname, String preferencesKey, String cookieName) {
        mHostname = hostname;
        mPreferencesKey = preferencesKey;
        mCookieName = cookieName;
    }

    private final String mPreferencesKey;

    private final String mHostname;
    private final String mCookieName;
    /**
     * Last loaded or accepted name=value string; null until loadCookies or acceptCookie sets it.
     */
    private String mCookieString;

    /**
     * Exact case-insensitive host equality: a subdomain of mHostname does not match.
     */
    private static boolean hostMatches(URI uri, String hostname) {
        return uri != null && hostname != null && hostname.equalsIgnoreCase(uri.getHost());
    }

    private static boolean hostMatches(URL url, String hostname) {
        return url != null && hostname != null && hostname.equalsIgnoreCase(url.getHost());
    }

    /**
     * True when hostname is the cookie domain or one of its subdomains; e.g. ".adriver.ru" becomes
     * "adriver.ru", and "ad.adriver.ru" ends with ".adriver.ru", so it matches.
     */
    private static boolean domainMatches(String domain, String hostname) {
        if (domain == null || hostname == null) {
            return false;
        }
        domain = (domain.startsWith(".") ? domain.substring(1) : domain).toLowerCase();
        final String host = hostname.toLowerCase();
        return host.equals(domain) || host.endsWith("." + domain);
    }

    /**
     * Only the first entry that prefixes the trimmed, lowercased URL is tested, and it matches
     * only if the URL ends there or goes on with '/'. E.g. "ad.adriver.rux" hits the first entry,
     * fails the boundary test and returns false without trying the others.
     */
    private static boolean hostMatches(String url, String[] hostnames) {
        boolean result = false;
        if (!TextUtils.isEmpty(url)) {
            url = url.trim().toLowerCase();
            for (final String hostname : hostnames) {
                if (url.startsWith(hostname)) {
                    if (url.length() == hostname.length() || url.charAt(hostname.length()) == '/') {
                        result = true;
                    }
                    break;
                }
            }
        }
        return result;
    }

    public void loadCookies(CookieStore cookieStore) {
        // Reloads from preferences on every call, replacing any value held in memory.
        mCookieString = PreferencesManager.getInst().get(mPreferencesKey, null);
        if (!TextUtils.isEmpty(mCookieString)) {
            try {
                final URI uri = new URI(mHostname);
                for (final HttpCookie cookie : HttpCookie.parse(mCookieString)) {
                    // Domain, path "/" and version 0 are forced so the store ties each parsed
                    // cookie to this host for every path.
                    cookie.setDomain(mHostname);
                    cookie.setPath("/");
                    cookie.setVersion(0);
                    cookieStore.add(uri, cookie);
                }
            } catch (Exception e) {
                L.ee(e);
            }
        }
    }

    public void applyCookie(HttpUriRequest httpUriRequest) {
        if (hostMatches(httpUriRequest.getURI(), mHostname)) {
            httpUriRequest.setHeader("Cookie", mCookieString);
        }
    }

    public void processCookies(URL clientUrl, org.apache.http.client.CookieStore httpclientCookieStore) {
        if (hostMatches(clientUrl, mHostname)) {
            for (final Cookie cookie : httpclientCookieStore.getCookies()) {
                if (domainMatches(cookie.getDomain(), mHostname) && acceptCookie(cookie.getName(), cookie.getValue())) {
                    // Stops at the first accepted cookie, so later matching cookies are ignored.
                    return;
                }
            }
        }
    }

    public void processCookies(URL clientUrl, CookieStore javaCookieStore) {
        if (hostMatches(clientUrl, mHostname)) {
            for (final HttpCookie cookie : javaCookieStore.getCookies()) {
                if (domainMatches(cookie.getDomain(), mHostname) && acceptCookie(cookie.getName(), cookie.getValue())) {
                    return;
                }
            }
        }
    }

    private boolean acceptCookie(String cookieName, String cookieValue) {
        boolean result = false;
        // Empty and "0" values are rejected; the name comparison ignores case.
        if (!TextUtils.isEmpty(cookieValue) && !"0".equalsIgnoreCase(cookieValue) && mCookieName.equalsIgnoreCase(cookieName)) {
            String cookieString = cookieName + "=" + cookieValue;
            // Preferences are written only on change, but an unchanged match still returns true so
            // the caller stops scanning.
            if (!cookieString.equals(mCookieString)) {
                PreferencesManager.getInst().put(mPreferencesKey, cookieString);
                mCookieString = cookieString;
            }
            result = true;
        }
        return result;
    }

    public static class AdriverCookieProcessor extends CookieProcessor {
        private static final String COOKIE_NAME_CID = "cid";
        private static final String HOSTNAME_AD_ADRIVER_RU = "ad.adriver.ru";
        private static final String[] HOSTNAMES_AD_ADRIVER_RU = new String[]{HOSTNAME_AD_ADRIVER_RU, "http://" + HOSTNAME_AD_ADRIVER_RU, "https://" + HOSTNAME_AD_ADRIVER_RU};

        public static boolean isAdriver(String url) {
            return hostMatches(url, HOSTNAMES_AD_ADRIVER_RU);
        }

        public AdriverCookieProcessor() {
            super(HOSTNAME_AD_ADRIVER_RU, "cid_cookie", COOKIE_NAME_CID);
        }
    }

    public static class AdfoxCookieProcessor extends CookieProcessor {
        private static final String COOKIE_NAME_LUID = "luid1";
        private static final String HOSTNAME_ADS_ADFOX_RU = "ads.adfox.ru";

        public AdfoxCookieProcessor() {
            super(HOSTNAME_ADS_ADFOX_RU, "adfox_cookie", COOKIE_NAME_LUID);
        }
    }
}
