/*
 * Stores reports as rows of the report table and rebuilds them from query results.
 * getContentValues turns any BaseReport into column values for an insert, the cursor constructor
 * reads a row back, and removeFromDatabase deletes it through Database. A loaded report needs no
 * filling or building and always asks to be sent.
 */
package ru.valvonex.framework.model.value;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import ru.valvonex.framework.model.Database;

public class DatabaseReport extends BaseReport {

	public DatabaseReport() {

	}

	/**
	 * Expects a cursor positioned on a row that has every column, as SQL_SELECT returns.
	 */
	public DatabaseReport(final Cursor cursor) {
		appVersion = cursor.getInt(cursor.getColumnIndex(COLUMN_APP_VERSION));
		name = cursor.getString(cursor.getColumnIndex(COLUMN_NAME));
		email = cursor.getString(cursor.getColumnIndex(COLUMN_EMAIL));
		subject = cursor.getString(cursor.getColumnIndex(COLUMN_SUBJECT));
		body = cursor.getString(cursor.getColumnIndex(COLUMN_BODY));
		uid = cursor.getString(cursor.getColumnIndex(COLUMN_UID));
		id = cursor.getInt(cursor.getColumnIndex(COLUMN_ID));
	}

	public static final String TABLE = "report";

	@Value
	public int id;

	/**
	 * Leaves out id so AUTOINCREMENT assigns it on insert.
	 */
	public static ContentValues getContentValues(final BaseReport report) {
		final ContentValues contentValues = new ContentValues();
		contentValues.put(COLUMN_APP_VERSION, report.appVersion);
		contentValues.put(COLUMN_NAME, report.name);
		contentValues.put(COLUMN_EMAIL, report.email);
		contentValues.put(COLUMN_SUBJECT, report.subject);
		contentValues.put(COLUMN_BODY, report.body);
		contentValues.put(COLUMN_UID, report.uid);
		return contentValues;
	}

	private static final String COLUMN_ID = "id";
	private static final String COLUMN_APP_VERSION = "app_version";
	private static final String COLUMN_NAME = "name";
	private static final String COLUMN_EMAIL = "email";
	private static final String COLUMN_SUBJECT = "subject";
	private static final String COLUMN_BODY = "body";
	private static final String COLUMN_UID = "uid";

	/**
	 * id is the only column filled by the database itself; the other six match getContentValues.
	 */
	public static final String SQL_CREATE = "CREATE TABLE " + TABLE + " ("
			+ COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT"
			+ "," + COLUMN_APP_VERSION + " INTEGER"
			+ "," + COLUMN_NAME + " TEXT"
			+ "," + COLUMN_EMAIL + " TEXT"
			+ "," + COLUMN_SUBJECT + " TEXT"
			+ "," + COLUMN_BODY + " TEXT"
			+ "," + COLUMN_UID + " TEXT"
			+ ");";

	/** Selects the single item to delete by id. **/
	public static final String CLAUSE_DELETE = COLUMN_ID + " = ? ";

	public static final String SQL_SELECT = "SELECT * FROM " + TABLE;


	@Override
	public boolean fill(final Context context) {
		//already filled from the cursor in the constructor
		return true;
	}

	@Override
	public boolean build() {
		return true;
	}

	@Override
	public boolean needToBuildAppLog() {
		// The cursor constructor never sets appLog, so a loaded report asks for one until it is
		// built.
		return appLog == null;
	}

	@Override
	public boolean needToSend() {
		return true;
	}

	@Override
	public void writeToDatabase() {

	}

	@Override
	public void removeFromDatabase() {
		Database.getInstance().deleteReport(this);
	}
}
