/*
 * Describes a certificate for getting a purchase object. Its fields are marked with @Value, and
 * most have explicit JSON keys. Like Discount, the custom read and write handle only finish_time,
 * converting between an ISO 8601 string and a long when the AllFields flag is off, and skipping
 * the write when the value is zero. isSubscription checks the object type. getTestCertificate
 * fills price, finish time, message, discount and, when asked, the subscription type.
 */
package ru.valvonex.framework.billing;

import org.json.JSONException;

import ru.valvonex.framework.model.value.BaseValue;
import ru.valvonex.framework.model.value.CustomJsonable;
import ru.valvonex.framework.model.value.Value;
import ru.valvonex.framework.utils.DateUtils;
import ru.valvonex.framework.utils.JsonableReader;
import ru.valvonex.framework.utils.JsonableWriter;
import ru.valvonex.framework.utils.Jsoner;

/**
 * Сертификат на получение объекта покупки
 */
public class IviCertificate extends BaseValue implements CustomJsonable {

    private static final String CERTIFICATE_TYPE = "certificate_type";
    private static final String KEY              = "key";
    private static final String OBJECT_ID        = "object_id";
    private static final String DURATION_DAYS    = "duration_days";
    private static final String OBJECT_TYPE      = "object_type";
    private static final String MESSAGE          = "message";
    private static final String DISCOUNT_PROGRAM = "discount_program";
    private static final String FINISH_TIME      = "finish_time";
    private static final String PRICE            = "price";
    private static final String OWNERSHIP_TYPE   = "ownership_type";

    @Value(jsonKey = CERTIFICATE_TYPE)
    public CertificateType certificate_type;
    @Value(jsonKey = KEY)
    public String          key;
    @Value(jsonKey = OBJECT_ID)
    public int             object_id;
    @Value(jsonKey = DURATION_DAYS)
    public int             duration_days;
    @Value(jsonKey = OBJECT_TYPE)
    public ObjectType      object_type;
    @Value(jsonKey = MESSAGE)
    public String          message;
    @Value(jsonKey = DISCOUNT_PROGRAM)
    public Discount        discount_program;
    @Value(jsonKey = PRICE)
    public float           price;
    @Value(jsonKey = OWNERSHIP_TYPE)
    public OwnershipType   ownership_type;
    /**
     * balance has no jsonKey and no custom handling in read or write.
     */
    @Value
    public float           balance;

    @Value
    public long finish_time;

    /**
     * Also false when object_type is null.
     */
    public boolean isSubscription() { return object_type == ObjectType.SUBSCRIPTION; }

    @Override
    public void read(final JsonableReader reader) throws JSONException {
        if (!reader.AllFields) {
            finish_time = Jsoner.optIso8601Timestamp(reader, FINISH_TIME);
        }
    }

    @Override
    public void write(final JsonableWriter writer) throws JSONException {
        if (!writer.AllFields && finish_time != 0) {
            writer.writeString(FINISH_TIME, DateUtils.formatIso8601Date(finish_time));
        }
    }

    public static IviCertificate getTestCertificate(final float price, final long delay, final String message, final Discount discount, final boolean isSubscription){
        final IviCertificate certificate = new IviCertificate();
        certificate.price = price;
        // The delay argument is stored as finish_time unchanged, not added to the current time.
        certificate.finish_time = delay;
        certificate.message = message;
        certificate.discount_program = discount;

        // When isSubscription is false, object_type stays null, so isSubscription() on the result
        // returns false.
        if (isSubscription){
            certificate.object_type = ObjectType.SUBSCRIPTION;
        }

        return certificate;
    }
}
