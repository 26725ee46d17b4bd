/*
 * Sends the no_entry event with a country lookup result, adding its country name, place id and IP
 * address to the base event properties.
 */
package ru.valvonex.framework.model.groot;

import org.json.JSONException;
import org.json.JSONObject;

import ru.valvonex.framework.model.value.CountryResult;

public class GrootForeignCountryLanding extends BaseGrootTrackData {
    private final CountryResult mCountryResult;

    public GrootForeignCountryLanding(int userId, int subsiteId, CountryResult countryResult) {
        super("no_entry", userId, subsiteId);
        mCountryResult = countryResult;
    }

    @Override
    protected void fillJsonProps(JSONObject jsonObject) throws JSONException {
        // A null result is not an error: the event is still sent, just without any of the three
        // country keys.
        if (mCountryResult != null) {
            jsonObject.put("country", mCountryResult.country_name);
            jsonObject.put("place_id", mCountryResult.country_place_id);
            jsonObject.put("ip", mCountryResult.ip);
        }
    }
}
