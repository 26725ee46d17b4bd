/*
 * Models one purchase record from billing JSON: annotated fields carry their JSON keys, while
 * read() and write() handle the timestamps, turning ISO 8601 strings into millisecond longs and
 * back. The query methods classify the purchase from ownership_type and object_type, and compare
 * finish_time and next_renewal_try_time with the current clock, so the same object can give
 * different answers as time passes. isExpired, isTvod and isOnRenewalRetryPhase all build on
 * isTemporal. A static factory assembles a renewing temporal purchase with test card payment info.
 */
package ru.valvonex.framework.billing;

import org.json.JSONException;

import ru.valvonex.framework.model.value.BaseValue;
import ru.valvonex.framework.model.value.CustomJsonable;
import ru.valvonex.framework.model.value.ShortContentInfo;
import ru.valvonex.framework.model.value.Value;
import ru.valvonex.framework.model.value.VersionInfo;
import ru.valvonex.framework.utils.DateUtils;
import ru.valvonex.framework.utils.JsonableReader;
import ru.valvonex.framework.utils.JsonableWriter;
import ru.valvonex.framework.utils.Jsoner;

public class IviPurchase extends BaseValue implements CustomJsonable {

    @Value(jsonKey = "id")
    public int id;
    @Value(jsonKey = "ownership_type")
    public OwnershipType ownership_type;
    @Value(jsonKey = "status")
    public BillingObjectStatus status;

    @Value(jsonKey = "object_id")
    public int object_id;
    @Value(jsonKey = "object_type")
    public ObjectType object_type;
    @Value(jsonKey = "object_title")
    public String object_title;
    @Value(jsonKey = "object_info")
    public ShortContentInfo object_info;

    @Value(jsonKey = "payment_info")
    public PaymentInfo paymentInfo;
    @Value(jsonKey = "user_id")
    public int user_id;
    @Value(jsonKey = "options")
    public CustomParams options;

    // Timestamps are read and written as ISO 8601 dates in read()/write()
    @Value
    public long finish_time;
    @Value
    public long purchase_time;
    @Value
    public long update_time;
    @Value
    public long first_watch_time;
    @Value
    public long start_time;

    @Value(jsonKey = "renew_enabled")
    public boolean renew_enabled;
    @Value(jsonKey = "renew_period_seconds")
    public int renew_period_seconds;
    /**
     * Milliseconds since the epoch, like the other timestamps; isOnRenewalRetryPhase needs it to
     * lie in the future while finish_time lies in the past.
     */
    @Value
    public long next_renewal_try_time;

    @Value(jsonKey = "is_trial_active")
    public boolean is_trial_active;

    @Value(jsonKey = "is_preorder")
    public boolean is_preorder;
    @Value(jsonKey = "renewal_initial_period")
    public int renewal_initial_period;
    @Value(jsonKey = "renewal_price")
    public float renewal_price;


    /**
     * Key names used by read() and write(); each timestamp is written under the same key it is
     * read from, so a written object can be read back.
     */
    private static final String ID = "id";
    private static final String OWNERSHIP_TYPE = "ownership_type";
    private static final String STATUS = "status";
    private static final String OBJECT_ID = "object_id";
    private static final String OBJECT_TYPE = "object_type";
    private static final String OBJECT_TITLE = "object_title";
    private static final String OBJECT_INFO = "object_info";
    private static final String PAYMENT_INFO = "payment_info";
    private static final String USER_ID = "user_id";
    private static final String OPTIONS = "options";
    private static final String FINISH_TIME = "finish_time";
    private static final String PURCHASE_TIME = "purchase_time";
    private static final String UPDATE_TIME = "update_time";
    private static final String FIRSH_WATCH_TIME = "first_watch_time";
    private static final String START_TIME = "start_time";
    private static final String RENEW_ENABLED = "renew_enabled";
    private static final String RENEW_PERIOD_SECONDS = "renew_period_seconds";
    private static final String NEXT_RENEWAL_TRY_TIME = "next_renewal_try_time";
    private static final String IS_TRIAL_ACTIVE = "is_trial_active";
    private static final String IS_PREORDER = "is_preorder";
    private static final String RENEWAL_INITIAL_PERIOD = "renewal_initial_period";
    private static final String RENEWAL_PRICE = "renewal_price";
    private static final String RENEWAL_STATUS_CHANGE = "renewal_status_change";

    /**
     * Delegates entirely to the status value, so BillingObjectStatus decides what counts as
     * success.
     */
    public boolean isSuccessful() {
        return status.isSuccessful();
    }

    /**
     * Fills the six timestamp fields from ISO 8601 strings through Jsoner.optIso8601Timestamp, but
     * only when the reader's AllFields flag is false; no other field is touched here.
     */
    @Override
    public void read(JsonableReader obj) throws JSONException {
        if (!obj.AllFields) {
            this.finish_time = Jsoner.optIso8601Timestamp(obj, IviPurchase.FINISH_TIME);
            this.purchase_time = Jsoner.optIso8601Timestamp(obj, IviPurchase.PURCHASE_TIME);
            this.update_time = Jsoner.optIso8601Timestamp(obj, IviPurchase.UPDATE_TIME);
            this.first_watch_time = Jsoner.optIso8601Timestamp(obj, IviPurchase.FIRSH_WATCH_TIME);
            this.start_time = Jsoner.optIso8601Timestamp(obj, IviPurchase.START_TIME);
            this.next_renewal_try_time = Jsoner.optIso8601Timestamp(obj, IviPurchase.NEXT_RENEWAL_TRY_TIME);
        }
    }

    /**
     * Mirrors read(): under the same AllFields condition each timestamp is formatted with
     * DateUtils.formatIso8601Date, and a value of 0 counts as unset and its key is omitted, so a
     * fresh purchase writes no timestamp keys.
     */
    @Override
    public void write(JsonableWriter obj) throws JSONException {
        if (!obj.AllFields) {
            if (this.finish_time != 0) {
                obj.writeString(IviPurchase.FINISH_TIME, DateUtils.formatIso8601Date(this.finish_time));
            }
            if (this.purchase_time != 0) {
                obj.writeString(IviPurchase.PURCHASE_TIME, DateUtils.formatIso8601Date(this.purchase_time));
            }
            if (this.update_time != 0) {
                obj.writeString(IviPurchase.UPDATE_TIME, DateUtils.formatIso8601Date(this.update_time));
            }
            if (this.first_watch_time != 0) {
                obj.writeString(IviPurchase.FIRSH_WATCH_TIME, DateUtils.formatIso8601Date(this.first_watch_time));
            }
            if (this.start_time != 0) {
                obj.writeString(IviPurchase.START_TIME, DateUtils.formatIso8601Date(this.start_time));
            }
            if (this.next_renewal_try_time != 0) {
                obj.writeString(IviPurchase.NEXT_RENEWAL_TRY_TIME, DateUtils.formatIso8601Date(this.next_renewal_try_time));
            }
        }
    }

    /**
     * Strictly positive, so both 0 and negative values count as no first watch.
     */
    public boolean hasFirstWatchTime() {
        return first_watch_time > 0;
    }

    public boolean isTemporal() {
        return ownership_type == OwnershipType.TEMPORAL;
    }

    /**
     * Only temporal purchases can expire: with finish_time one millisecond before now a temporal
     * purchase is expired, while an eternal one never is, whatever its finish_time.
     */
    public boolean isExpired() {
        return isTemporal() && finish_time < System.currentTimeMillis();
    }

    /**
     * All conditions must hold: renewal on, the next retry still ahead, the purchase already
     * expired, and a VersionInfo present without disabled_rebilling; a null versionInfo therefore
     * always gives false.
     */
    public boolean isOnRenewalRetryPhase(VersionInfo versionInfo) {
        return renew_enabled && next_renewal_try_time > System.currentTimeMillis() && isExpired() &&
                versionInfo != null && !versionInfo.disabled_rebilling;
    }

    /**
     * Content owned without a time limit; isTvod is the temporal counterpart, and neither matches
     * subscriptions.
     */
    public boolean isEst() {
        return !isTemporal() && object_type == ObjectType.CONTENT;
    }

    public boolean isTvod() {
        return isTemporal() && object_type == ObjectType.CONTENT;
    }

    /**
     * Depends on object_type alone, so temporal and eternal subscriptions both match.
     */
    public boolean isSvod() {
        return object_type == ObjectType.SUBSCRIPTION;
    }

    // Test purchase objects

    public static IviPurchase createTestRenewalSubscription() {
        // Sets finish_time to now, so the purchase counts as expired once the clock moves on, and
        // sets the retry time 24 hours ahead; with a VersionInfo that allows rebilling,
        // isOnRenewalRetryPhase returns true for roughly the next day.
        IviPurchase purchase = new IviPurchase();
        purchase.renew_enabled = true;
        purchase.ownership_type = OwnershipType.TEMPORAL;
        purchase.finish_time = System.currentTimeMillis();
        // one day later
        purchase.next_renewal_try_time = purchase.finish_time + 86400000L;
        purchase.paymentInfo = PaymentInfo.createTestCardPaymentInfo();
        return purchase;
    }
}
