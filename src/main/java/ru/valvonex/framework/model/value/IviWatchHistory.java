/*
 * Adds a compilation id, season and episode to WatchHistory and defines the watch_history table
 * that holds them. Each constructor lets the superclass fill the shared fields first, from a
 * ShortContentInfo or a Cursor row, and then sets the three extra ones. getContentValues likewise
 * starts from the superclass's values and adds the same three columns.
 */
package ru.valvonex.framework.model.value;

import android.content.ContentValues;
import android.database.Cursor;

public class IviWatchHistory extends WatchHistory {
    public static final String SQL_CREATE = "CREATE TABLE watch_history ("
            + "_ID INTEGER, "
            + "compilation_id INTEGER, "
            + "season INTEGER, "
            + "episode INTEGER, "
            + "watch_time INTEGER, "
            + "duration INTEGER,"
            + "watch_date INTEGER, "
            + "watch_duration INTEGER);";

    public static final String COLUMN_COMPILATION_ID = "compilation_id";
    private static final String COLUMN_SEASON = "season";
    private static final String COLUMN_EPISODE = "episode";

    @Value
    public int compilation_id;
    @Value
    public int season;
    @Value
    public int episode;

    public IviWatchHistory() {
        super();
    }

    public IviWatchHistory(ShortContentInfo info) {
        super(info);
        // A video gets compilation 0 and any other item uses its own id, so a non-video info with
        // id 42 stores 42.
        compilation_id = info.isVideo ? 0 : info.id;
        season = info.season;
        episode = info.episode;
    }

    public IviWatchHistory(Cursor cursor) {
        super(cursor);
        compilation_id = cursor.getInt(cursor.getColumnIndex(COLUMN_COMPILATION_ID));
        season = cursor.getInt(cursor.getColumnIndex(COLUMN_SEASON));
        episode = cursor.getInt(cursor.getColumnIndex(COLUMN_EPISODE));
    }

    @Override
    public ContentValues getContentValues() {
        final ContentValues result = super.getContentValues();
        result.put(COLUMN_COMPILATION_ID, compilation_id);
        result.put(COLUMN_SEASON, season);
        result.put(COLUMN_EPISODE, episode);
        return result;
    }

    public static IviWatchHistory[] toWatchHistory(ShortContentInfo[] list) {
        final IviWatchHistory[] result = new IviWatchHistory[list.length];
        // Builds one entry per input item and keeps their order; an empty array yields an empty
        // array.
        for (int i = 0; i < result.length; i++) {
            result[i] = new IviWatchHistory(list[i]);
        }
        return result;
    }
}
