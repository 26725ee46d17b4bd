/*
 * Maps one row of the notification_data table. It supplies the create and select SQL, a delete
 * clause keyed on timestamp, a constructor that reads a row from a Cursor, and ContentValues for
 * writing a row. writeToDatabase and deleteFromDatabase pass this object to the Database singleton
 * and assert that it exists. The timestamp column is UNIQUE, so the timestamp works as the row key
 * for deletion.
 */
package ru.valvonex.framework.app;

import android.content.ContentValues;
import android.database.Cursor;

import junit.framework.Assert;

import ru.valvonex.framework.model.Database;
import ru.valvonex.framework.model.value.BaseValue;
import ru.valvonex.framework.model.value.Value;

public class NotificationData extends BaseValue {

    public static final String TABLE = "notification_data";

    // Two days in milliseconds
    private static final long NOTIFICATION_LIFE_TIME = 172800000L;

    private static final String COLUMN_ID = "id";
    private static final String COLUMN_TIMESTAMP = "timestamp";
    private static final String COLUMN_CONTENT_ID = "content_id";
    private static final String COLUMN_TYPE = "type";
    private static final String COLUMN_ATTEMPT = "attempt";
    private static final String COLUMN_DELIVERY_ID = "delivery_id";
    private static final String COLUMN_G_CAMPAIGN = "g_campaign";

    /**
     * Rows come back in ascending timestamp order, oldest first.
     */
    public static final String SQL_SELECT = "SELECT * FROM " + TABLE + " ORDER BY " + COLUMN_TIMESTAMP;
    /**
     * Binds one timestamp. Since that column is UNIQUE, this clause matches at most one row.
     */
    public static final String CLAUSE_DELETE = COLUMN_TIMESTAMP + " = ? ";

    public static final String SQL_CREATE = "CREATE TABLE " + TABLE + " ("
            + COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT," + COLUMN_TIMESTAMP + " INTEGER UNIQUE, "
            + COLUMN_CONTENT_ID + " INTEGER, " + COLUMN_TYPE + " INTEGER, "
            + COLUMN_ATTEMPT + " INTEGER, " + COLUMN_DELIVERY_ID + " TEXT, "
            + COLUMN_G_CAMPAIGN + " TEXT " + ");";

    @Value
    public int id;
    @Value
    public long mTimestamp;
    @Value
    public int mContentId;
    @Value
    public int mContentType;
    @Value
    public int mAttempt;
    @Value
    public String mDeliveryId;
    @Value
    public String mGCampaign;

    public NotificationData() {
    }

    public NotificationData(final int contentId, final int type, final String deliveryId, final String ga, final long timestamp, final int attempt) {
        mContentId = contentId;
        mContentType = type;
        mDeliveryId = deliveryId;
        mGCampaign = ga;
        mTimestamp = timestamp;
        mAttempt = attempt;
    }

    public NotificationData(final Cursor cursor) {
        // Columns are looked up by name, so their order in the cursor does not matter, but every
        // column must be present, as SELECT * provides.
        id = cursor.getInt(cursor.getColumnIndex(COLUMN_ID));
        mTimestamp = cursor.getLong(cursor.getColumnIndex(COLUMN_TIMESTAMP));
        mContentId = cursor.getInt(cursor.getColumnIndex(COLUMN_CONTENT_ID));
        mContentType = cursor.getInt(cursor.getColumnIndex(COLUMN_TYPE));
        mAttempt = cursor.getInt(cursor.getColumnIndex(COLUMN_ATTEMPT));
        mDeliveryId = cursor.getString(cursor.getColumnIndex(COLUMN_DELIVERY_ID));
        mGCampaign = cursor.getString(cursor.getColumnIndex(COLUMN_G_CAMPAIGN));
    }

    public boolean isExpired() {
        // Strictly greater than the limit. If mTimestamp is 1000, the row expires once the current
        // time passes 172801000, and exactly 172801000 still counts as alive.
        return System.currentTimeMillis() - mTimestamp > NOTIFICATION_LIFE_TIME;
    }

    public void writeToDatabase() {
        Database instance = Database.getInstance();
        // Fails with an assertion error if the database has not been created yet.
        Assert.assertNotNull(instance);
        instance.addNotification(this);
    }

    public void deleteFromDatabase() {
    	Database instance = Database.getInstance();
    	Assert.assertNotNull(instance);
        instance.removeNotification(this);
    }

    public ContentValues getContentValues() {
        // id is left out so that AUTOINCREMENT assigns it on insert.
        ContentValues values = new ContentValues();
        values.put(COLUMN_TIMESTAMP, mTimestamp);
        values.put(COLUMN_CONTENT_ID, mContentId);
        values.put(COLUMN_TYPE, mContentType);
        values.put(COLUMN_ATTEMPT, mAttempt);
        values.put(COLUMN_DELIVERY_ID, mDeliveryId);
        values.put(COLUMN_G_CAMPAIGN, mGCampaign);
        return values;
    }

}
