/*
 * Holds an attempt count and three ad wait times, kept in memory as milliseconds but exchanged in
 * JSON and passed to the private constructor as whole seconds. The constructor and read multiply
 * by 1000 through a long, and write divides by 1000. A JSON value of 20 therefore becomes 20000 in
 * the field and is written back as 20. DEFAULT and TEST are shared preset instances built from the
 * constants below.
 */
package ru.valvonex.framework.model.value;

import java.io.Serializable;

import org.json.JSONException;

import ru.valvonex.framework.utils.JsonableReader;
import ru.valvonex.framework.utils.JsonableWriter;

public class AdvTimeoutParams extends BaseValue implements Serializable, CustomJsonable {

    @Value
    public int number_of_attempts;

    @Value
    public int adv_wait_time; // in milliseconds

    @Value
    public int adv_show_wait_time; // in milliseconds

    @Value
    public int adv_request_wait_time; // in milliseconds

    public AdvTimeoutParams() {
    }

    /**
     * Arguments are in seconds. The long multiply keeps the product from overflowing, but results
     * above Integer.MAX_VALUE still wrap on the int cast, so seconds must stay at or below
     * 2147483. For TEST, 50000 seconds becomes 50000000 ms, which fits.
     */
    private AdvTimeoutParams(int number_of_attempts, int adv_wait_time, int adv_show_wait_time, int adv_request_wait_time) {
        this.number_of_attempts = number_of_attempts;
        this.adv_wait_time = (int) (adv_wait_time * 1000L);
        this.adv_show_wait_time = (int) (adv_show_wait_time * 1000L);
        this.adv_request_wait_time = (int) (adv_request_wait_time * 1000L);
    }

    private static final String NUMBER_OF_ATTEMPTS = "number_of_attempts";
    private static final String ADV_WAIT_TIME = "adv_wait_time";
    private static final String ADV_SHOW_WAIT_TIME = "adv_show_wait_time";
    private static final String ADV_REQUEST_WAIT_TIME = "adv_request_wait_time";

    @Override
    public void read(JsonableReader reader) throws JSONException {
        // Fields are filled only when the reader's AllFields flag is false; otherwise read leaves
        // them untouched. Missing keys fall back to the DEFAULT_ constants, which are in seconds
        // and are scaled like any read value.
        if (!reader.AllFields) {
            number_of_attempts = reader.readInt(NUMBER_OF_ATTEMPTS, DEFAULT_NUMBER_OF_ATTEMPTS);
            adv_wait_time = (int) (reader.readInt(ADV_WAIT_TIME, DEFAULT_ADV_WAIT_TIME) * 1000L);
            adv_show_wait_time = (int) (reader.readInt(ADV_SHOW_WAIT_TIME, DEFAULT_ADV_SHOW_WAIT_TIME) * 1000L);
            adv_request_wait_time = (int) (reader.readInt(ADV_REQUEST_WAIT_TIME, DEFAULT_ADV_REQUEST_WAIT_TIME) * 1000L);
        }
    }

    @Override
    public void write(JsonableWriter writer) throws JSONException {
        if (!writer.AllFields) {
            writer.writeInt(NUMBER_OF_ATTEMPTS, number_of_attempts);
            // Integer division truncates, so a field holding 1500 ms is written as 1 and reads
            // back as 1000.
            writer.writeInt(ADV_WAIT_TIME, (int) (adv_wait_time / 1000L));
            writer.writeInt(ADV_SHOW_WAIT_TIME, (int) (adv_show_wait_time / 1000L));
            writer.writeInt(ADV_REQUEST_WAIT_TIME, (int) (adv_request_wait_time / 1000L));
        }
    }

    private static final int DEFAULT_NUMBER_OF_ATTEMPTS = 5;
    private static final int DEFAULT_ADV_WAIT_TIME = 20;
    private static final int DEFAULT_ADV_SHOW_WAIT_TIME = 10;
    private static final int DEFAULT_ADV_REQUEST_WAIT_TIME = 5;
    private static final int TEST_NUMBER_OF_ATTEMPTS = 5;
    private static final int TEST_ADV_WAIT_TIME = 20;
    private static final int TEST_ADV_SHOW_WAIT_TIME = 10;
    private static final int TEST_ADV_REQUEST_WAIT_TIME = 50000;

    public final static AdvTimeoutParams DEFAULT = new AdvTimeoutParams(DEFAULT_NUMBER_OF_ATTEMPTS, DEFAULT_ADV_WAIT_TIME, DEFAULT_ADV_SHOW_WAIT_TIME, DEFAULT_ADV_REQUEST_WAIT_TIME);
    public final static AdvTimeoutParams TEST = new AdvTimeoutParams(TEST_NUMBER_OF_ATTEMPTS, TEST_ADV_WAIT_TIME, TEST_ADV_SHOW_WAIT_TIME, TEST_ADV_REQUEST_WAIT_TIME);
}
