package ru.valvonex.framework.model.value;

import android.content.ContentValues;
import android.database.Cursor;

import org.json.JSONArray;
import org.json.JSONException;

import ru.valvonex.framework.utils.Jsoner;
import ru.valvonex.framework.utils.L;

/**
 * How far a content item was watched; also a row of the "watch_history" table.
 */
public class WatchHistory extends BaseValue {
    private static final String ID = "id";
    private static final String WATCH_TIME = "watch_time";
    private static final String DURATION = "duration";
    private static final String WATCH_DATE = "watch_date";
    private static final String WATCH_DURATION = "watch_duration";

    private static final String COLUMN_ID = "_ID";
    private static final String COLUMN_WATCH_TIME = "watch_time";
    private static final String COLUMN_DURATION = "duration";
    private static final String COLUMN_WATCH_DATE = "watch_date";
    private static final String COLUMN_WATCH_DURATION = "watch_duration";

    /** Content id. */
    @Value(jsonKey = ID)
    public int id;
    /** Position reached, in seconds. */
    @Value(jsonKey = WATCH_TIME)
    public int watch_time;
    /** Length of the content, in minutes. */
    @Value(jsonKey = DURATION)
    public int duration;
    /** When it was watched, in milliseconds. */
    @Value(jsonKey = WATCH_DATE)
    public long watch_date;
    /** Seconds actually watched. */
    @Value(jsonKey = WATCH_DURATION)
    public int watch_duration;

    public WatchHistory() {
    }

    public WatchHistory(int id, int watchTime, int duration, long watchDate) {
        this.id = id;
        this.watch_time = watchTime;
        this.duration = duration;
        this.watch_date = watchDate;
    }

    public WatchHistory(ShortContentInfo info) {
        this(info.id, info.watch_time, info.duration_minutes, System.currentTimeMillis());
    }

    public WatchHistory(Cursor cursor) {
        id = cursor.getInt(cursor.getColumnIndex(COLUMN_ID));
        watch_time = cursor.getInt(cursor.getColumnIndex(COLUMN_WATCH_TIME));
        duration = cursor.getInt(cursor.getColumnIndex(COLUMN_DURATION));
        watch_date = cursor.getLong(cursor.getColumnIndex(COLUMN_WATCH_DATE));
        watch_duration = cursor.getInt(cursor.getColumnIndex(COLUMN_WATCH_DURATION));
    }

    public ContentValues getContentValues() {
        final ContentValues values = new ContentValues();
        values.put(COLUMN_ID, id);
        values.put(COLUMN_WATCH_TIME, watch_time);
        values.put(COLUMN_DURATION, duration);
        values.put(COLUMN_WATCH_DATE, watch_date);
        values.put(COLUMN_WATCH_DURATION, watch_duration);
        return values;
    }

    /**
     * The histories as a JSON array of their fields; one that cannot be written is left out.
     */
    public static JSONArray toJson(WatchHistory[] histories) {
        final JSONArray result = new JSONArray();
        if (histories != null) {
            for (WatchHistory history : histories) {
                try {
                    result.put(Jsoner.write(history, false));
                } catch (JSONException e) {
                    L.e(e);
                }
            }
        }
        return result;
    }
}
