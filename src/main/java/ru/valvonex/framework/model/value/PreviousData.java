/*
 * Holds nine string-to-integer maps, one per time span from an hour to six months, and writes them
 * into the writer's JSON object under matching keys.
 */
package ru.valvonex.framework.model.value;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import ru.valvonex.framework.utils.JsonableReader;
import ru.valvonex.framework.utils.JsonableWriter;
import ru.valvonex.framework.utils.Jsoner;

public class PreviousData extends BaseValue implements CustomJsonable {

    private static final String HOUR = "hour";
    private static final String DAY = "day";
    private static final String WEEK = "week";
    private static final String MONTH = "month";
    /**
     * The JSON keys for two to six months start with a digit, so the matching fields are named
     * month2 to month6 instead.
     */
    private static final String MONTH2 = "2month";
    private static final String MONTH3 = "3month";
    private static final String MONTH4 = "4month";
    private static final String MONTH5 = "5month";
    private static final String MONTH6 = "6month";

    public Map<String, Integer> hour;
    public Map<String, Integer> day;
    public Map<String, Integer> week;
    public Map<String, Integer> month;
    public Map<String, Integer> month2;
    public Map<String, Integer> month3;
    public Map<String, Integer> month4;
    public Map<String, Integer> month5;
    public Map<String, Integer> month6;

    @Override
    public void read(JsonableReader in) {
    }

    @Override
    public void write(JsonableWriter out) throws JSONException {
        // Fills the JSONObject the writer already holds instead of building a new one, in fixed
        // order from hour to 6month.
        final JSONObject jsonObject = out.getData();
        Jsoner.putMap(jsonObject, HOUR, hour);
        Jsoner.putMap(jsonObject, DAY, day);
        Jsoner.putMap(jsonObject, WEEK, week);
        Jsoner.putMap(jsonObject, MONTH, month);
        Jsoner.putMap(jsonObject, MONTH2, month2);
        Jsoner.putMap(jsonObject, MONTH3, month3);
        Jsoner.putMap(jsonObject, MONTH4, month4);
        Jsoner.putMap(jsonObject, MONTH5, month5);
        Jsoner.putMap(jsonObject, MONTH6, month6);
    }
}
