/*
 * Describes an advertising campaign aimed at certain device vendors and models, with show count
 * and hours-between-shows values, banner URLs per screen size, density and orientation, and audit
 * lists. checkSuitable matches the campaign against the running device. getBannerUrl picks the
 * banner for the current screen. toString prints every JSON field for debugging.
 */
package ru.valvonex.framework.model.value;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import java.io.Serializable;

import junit.framework.Assert;

import ru.valvonex.framework.media.adv.AdvBannerProvider;
import ru.valvonex.framework.utils.ArrayUtils;
import ru.valvonex.framework.utils.DebugUtils;

public class AdvCampaign extends BaseValue implements Serializable {
    @Value(jsonKey = ID) public int id;
    @Value(jsonKey = VENDOR) public String vendor;
    @Value(jsonKey = MODELS) public String[] models;
    @Value(jsonKey = CERT_KEY) public String cert_key;
    @Value(jsonKey = SHOWS_COUNT) public int shows_count;
    @Value(jsonKey = HOURS_BETWEEN_SHOWS) public int hours_between_shows;
    @Value(jsonKey = BANNERS) public ScreenSizeUrls banners;
    @Value(jsonKey = PX_AUDIT) public String[] px_audit;
    @Value(jsonKey = CLICK_AUDIT) public String[] click_audit;

    /**
     * Lowercased once, when the class loads. checkSuitable compares against this cached copy.
     */
    private static final String MODEL_LOWER = Build.MODEL.toLowerCase();

    private static final String ID = "id";
    private static final String VENDOR = "vendor";
    private static final String MODELS = "models";
    private static final String CERT_KEY = "cert_key";
    private static final String SHOWS_COUNT = "shows_count";
    private static final String HOURS_BETWEEN_SHOWS = "hours_between_shows";
    private static final String BANNERS = "banners";
    private static final String PX_AUDIT = "px_audit";
    private static final String CLICK_AUDIT = "click_audit";

    public AdvBannerProvider BannerProvider = null;

    public boolean checkSuitable() {
        boolean result = false;
        // The device matches when Build.BRAND equals vendor ignoring case, and the lowercased
        // Build.MODEL starts with any non-empty models entry, also lowercased. Example: model
        // ABC-100 matches models ["abc-1"]. An empty or null models array never matches.
        if (!TextUtils.isEmpty(Build.BRAND) && !TextUtils.isEmpty(Build.MODEL) &&
                Build.BRAND.equalsIgnoreCase(vendor) && !ArrayUtils.isEmpty(models)) {
            for (String model : models) {
                if (!TextUtils.isEmpty(model) && MODEL_LOWER.startsWith(model.toLowerCase())) {
                    result = true;
                    break;
                }
            }
        }
        return result;
    }

    public String getBannerUrl(Context ctx) {
        String result = null;
        // If size, density or orientation cannot be derived from the context, the result is null.
        ScreenSizeUrls.ScreenSize screenSize = ScreenSizeUrls.ScreenSize.fromContext(ctx);
        if (screenSize != null) {
            ScreenDensityUrls.ScreenDensity screenDensity = ScreenDensityUrls.ScreenDensity.fromContext(ctx);
            if (screenDensity != null) {
                ScreenOrientationUrls.ScreenOrientation screenOrientation = ScreenOrientationUrls.ScreenOrientation.fromContext(ctx);
                if (screenOrientation != null) {
                    // Enum ordinals index the nested arrays banners.Urls[s].Urls[d].Urls[o], so
                    // reordering those enum constants changes which URL is picked.
                    int s = screenSize.ordinal();
                    int d = screenDensity.ordinal();
                    int o = screenOrientation.ordinal();

                    // junit Assert throws whenever a check fails, whether or not Java assertions
                    // are enabled. Each check requires that a present array level is long enough
                    // for its index.
                    Assert.assertTrue(banners == null || banners.Urls.length > s);
                    Assert.assertTrue(banners == null || banners.Urls[s] == null || banners.Urls[s].Urls.length > d);
                    Assert.assertTrue(banners == null || banners.Urls[s] == null || banners.Urls[s].Urls[d] == null || banners.Urls[s].Urls[d].Urls.length > o);

                    if (banners != null) {
                        // A non-empty URL at the exact slot wins. Otherwise, including when a
                        // level is null, banners.getUrl(s, d, o) supplies the result. A null
                        // banners object gives null.
                        String url = (banners.Urls[s] != null && banners.Urls[s].Urls[d] != null) ? banners.Urls[s].Urls[d].Urls[o] : null;
                        result = !TextUtils.isEmpty(url) ? url : banners.getUrl(s, d, o);
                    }
                }
            }
        }
        return result;
    }

    @Override
    public String toString() {
        return "id=" + id
                + ",vendor=" + vendor
                + ",models=" + DebugUtils.toString(models)
                + ",cert_key=" + cert_key
                + ",shows_count=" + shows_count
                + ",hours_between_shows=" + hours_between_shows
                + ",banners=" + banners
                + ",px_audit=" + DebugUtils.toString(px_audit)
                + ",click_audit=" + DebugUtils.toString(click_audit);
    }
}
