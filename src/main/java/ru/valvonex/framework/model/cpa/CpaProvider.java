/*
 * Contract for a provider of referers, deeplinks and share URLs, plus the shared link-building
 * rules in ContentKind. Lookups such as getDeeplink, getReferer and makeShareUrl report through
 * listener interfaces rather than return values, so callers must expect results to arrive later.
 * ContentKind turns a numeric id or an hru string plus three utm values into either a web share
 * URL or an in-app deeplink. In the deeplink, the referrer query is URL-encoded a second time.
 */
package ru.valvonex.framework.model.cpa;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import java.net.URLEncoder;

import junit.framework.Assert;

import ru.valvonex.framework.model.value.Nullable;
import ru.valvonex.framework.model.value.User;
import ru.valvonex.framework.model.value.VersionInfo;

public interface CpaProvider {

    interface OnDeeplinkListener {
        void onDeeplink(String deeplink, boolean didComeFromCpaService);
    }

    interface OnRefererListener<R extends Nullable> {
        void onReferer(R referer);
    }

    interface OnShareUrlListener {
        void onShareUrl(String shareUrl);
    }

    enum ContentKind {
        /**
         * MOVIE builds its web URL from the numeric id and ignores hru.
         */
        MOVIE("http://www.streaming.example/watch/", "movie/open/") {
            @Override
            protected String getIdOrHru(final int id, final String hru) {
                return Integer.toString(id);
            }
        },
        /**
         * COMPILATION and COLLECTION need a non-empty hru for web URLs; an empty or null hru fails
         * the assertion.
         */
        COMPILATION("http://www.streaming.example/watch/", "compilation/open/") {
            @Override
            protected String getIdOrHru(final int id, final String hru) {
                Assert.assertFalse(TextUtils.isEmpty(hru));
                return hru;
            }
        },
        COLLECTION("http://www.streaming.example/collections/", "collection/open/") {
            @Override
            protected String getIdOrHru(final int id, final String hru) {
                Assert.assertFalse(TextUtils.isEmpty(hru));
                return hru;
            }
        };

        public final String UrlBase;
        public final String DeeplinkBase;

        ContentKind(final String urlBase, final String deeplinkBase) {
            // Each constant must supply two non-empty bases, or creating the enum fails on this
            // assertion.
            Assert.assertFalse(TextUtils.isEmpty(urlBase));
            Assert.assertFalse(TextUtils.isEmpty(deeplinkBase));

            UrlBase = urlBase;
            DeeplinkBase = deeplinkBase;
        }

        /**
         * Returns the path segment placed after UrlBase in makeUrl; each constant supplies its own
         * rule.
         */
        protected abstract String getIdOrHru(final int id, final String hru);

        /**
         * Null or empty becomes the literal "(none)" and anything else is URL-encoded, so no query
         * field is ever empty; for example, "a b" becomes "a+b".
         */
        public static String getRefererParam(final String param) {
            String result = "(none)";
            if (!TextUtils.isEmpty(param)) {
                result = URLEncoder.encode(param);
            }
            return result;
        }

        public static String makeReferer(final String utmSource, final String utmMedium, final String utmCampaign) {
            // Example: ("a b", null, "c") gives "g_source=a+b&g_medium=(none)&g_campaign=c".
            return "g_source=" + getRefererParam(utmSource) + "&g_medium=" + getRefererParam(utmMedium) + "&g_campaign=" + getRefererParam(utmCampaign);
        }

        public String makeUrl(final int id, final String hru, final String utmSource, final String utmMedium, final String utmCampaign) {
            // Example for MOVIE with id 7: UrlBase, then "7", then "/?", then the makeReferer
            // string.
            return UrlBase + getIdOrHru(id, hru) + "/?" + makeReferer(utmSource, utmMedium, utmCampaign);
        }

        public String makeDeeplink(final int id, final String utmSource, final String utmMedium, final String utmCampaign) {
            // Always uses the numeric id, even for kinds whose web URL uses hru. The whole referer
            // is encoded again as one value, so '=' and '&' become %3D and %26, and "(none)"
            // becomes %28none%29.
            return DeeplinkBase + Integer.toString(id) + "/?referrer=" + URLEncoder.encode(makeReferer(utmSource, utmMedium, utmCampaign));
        }
    }

    void init(final Application app, final String userId);
    void onStart(final Activity activity, final VersionInfo versionInfo);
    void onStart(final Uri uri, final VersionInfo versionInfo);
    void onStop();
    void onReceive(final Context context, final Intent intent);
    long getMillisToWait();
    void setUser(final User user);
    void getDeeplink(final VersionInfo versionInfo, final OnDeeplinkListener onDeeplinkListener);
    <R extends Nullable> void getReferer(final VersionInfo versionInfo, final OnRefererListener<R> listener, final Class<R> clazz);
    void makeShareUrl(@NonNull final Context context, final int apiVersion, @NonNull final VersionInfo versionInfo,
                      final ContentKind contentKind, final int id, final String hru, final String referer,
                      final String mock1, final String mock2, final String utmSource, final String utmMedium,
                      final String mock4, final OnShareUrlListener callback, final long timeout);
    String getTapstreamSessionId();
    void setTapstreamSessionId(final String value);
    String getBranchId(Context context);
}
