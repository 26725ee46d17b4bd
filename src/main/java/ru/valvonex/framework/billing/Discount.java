/*
 * Describes a discount offer whose fields are marked with @Value and JSON keys. The custom read
 * and write handle only finish_time, and only when the reader's or writer's AllFields flag is off.
 * In that case they convert between an ISO 8601 string under finish_time and a long timestamp.
 * getTestDiscount builds an instance with only description, finish time and percent set.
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

public class Discount extends BaseValue implements CustomJsonable {

    private static final String TITLE           = "title";
    private static final String DESCRIPTION     = "description";
    private static final String PERCENT         = "percent";
    private static final String USAGE_LIMIT     = "usage_limit";
    private static final String ADDITIONAL_INFO = "additional_info";
    private static final String FINISH_TIME     = "finish_time";

    @Value(jsonKey = TITLE)
    public String        title;
    @Value(jsonKey = DESCRIPTION)
    public String        description;
    @Value(jsonKey = PERCENT)
    public int           percent;
    @Value(jsonKey = USAGE_LIMIT)
    public int           usage_limit;
    @Value(jsonKey = ADDITIONAL_INFO)
    public CustomParams additional_info;
    /**
     * No jsonKey is given, unlike the other fields. In JSON form this value goes through read and
     * write below as an ISO 8601 string.
     */
    @Value
    public long         finish_time;

    @Override
    public void read(final JsonableReader reader) throws JSONException {
        if (!reader.AllFields) {
            finish_time = Jsoner.optIso8601Timestamp(reader, FINISH_TIME);
        }
    }

    @Override
    public void write(final JsonableWriter writer) throws JSONException {
        // Zero means no finish time, so the key is omitted rather than written as a formatted zero
        // date.
        if (!writer.AllFields && finish_time != 0) {
            writer.writeString(FINISH_TIME, DateUtils.formatIso8601Date(finish_time));
        }
    }

    public static Discount getTestDiscount(final String description, final long finishTime, final int percent){
        final Discount discount = new Discount();
        discount.description = description;
        discount.finish_time = finishTime;
        discount.percent = percent;
        return discount;
    }
}
