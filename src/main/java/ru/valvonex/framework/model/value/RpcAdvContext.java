package ru.valvonex.framework.model.value;

import org.json.JSONException;
import org.json.JSONObject;

import ru.valvonex.framework.model.IAdvDatabase;
import ru.valvonex.framework.utils.ArrayUtils;
import ru.valvonex.framework.utils.Jsoner;

/**
 * Реклама: контекст запроса на получение рекламы.
 *
 */
public class RpcAdvContext extends RpcContext {

    private static final String SHOWN_VIDEO_IDS = "shown_video_ids";
    private static final String SHOWN_CAMPAIGN_IDS = "shown_campaign_ids";
    private static final String SHOWN_ORDER_IDS = "shown_order_ids";
    private static final String EXCLUDE_ORDERS = "exclude_orders";
    private static final String LAST_ADV = "last_adv";

    private static final String PREVIOUS_CAMPAIGNS = "previous_campaigns";
    private static final String PREVIOUS_ORDERS = "previous_orders";
    private static final String PREVIOUS_SITES = "previous_sites";
    private static final String PREVIOUS_VIDEOS = "previous_videos";

    private static final String ADV_LAST_BY_TYPE = "adv_last_by_type";
    private static final String PREROLL = "preroll";
    private static final String MIDROLL = "midroll";
    private static final String PAUSEROLL = "pauseroll";
    private static final String POSTROLL = "postroll";

    /** Всегда показывать рекламу (не передавать время последних показов). */
    public static boolean sAlwaysShowAdv = false;
    /** Видео, которое в данный момент проигрывается. */
    @Value public int advVideoId = -1;
    /** Массив идентификаторов просмотренных видео. */
    @Value (jsonKey = SHOWN_VIDEO_IDS) public String[] videoIds;
    /** Массив идентификаторов просмотренных рекламных кампаний. */
    @Value (jsonKey = SHOWN_CAMPAIGN_IDS) public String[] campaignIds;
    /** Массив идентификаторов просмотренных рекламных заказов. */
    @Value (jsonKey = SHOWN_ORDER_IDS) public String[] orderIds;
    /** Массив идентификаторов заказов, не включенных в выдаваемую рекламу. */
    @Value (jsonKey = EXCLUDE_ORDERS) public int[] excludeOrders = ArrayUtils.INTS;

    /** Список идентификаторов рекламных кампаний и количеству их запусков за сессию. */
    @Value (jsonKey = PREVIOUS_CAMPAIGNS) public PreviousData prevCampaigns;
    /** Список идентификаторов рекламных заказов и количеству их запусков за сессию. */
    @Value (jsonKey = PREVIOUS_ORDERS) public PreviousData prevOrders;
    /** Список идентификаторов рекламных сайтов, и количеству их запусков за сессию. */
    @Value (jsonKey = PREVIOUS_SITES) public PreviousData prevSites;
    /** Список идентификаторов рекламных видео, и количеству их запусков за сессию. */
    @Value (jsonKey = PREVIOUS_VIDEOS) public PreviousData prevVideos;

    @Override
    public JSONObject createJson(final boolean casting, final IAdvDatabase advDatabase) throws JSONException {
        final JSONObject json = super.createJson(casting, advDatabase);
        // With sAlwaysShowAdv set, no last-shown times are sent and advDatabase is not read here;
        // the base method never reads it either.
        if (!sAlwaysShowAdv) {
            putSeconds(json, LAST_ADV, advDatabase.lastAdv());
            // Inside this branch adv_last_by_type is always added, even as an empty object when no
            // roll type has a recorded time.
            addAdvLastTimes(json, advDatabase);
        }

        // The base method removes serial_video_ids, so it has to be put back after
        // super.createJson or it would be lost.
        json.put(SERIAL_VIDEO_IDS, Jsoner.toArray(serialVideoIds));
        return json;
    }

    /**
     * Each roll type gets the seconds since its last showing. Types without a positive timestamp
     * are left out of the nested object.
     */
    private static void addAdvLastTimes(final JSONObject parent, final IAdvDatabase advDatabase) throws JSONException {
        final JSONObject json = new JSONObject();
        putSeconds(json, PREROLL, advDatabase.lastAdv(PREROLL));
        putSeconds(json, MIDROLL, advDatabase.lastAdv(MIDROLL));
        putSeconds(json, PAUSEROLL, advDatabase.lastAdv(PAUSEROLL));
        putSeconds(json, POSTROLL, advDatabase.lastAdv(POSTROLL));
        parent.put(ADV_LAST_BY_TYPE, json);
    }
}
