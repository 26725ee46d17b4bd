/*
 * Keeps CPA attribution data in preferences and decides when events may be sent: a referer is
 * saved with a timestamp, read back with empty-string defaults, counts as present only when its
 * medium is cpa, and is judged stale after a configurable lifetime. Events are forwarded to the
 * sending manager only while such a referer is stored.
 */
package ru.valvonex.framework.model.cpa;

import java.util.HashMap;
import java.util.Map;

import ru.valvonex.framework.model.ContentPaidType;
import ru.valvonex.framework.model.IPurchaseItem;
import ru.valvonex.framework.model.PreferencesManager;
import ru.valvonex.framework.model.value.VersionInfo;
import ru.valvonex.framework.utils.L;

public class CpaHelper {

    private static final String UTM_MEDIUM_CPA = "cpa";

    private static final String PREF_UTM_SOURCE = "pref_utm_source";
    private static final String PREF_UTM_TERM = "pref_utm_term";
    private static final String PREF_UTM_MEDIUM = "pref_utm_medium";
    private static final String PREF_CPA_TIME_TO_RESET = "pref_cpa_time_to_reset";
    private static final long DEFAULT_CPA_LIFETIME = 604800000L; //7 days in milliseconds
    public static final int CPA_VIEW_ACTION_SEND_DELAY_SECS = 60; // CPA send delay in seconds

    /**
     * Only EST, SVOD and TVOD purchases map to an action; any other paid type yields null and
     * nothing is sent.
     */
    private static final Map<ContentPaidType, Action> PURCHASE_ITEM_TYPE_TO_ACTION_MAP
            = new HashMap<ContentPaidType, Action>() {{
        put(ContentPaidType.EST, Action.EST);
        put(ContentPaidType.SVOD, Action.SVOD);
        put(ContentPaidType.TVOD, Action.TVOD);
    }};

    private static final CpaReferer EMPTY_REFERER_DATA = new CpaReferer();

    public static boolean hasReferer() {
        final boolean hasReferer;
        if (getReferer().isUtmMediumEquals(UTM_MEDIUM_CPA)) {
            L.d("CpaData: hasReferer() == true");
            hasReferer = true;
        } else {
            L.d("CpaData: hasReferer() == false");
            hasReferer = false;
        }
        return hasReferer;
    }

    public static boolean isTimeToReset(VersionInfo versionInfo) {
        // With no stored time the default 0 makes the difference the full current time, so with an
        // ordinary lifetime the check reports true. cookie_lifetime is in hours unless it is -1;
        // for example 24 gives 86,400,000 ms, and the 7-day default is 604,800,000 ms.
        final long timeMillisToReset = PreferencesManager.getInst().get(PREF_CPA_TIME_TO_RESET, 0L);
        long lifeTimeMillis = DEFAULT_CPA_LIFETIME;
        if (versionInfo != null && versionInfo.cookie_lifetime != -1) {
            lifeTimeMillis = versionInfo.cookie_lifetime * 60 * 60 * 1000L;
        }
        final long currentTimeMillis = System.currentTimeMillis();
        return ((currentTimeMillis - timeMillisToReset) > lifeTimeMillis);
    }

    public static void saveReferer(CpaReferer referer) {
        PreferencesManager.getInst().put(PREF_UTM_SOURCE, referer.getUtmSource());
        PreferencesManager.getInst().put(PREF_UTM_TERM, referer.getUtmTerm());
        PreferencesManager.getInst().put(PREF_UTM_MEDIUM, referer.getUtmMedium());
        // Every save, including the empty reset, restarts the lifetime clock.
        setResetRefererTime();
    }

    public static void resetReferer() {
        saveReferer(EMPTY_REFERER_DATA);
    }

    private static void setResetRefererTime() {
        PreferencesManager.getInst().put(PREF_CPA_TIME_TO_RESET, System.currentTimeMillis());
    }

    public static CpaReferer getReferer() {
        // Unsaved fields read as empty strings, and a new referer is always built, so the result
        // is never null.
        final String partner = PreferencesManager.getInst().get(PREF_UTM_SOURCE, "");
        final String utmTerm = PreferencesManager.getInst().get(PREF_UTM_TERM, "");
        final String utmMedium = PreferencesManager.getInst().get(PREF_UTM_MEDIUM, "");
        return new CpaReferer(partner, utmTerm, utmMedium);
    }

    public static boolean sendData(CpaData data) {
        L.d("CpaData: ", data.toString());
        boolean result = false;
        // Nothing is sent unless the stored medium is cpa; the result says whether the data was
        // handed to the manager.
        if (hasReferer()) {
            CpaManager.getInstance().sendData(data);
            result = true;
        }
        return result;
    }

    public static boolean sendData(IPurchaseItem purchaseItem) {
        boolean result = false;
        final Action action = PURCHASE_ITEM_TYPE_TO_ACTION_MAP.get(purchaseItem.getPaidType());
        if (action != null) {
            final CpaData data = new CpaData(action, purchaseItem.getContentId(), purchaseItem.getProductId());
            result = sendData(data);
        }
        return result;
    }
}
