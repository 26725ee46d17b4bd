/*
 * Collects campaign parameters for a visit into a map. getParams first parses the query-like
 * string in the referrer URI's "referrer" parameter, then the visit URI's own query, keeping only
 * names listed in PARAMS. If both give nothing and the visit URI starts with the Google app or
 * Google website prefix, fixed Google values are returned instead.
 */
package ru.valvonex.framework.utils;

import android.net.Uri;
import android.text.TextUtils;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

import junit.framework.Assert;

/**
 * Разбирает UTM параметры.
 * Если параметров нет, а URI пришёл из поиска Google, подставляются параметры Google.
 */
public class UtmHelper {

    public static final String PARAM_UTM_CAMPAIGN = "utm_campaign";
    public static final String PARAM_UTM_SOURCE = "utm_source";
    public static final String PARAM_UTM_TERM = "utm_term";
    public static final String PARAM_UTM_MEDIUM = "utm_medium";
    public static final String PARAM_UTM_CONTENT = "utm_content";
    public static final String PARAM_G_CAMPAIGN = "g_campaign";
    public static final String PARAM_G_SOURCE = "g_source";
    public static final String PARAM_G_TERM = "g_term";
    public static final String PARAM_G_MEDIUM = "g_medium";
    public static final String PARAM_G_CONTENT = "g_content";
    public static final String PARAM_DIRECT = "(direct)";
    private static final String GOOGLE_QUICK_SEARCH_BOX_REFERER_NAME = "android-app://com.google.android.googlequicksearchbox/";
    private static final String GOOGLE_WEBSITE = "https://www.google.";
    public static final String PARAM_NONE = "(none)";
    public static final String PARAM_PUSH = "push";
    /**
     * Names kept by parseUriParams; any other query key is dropped.
     */
    public static final Collection<String> PARAMS = new HashSet<String>() {{
            add(PARAM_UTM_CAMPAIGN);
            add(PARAM_UTM_SOURCE);
            add(PARAM_UTM_TERM);
            add(PARAM_UTM_MEDIUM);
            add(PARAM_UTM_CONTENT);
            add(PARAM_G_CAMPAIGN);
            add(PARAM_G_SOURCE);
            add(PARAM_G_TERM);
            add(PARAM_G_MEDIUM);
            add(PARAM_G_CONTENT);
    }};

    private static final Map<String, String> GOOGLE_PARAMS = new HashMap<String, String>() {{
        put(PARAM_G_SOURCE, "google");
        put(PARAM_G_MEDIUM, "organic");
        put(PARAM_G_CAMPAIGN, "appindex");
    }};

    /**
     * Вытащить UTM-параметры из Referrer или из URI обращения
     * @param referrerUri URI, из параметра "referrer" которого берутся параметры
     * @param lastUri URI обращения
     * @return Полученные параметры
     */
    public static Map<String, String> getParams(Uri referrerUri, Uri lastUri) {
        // A later source is used only when the earlier one gave no accepted pair, so results from
        // different sources are never merged.
        final Map<String, String> result = new HashMap<>();
        if (referrerUri != null) {
            parseUriParams(referrerUri.getQueryParameter("referrer"), result);
        }
        if (result.isEmpty() && lastUri != null) {
            parseUriParams(lastUri.getQuery(), result);
            if (result.isEmpty()) {
                final String referer = lastUri.toString().toLowerCase();
                Assert.assertFalse(TextUtils.isEmpty(referer));
                if (referer.startsWith(GOOGLE_QUICK_SEARCH_BOX_REFERER_NAME) ||
                        referer.startsWith(GOOGLE_WEBSITE)) {
                    result.putAll(Collections.unmodifiableMap(GOOGLE_PARAMS));
                }
            }
        }
        return result;
    }

    private static void parseUriParams(String paramsString, Map<String, String> result) {
        if (paramsString != null) {
            final String[] params = TextUtils.split(paramsString, "&");
            for (String paramString: params) {
                String[] param = TextUtils.split(paramString, "=");
                // A pair needs a non-empty name and value and an allowed name; e.g.
                // "utm_source=mail&foo=1&utm_medium=" keeps only utm_source=mail, "utm_term=a=b"
                // keeps only "a", and a repeated name keeps its last value.
                if (param.length >= 2 && !TextUtils.isEmpty(param[0]) && !TextUtils.isEmpty(param[1]) &&
                        PARAMS.contains(param[0])) {
                    result.put(param[0], param[1]);
                }
            }
        }
    }

}
