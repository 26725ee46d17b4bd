/*
 * SQLite-backed LogStore with one table of entries, keyed by an auto-incrementing id. Each entry
 * holds a creation time in epoch milliseconds and the formatted text. Each method asks
 * SQLiteOpenHelper for a database handle, which creates the file and runs onCreate on first use.
 */
package com.galbero.logger;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.support.annotation.IntRange;
import android.support.annotation.NonNull;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

class LogDatabaseHelper extends SQLiteOpenHelper implements LogStore {

    LogDatabaseHelper(@NonNull Context context) {
        // Version 1 with no cursor factory; SQLiteOpenHelper compares this number with the stored
        // one to decide whether onUpgrade runs.
        super(context, "bradbury-log-manager.db", null, 1);
    }

    @Override public void onCreate(SQLiteDatabase database) {
        // If execSQL throws, setTransactionSuccessful is skipped and endTransaction rolls back, so
        // no half-built schema is left.
        database.beginTransaction();
        try {
            database.execSQL(
                    "CREATE TABLE " +
                    LogColumns.TABLE_NAME + " (" +
                    LogColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
                    LogColumns.CREATED_AT + " INTEGER NOT NULL, " +
                    LogColumns.MESSAGE + " TEXT NOT NULL" +
                    ")");
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    @Override public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion,
                                    int newVersion) {
    }

    @Override public boolean addEntry(@NonNull Date date, @NonNull String message) {
        final ContentValues values = new ContentValues(2);
        values.put(LogColumns.CREATED_AT, date.getTime());
        values.put(LogColumns.MESSAGE, message);
        // insert returns the new row id or -1 on failure, so this is true exactly when a row was
        // written.
        return getWritableDatabase().insert(LogColumns.TABLE_NAME, null, values) != -1;
    }

    @Override @IntRange(from = 0) public int deleteOlderThan(@NonNull Date date) {
        // Strict less-than, so an entry created in the cutoff millisecond is kept. The result is
        // the number of rows removed, zero if none match.
        final String selection = LogColumns.CREATED_AT + " < ?";
        final String[] selectionArgs = new String[] { Long.toString(date.getTime()) };
        return getWritableDatabase().delete(LogColumns.TABLE_NAME, selection, selectionArgs);
    }

    @NonNull @Override public List<LogEntry> getEntries(@NonNull Date date) {
        final List<LogEntry> result = new ArrayList<>();
        // Uses the same strict cutoff as deleteOlderThan, and sorts by creation time with oldest
        // first.
        final String selection = LogColumns.CREATED_AT + " < ?";
        final String[] selectionArgs = new String[] { Long.toString(date.getTime()) };
        final String orderBy = LogColumns.CREATED_AT + " asc";
        final Cursor cursor = getReadableDatabase().query(
                LogColumns.TABLE_NAME, LogColumns.PROJECTION, selection, selectionArgs, null,
                null, orderBy);
        // A null cursor yields an empty list, and the cursor is closed even if reading a row
        // throws.
        if (cursor != null) {
            try {
                for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
                    final long _id = cursor.getLong(cursor.getColumnIndex(LogColumns._ID));
                    final long createdAt = cursor.getLong(cursor.getColumnIndex(LogColumns.CREATED_AT));
                    final String message = cursor.getString(cursor.getColumnIndex(LogColumns.MESSAGE));
                    result.add(new LogEntry(_id, new Date(createdAt), message)); 
                }
            } finally {
                cursor.close();
            }
        }
        return result;
    }

    @Override public int deleteEntries(@NonNull List<LogEntry> entries) {
        // Builds one placeholder per entry, so three entries give "_id in (?, ?, ?)", with values
        // bound separately as strings.
        final int size = entries.size();
        final StringBuilder selection = new StringBuilder()
                .append(LogColumns._ID).append(" in (");
        final String[] selectionArgs = new String[size];
        for (int i = 0; i < size; i++) {
            selection.append(i > 0 ? ", ?" : "?");
            selectionArgs[i] = Long.toString(entries.get(i).getTimestamp());
        }
        selection.append(")");
        return getWritableDatabase()
                .delete(LogColumns.TABLE_NAME, selection.toString(), selectionArgs);
    }

    /**
     * Table and column names shared by the schema and every query; PROJECTION fixes the columns
     * getEntries reads.
     */
    private static class LogColumns {

        static final String TABLE_NAME = "logs";
        static final String _ID = "_id";
        static final String CREATED_AT = "created_at";
        static final String MESSAGE = "message";

        static final String[] PROJECTION = { _ID, CREATED_AT, MESSAGE };
    }
}
