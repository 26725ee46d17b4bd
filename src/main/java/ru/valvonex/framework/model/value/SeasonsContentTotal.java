/*
 * Keeps a per-season content total in a SparseIntArray, filled from a JSON object whose keys are
 * season numbers written as strings and whose values are ints. The JSON route reads and writes the
 * reader's or writer's own JSONObject. The serializable route stores that same object as one
 * string under "seasons_content_total" and parses it back. Both routes go through readJson and
 * writeToJson. Reading adds to the existing entries and never clears them.
 */
package ru.valvonex.framework.model.value;

import android.util.SparseIntArray;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

import ru.valvonex.framework.utils.BaseUtils;
import ru.valvonex.framework.utils.JsonableReader;
import ru.valvonex.framework.utils.JsonableWriter;
import ru.valvonex.framework.utils.SerializableReader;
import ru.valvonex.framework.utils.SerializableWriter;

public class SeasonsContentTotal extends BaseValue implements CustomJsonable, CustomSerializable {
    private static final String SEASONS_CONTENT_TOTAL = "seasons_content_total";
    private final SparseIntArray seasonsContentTotal = new SparseIntArray();

    /**
     * A season that was never read returns 0, the default of SparseIntArray.get.
     */
    public int getSeasonContentTotal(int season) {
        return this.seasonsContentTotal.get(season);
    }

    @Override
    public void read(JsonableReader reader) throws JSONException {
        readJson(reader.getData());
    }

    protected void readJson(JSONObject jo) throws JSONException {
        if (jo != null) {
            Iterator<String> iter = jo.keys();
            while (iter.hasNext()) {
                String key = iter.next();
                // Keys that tryParseInt rejects are skipped, so {"1":10,"x":3} yields only season
                // 1 → 10; a value that getInt cannot convert throws JSONException out of read.
                Integer season = BaseUtils.tryParseInt(key);
                if (season != null) {
                    int total = jo.getInt(key);
                    this.seasonsContentTotal.put(season.intValue(), total);
                }
            }
        }
    }

    @Override
    public void write(JsonableWriter writer) throws JSONException {
        writeToJson(writer.getData());
    }

    protected JSONObject writeToJson(JSONObject jo) {
        if (jo != null) {
            // Walks the entries by index in SparseIntArray's ascending key order and writes each
            // key back as a decimal string, so season 1 → 10 becomes {"1":10}; a null argument is
            // returned unchanged.
            int count = this.seasonsContentTotal.size();
            for (int i = 0; i < count; i++) {
                String key = String.valueOf(this.seasonsContentTotal.keyAt(i));
                int total = this.seasonsContentTotal.valueAt(i);
                try {
                    jo.put(key, total);
                } catch (JSONException e) {
                }
            }
        }
        return jo;
    }

    @Override
    public void read(SerializableReader reader) {
        try {
            // A string that fails to parse as JSON leaves the entries as they were.
            JSONObject jo = new JSONObject(reader.readString(SEASONS_CONTENT_TOTAL));
            readJson(jo);
        } catch (JSONException e) {
        }
    }

    @Override
    public void write(SerializableWriter writer) {
        // A fresh object is used so the stored string holds only this map's entries.
        JSONObject jo = new JSONObject();
        JSONObject jo2 = writeToJson(jo);
        writer.writeString(SEASONS_CONTENT_TOTAL, jo2.toString());
    }
}
