package ru.valvonex.framework.model.value;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

import ru.valvonex.framework.media.abtests.AbTestsManager;
import ru.valvonex.framework.model.IAdvDatabase;
import ru.valvonex.framework.utils.ArrayUtils;
import ru.valvonex.framework.utils.BaseConstants;
import ru.valvonex.framework.utils.Jsoner;

/**
 * Базовый контекст запроса.
 *
 */
public class RpcContext extends BaseValue {

    public static final String SITE = "site";
    protected static final String SERIAL_VIDEO_IDS = "serial_video_ids";

    private static final String PARTNER_ID = "partner_id";
    private static final String IVIUID = "iviuid";
    private static final String UID = "uid";
    private static final String CONTENTID = "contentid";
    private static final String WATCHID = "watchid";
    private static final String APP_VERSION = "app_version";
    private static final String SESSION = "session";
    private static final String DEVICE = "device";

    /** Идентификатор просматриваемого контента. */
    @Value(jsonKey = CONTENTID) public int contentid;
    /** Массив идентификаторов видео сериала. */
    @Value(jsonKey = SERIAL_VIDEO_IDS) public int[] serialVideoIds = ArrayUtils.INTS;
    /** Идентификатор сессии. */
    @Value(jsonKey = SESSION) public String session;
    /** Идентификатор пользователя в сервисе. */
    @Value(jsonKey = IVIUID) public String iviuid;
    /** Идентификатор пользователя. */
    @Value(jsonKey = UID) public String uid;
    /** Идентификатор просмотра. */
    @Value(jsonKey = WATCHID) public String watchid;
    /** Тип устройства. */
    @Value(jsonKey = DEVICE) public String device;
    /** Часть ссылки. */
    @Value public String urlPart = "";
    /** Базовая версия приложения. */
    @Value public int baseAppVersion = -1;
    /** Актуальная версия приложения (если задана, используется вместо базовой). */
    @Value public int actualAppVersion = -1;
    /** Версия приложения для запросов при трансляции на приёмник. */
    @Value public int castAppVersion = -1;
    /** Идентификатор субсайта. */
    @Value public int actualSubsiteId = -1;
    /** Идентификатор субсайта для запросов при трансляции на приёмник. */
    @Value public int castSubsiteId = -1;

    /**
     * Формирует json с заданными значениями, входящими в контекст запроса.
     *
     * @param forCast запрос при трансляции на приёмник
     * @param advDatabase база данных с информацией о показанной рекламе
     * @return json-объект, сформированный из полей контекста запроса
     * @throws JSONException
     */
    public JSONObject createJson(final boolean forCast, final IAdvDatabase advDatabase) throws JSONException {
        // Starts from every @Value field. Keys added below extend it, and the removals at the end
        // drop iviuid, contentid and serial_video_ids whatever their values.
        final JSONObject json = Jsoner.write(this, false);

        // For cast requests the cast version and subsite are used as they are; the develop subsite
        // override and actualAppVersion apply only otherwise.
        final int appVersion = forCast ? castAppVersion : getAppVersion();
        final String subsite = forCast? BaseConstants.getSubsite(castSubsiteId) : getSubsite();

        json.put(APP_VERSION, appVersion);
        // site and partner_id are sent only when non-empty, while app_version is always sent, even
        // as -1.
        if (!TextUtils.isEmpty(subsite)) {
            json.put(SITE, subsite);
        }
        if (!TextUtils.isEmpty(BaseConstants.PARTNER_ID)) {
            json.put(PARTNER_ID, BaseConstants.PARTNER_ID);
        }
        final String bucket = AbTestsManager.getUserAbBucket();
        if (!TextUtils.isEmpty(bucket)) {
            json.put("user_ab_bucket", bucket);
        }

        // These removals run last so nothing above re-adds the keys. A subclass that needs one of
        // them must put it back after calling this.
        json.remove(IVIUID);
        json.remove(CONTENTID);
        json.remove(SERIAL_VIDEO_IDS);

        return json;
    }

    /**
     * Turns an epoch-millisecond timestamp into whole elapsed seconds, truncated: a time 90500 ms
     * ago gives 90. Zero or negative means no record, so nothing is put and false is returned.
     */
    protected static boolean putSeconds(final JSONObject json, final String fieldName, final long millis) throws JSONException {
        if (millis > 0) {
            json.put(fieldName, (System.currentTimeMillis() - millis) / 1000L);
            return true;
        }
        return false;
    }

    public int getAppVersion() {
        // -1 means unset; actualAppVersion wins whenever it is set.
        return (actualAppVersion == -1) ? baseAppVersion : actualAppVersion;
    }

    public int getSubsiteId() {
        // A develop option other than -1 overrides actualSubsiteId; getSubsite follows the same
        // rule.
        return (BaseConstants.DevelopOptions.sSubsiteId == -1) ? actualSubsiteId : BaseConstants.DevelopOptions.sSubsiteId;
    }

    public String getSubsite() {
        return (BaseConstants.DevelopOptions.sSubsiteId == -1) ? BaseConstants.getSubsite(actualSubsiteId)
                : BaseConstants.getSubsite(BaseConstants.DevelopOptions.sSubsiteId);
    }
}
