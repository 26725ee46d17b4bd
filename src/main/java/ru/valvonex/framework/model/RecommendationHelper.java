/*
 * Fetches recommendation lists for page scenarios (main page, category, item page, player) from a
 * single recommendation endpoint, with a subclass-defined cache in front of the network. Every
 * public fetch path ends in hydraGetRecommendations. It fills a RequestBuilder and asks
 * getFromCache first. Only on a miss does it call BaseRequester, parse the JSON through create and
 * store the result through saveToCache. Subclasses decide the result type T and how it is cached
 * and parsed. The two static methods keep the chosen service name in PreferencesManager under one
 * shared key.
 */
package ru.valvonex.framework.model;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

import ru.valvonex.framework.model.api.BaseRequester;
import ru.valvonex.framework.model.api.RequestBuilder;
import ru.valvonex.framework.model.value.BaseRecommendationInfo;
import ru.valvonex.framework.model.value.ShortContentInfo;
import ru.valvonex.framework.utils.FieldsParameterBuilder;
import ru.valvonex.framework.utils.L;

public abstract class RecommendationHelper<T extends BaseRecommendationInfo> {
    private static final String BASE_URL = "https://api.video-service.example/mobileapi/";
    public static final String RECOMMENDATION_SERVICE_HYDRA = "hydra";
    public static final String DEFAULT_RECOMMENDATION_SERVICE = RECOMMENDATION_SERVICE_HYDRA;

    public static final int DEFAULT_RECOMMENDATION_COUNT = 24;

    private static final String HYDRA_RECOMMENDATIONS_URL = BASE_URL + "hydra/get/recommendation/v5/";


    private static final String URL_GET_RECOMMENDATION = "/get/recommendation/v5/";

    //scenario_id
    public static final String SCENARIO_MAIN_PAGE = "MAIN_PAGE";
    public static final String SCENARIO_CATEGORY_PAGE = "CATEGORY_PAGE";
    public static final String SCENARIO_ITEM_PAGE = "ITEM_PAGE";
    public static final String SCENARIO_ITEM_PAGE_PLAYER = "ITEM_PAGE_PLAYER";

    //events
    public static final String EVENT_REC_CLICK = "REC_CLICK";
    public static final String EVENT_VIEW = "VIEW";
    public static final String EVENT_FREE_VIEW = "FREE_VIEW";
    public static final String EVENT_PAID_VIEW = "PAID_VIEW";
    public static final String EVENT_SUBSCRIPTION_VIEW = "SUBSCRIPTION_VIEW";
    public static final String EVENT_RATING = "RATING";
    public static final String EVENT_ADD_TO_FAVORITES = "ADD_TO_FAVORITES";
    public static final String EVENT_REMOVE_FROM_FAVORITES = "REMOVE_FROM_FAVORITES";
    public static final String EVENT_SHARE = "SHARE";
    public static final String EVENT_COMMENT = "COMMENT";

    //hydra kind
    public static final int HYDRA_KIND_FILM = 1;
    public static final int HYDRA_KIND_COMPILATION = 2;

    //Parameters
    public static final String PARAM_SCENARIO_ID_HYDRA = "scenario_id";
    public static final String PARAM_ITEM_ID = "itemId";
    public static final String PARAM_KIND = "kind";
    public static final String PARAM_TOP = "top";

    private static final String PARAM_FIELDS = "fields";
    public static final String PARAM_ID = "id";
    public static final String PARAM_UID = "uid";

    public static final String PARAM_CATEGORY = "Filter.Categories";
    public static final String PARAM_GENRE = "Filter.Genres";

    /**
     * Receives the same url and builder used for the request plus the TTL in milliseconds, so a
     * subclass can key entries on them; null means a miss, and anything else is returned without a
     * network call.
     */
    protected abstract T getFromCache(String hydraGetRecommendationsUrl, RequestBuilder builder, long cacheTtl);
    protected abstract T create(JSONObject jsonObject, String recService) throws JSONException;
    protected abstract void saveToCache(String hydraGetRecommendationsUrl, RequestBuilder builder, T baseItem, ICache cache);
    protected abstract T createEmpty();

    /**
     * Handed only to saveToCache; reads go through getFromCache, which is not given it.
     */
    private final ICache cache;

    public RecommendationHelper(ICache cache) {
        this.cache = cache;
    }

    /**
     * получить рекомендации для плеера
     */
    public T getPlayerRecommendations (int appVersion, final int itemId, final boolean isFilm) throws IOException, JSONException {
        // The player scenario always asks for 12 items rather than DEFAULT_RECOMMENDATION_COUNT,
        // and passes no service or base ids.
        return getRecommendations(appVersion,
                SCENARIO_ITEM_PAGE_PLAYER,
                itemId,
                isFilm,
                12,
                null,
                null);

    }

    /**
     * Получить рекомендации.
     * Сервис и идентификаторы не учитываются: рекомендации всегда запрашиваются у hydra.
     */
    public T getRecommendations(int appVersion, String scenarioId, int itemId, boolean isFilm, int top, String recService, String[] baseItemIds) throws IOException, JSONException {
        return hydraGetRecommendations(appVersion, scenarioId, itemId, isFilm, top);
    }

    public T hydraGetMainRecommendations(int appVersion, int top) throws IOException, JSONException {
        // Passing -1 as the item id keeps the id parameter out of the request, since only positive
        // ids are added; kind is always film here.
        return hydraGetRecommendations(appVersion, SCENARIO_MAIN_PAGE, -1, true, top);
    }

    public T hydraGetRecommendations(int appVersion, String scenarioId, int itemId, boolean typeId, int top) throws IOException, JSONException {
        final RequestBuilder builder = new RequestBuilder(BaseRequester.getDefaultParamSetters(appVersion));
        builder.putParam(PARAM_SCENARIO_ID_HYDRA, scenarioId);
        builder.putParam(PARAM_TOP, top);
        // Zero or negative ids are omitted, so scenarios without a current item, such as the main
        // page, send no id.
        if (itemId > 0) builder.putParam(PARAM_ID, itemId);
        builder.putParam(PARAM_KIND, typeId ? HYDRA_KIND_FILM : HYDRA_KIND_COMPILATION);
        // Asks the server only for the fields that FieldsParameterBuilder derives from
        // ShortContentInfo.
        builder.putParam(PARAM_FIELDS, FieldsParameterBuilder.getFieldsParameter(ShortContentInfo.class));

        String url = HYDRA_RECOMMENDATIONS_URL;

        L.ee(url, builder.build());

        // кэш хранится один час
        T baseFilms = getFromCache(url, builder, 3600000L);
        if (baseFilms == null) {
            // On a miss, an IOException or JSONException from the request or from parsing
            // propagates before saveToCache runs, so failures are never cached.
            JSONObject jsonObject = BaseRequester.requestObject(url, builder);
            // The service name given to create is always the hydra constant, regardless of what
            // getRecommendationService returns.
            baseFilms = create(jsonObject, RECOMMENDATION_SERVICE_HYDRA);
            saveToCache(url, builder, baseFilms, cache);
        }
        return baseFilms;
    }

    /**
     * Возвращает сохраненный сервис для рекомендаций (по умолчанию hydra).
     */
    public static String getRecommendationService() {
        // Returns the default service when nothing was saved under the key;
        // setRecommendationService writes the same key.
        return PreferencesManager.getInst().get("PREF_REC_SERVICE", DEFAULT_RECOMMENDATION_SERVICE);
    }

    /**
     * Сохраняет сервис для рекомендаций.
     */
    public static void setRecommendationService(String recommendationService) {
        final PreferencesManager prefs = PreferencesManager.getInst();
        prefs.put("PREF_REC_SERVICE", recommendationService);
    }




}
