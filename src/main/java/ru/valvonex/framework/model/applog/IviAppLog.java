/*
 * Maps application log records to and from one SQLite table: it holds the table schema and a
 * trigger that caps the table size, builds a record either from another record or from a cursor
 * row, and turns a record into column values for insert, replacing oversized text fields on the
 * way.
 */
package ru.valvonex.framework.model.applog;

import android.content.ContentValues;
import android.database.Cursor;

import ru.valvonex.framework.model.AppLog;

public class IviAppLog extends AppLog {
    
    public static final String TABLE = "table_app_log";
    
    public static final String COLUMN_ID = "_id";
    public static final String COLUMN_REQUEST_DATE = "request_date";
    public static final String COLUMN_REQUEST_TYPE = "request_type";
    public static final String COLUMN_HTTP_METHOD = "http_method";
    public static final String COLUMN_REQUEST_URL = "request_url";
    public static final String COLUMN_PARAMS = "request_params";
    public static final String COLUMN_RESPONSE_CODE = "response_code";
    public static final String COLUMN_RESPONSE_MESSAGE = "response_message";
    public static final String COLUMN_RESPONSE_DATE = "response_date";

    public static final String SQL_CREATE = "CREATE TABLE " + TABLE + " (" +
            COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
            COLUMN_REQUEST_DATE + " INTEGER, " +
            COLUMN_REQUEST_TYPE + " TEXT, " +
            COLUMN_HTTP_METHOD + " TEXT, " +
            COLUMN_REQUEST_URL + " TEXT, " +
            COLUMN_PARAMS + " TEXT, " +
            COLUMN_RESPONSE_CODE + " INTEGER, " +
            COLUMN_RESPONSE_MESSAGE + " TEXT, " +
            COLUMN_RESPONSE_DATE + " INTEGER" +
            ");";
    
    public static final String TRIGGER_LIMIT = "trigger_limit";
    
    private static final int ROWS_LIMIT = 300;
    
    /**
     * Runs after each insert; once the table holds more than 300 rows it deletes every row whose
     * id is not among the 300 newest by request date, so the 301st insert drops the row with the
     * oldest request date.
     */
    public static final String SQL_CREATE_TRIGGER_LIMIT = "CREATE TRIGGER " + TRIGGER_LIMIT
            + " AFTER INSERT ON " + TABLE
            + " WHEN (SELECT COUNT(*) FROM " + TABLE + ")>" + ROWS_LIMIT
            + " BEGIN"
            + " DELETE FROM " + TABLE
             + " WHERE " + COLUMN_ID
            + " NOT IN (SELECT " + COLUMN_ID + " FROM " + TABLE
            + " ORDER BY " + COLUMN_REQUEST_DATE + " DESC LIMIT " + ROWS_LIMIT + ");"
            + " END;";
    
    /**
     * Byte limit for the params and response message columns: 50 × 1024 = 51,200 bytes.
     */
    private static final int MAX_VALUE_SIZE = 50 * 1024;
    
    /**
     * Row id, filled only by the cursor constructor; it is not written to the column values, so
     * the autoincrement key is assigned on insert.
     */
    public long id;

    /**
     * Copies every field of the given record; the id stays 0.
     */
    public IviAppLog(AppLog appLog) {
        this.requestDate = appLog.getRequestDate();
        this.requestType = appLog.getRequestType();
        this.httpMethod = appLog.getHttpMethod();
        this.requestUrl = appLog.getRequestUrl();
        this.params = appLog.getParams();
        this.responseCode = appLog.getResponseCode();
        this.responseMessage = appLog.getResponseMessage();
        this.responseTime = appLog.getResponseTime();
    }

    /**
     * The cursor must be positioned on a row that projects every column named here.
     */
    public IviAppLog(Cursor cursor) {
        this.id = cursor.getLong(cursor.getColumnIndex(COLUMN_ID));
        this.requestDate = cursor.getLong(cursor.getColumnIndex(COLUMN_REQUEST_DATE));
        this.requestType = cursor.getString(cursor.getColumnIndex(COLUMN_REQUEST_TYPE));
        this.httpMethod = cursor.getString(cursor.getColumnIndex(COLUMN_HTTP_METHOD));
        this.requestUrl = cursor.getString(cursor.getColumnIndex(COLUMN_REQUEST_URL));
        this.params = cursor.getString(cursor.getColumnIndex(COLUMN_PARAMS));
        this.responseCode = cursor.getInt(cursor.getColumnIndex(COLUMN_RESPONSE_CODE));
        this.responseMessage = cursor.getString(cursor.getColumnIndex(COLUMN_RESPONSE_MESSAGE));
        this.responseTime = cursor.getLong(cursor.getColumnIndex(COLUMN_RESPONSE_DATE));
    }

    @Override
    public ContentValues getContentValues() {
        final ContentValues values = new ContentValues();
        values.put(COLUMN_REQUEST_DATE, requestDate);
        values.put(COLUMN_REQUEST_TYPE, requestType);
        values.put(COLUMN_HTTP_METHOD, httpMethod);
        values.put(COLUMN_REQUEST_URL, requestUrl);
        values.put(COLUMN_PARAMS, validateValue(params));
        values.put(COLUMN_RESPONSE_CODE, responseCode);
        values.put(COLUMN_RESPONSE_MESSAGE, validateValue(responseMessage));
        values.put(COLUMN_RESPONSE_DATE, responseTime);
        return values;
    }

    private static String validateValue(String value) {
        if (value != null) {
            // Length is measured in bytes of the platform default charset, not in characters, so
            // multi-byte text reaches the limit sooner; a value over the limit is stored as the
            // string "0", and null passes through unchanged.
            if (value.getBytes().length > MAX_VALUE_SIZE) {
                value = String.valueOf(0);
            }
        }
        return value;
    }

}
