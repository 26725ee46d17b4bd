/*
 * Holds the campaign attribution values an app start came with, stored as a string map inherited
 * from BaseParamsContainer and keyed by utm_* and g_* names. Constructors fill the map either key
 * by key or from a ready map, and each getter reads back one key.
 */
package ru.valvonex.framework.model;

import java.util.Collection;
import java.util.Map;

import ru.valvonex.framework.model.value.BaseParamsContainer;
import ru.valvonex.framework.utils.UtmHelper;

public class AppStartData extends BaseParamsContainer {

    private static final String G_MEDIUM_CPA = "cpa";

    public AppStartData() {
    }

    /**
     * The short form sets only campaign, source and medium for both key groups; the term and
     * content keys are left unset.
     */
    public AppStartData(final String utmCampaign, final String utmSource, final String utmMedium, final String gCampaign, final String gSource, final String gMedium) {
        set("utm_campaign", utmCampaign);
        set("utm_source", utmSource);
        set("utm_medium", utmMedium);
        set("g_campaign", gCampaign);
        set("g_source", gSource);
        set("g_medium", gMedium);
    }

    public AppStartData(final String utmCampaign, final String utmSource, final String utmTerm, final String utmMedium, final String utmContent, final String gCampaign, final String gSource, final String gTerm, final String gMedium, final String gContent) {
        set("utm_campaign", utmCampaign);
        set("utm_source", utmSource);
        set("utm_term", utmTerm);
        set("utm_medium", utmMedium);
        set("utm_content", utmContent);
        set("g_campaign", gCampaign);
        set("g_source", gSource);
        set("g_term", gTerm);
        set("g_medium", gMedium);
        set("g_content", gContent);
    }

    /**
     * Hands the whole map to the parent; getKnownKeys below supplies UtmHelper.PARAMS as the key
     * list the parent asks for.
     */
    public AppStartData(Map<String, String> by) {
        super(by);
    }

    @Override
    protected Collection<String> getKnownKeys() {
        return UtmHelper.PARAMS;
    }

    public String getUtmCampaign() {
        return get("utm_campaign");
    }

    public String getUtmSource() {
        return get("utm_source");
    }

    public String getUtmTerm() {
        return get("utm_term");
    }

    public String getUtmMedium() {
        return get("utm_medium");
    }

    public String getUtmContent() {
        return get("utm_content");
    }

    public String getGCampaign() {
        return get("g_campaign");
    }

    public String getGSource() {
        return get("g_source");
    }

    public String getGTerm() {
        return get("g_term");
    }

    public String getGMedium() {
        return get("g_medium");
    }

    public String getGContent() {
        return get("g_content");
    }

    /**
     * True only when g_medium is exactly "cpa". The constant is on the left of equals, so a
     * missing g_medium gives false instead of a NullPointerException.
     */
    public boolean hasReferer() {
        return G_MEDIUM_CPA.equals(getGMedium());
    }
}
