/*
 * Defines the SQLite schema for the app's local media cache and manages its lifecycle through
 * SQLiteOpenHelper. onCreate builds every table, and onUpgrade drops all of them except user_info
 * and then calls onCreate again, so an upgrade wipes the cached content but keeps user_info and
 * its rows. Every table has an autoincrement _id plus a UNIQUE key declared ON CONFLICT REPLACE,
 * so inserting a row whose key already exists deletes the old row and stores the new one under a
 * new _id instead of failing. The writers in the storage package rely on this to refresh data by
 * inserting again.
 */
package com.talnemex.tele2.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.talnemex.tele2.util.BradburyLogger;

public class DatabaseHelper extends SQLiteOpenHelper {

    private static final String LOG_TAG = BradburyLogger.makeLogTag(DatabaseHelper.class);

    /**
     * Name of the database file SQLiteOpenHelper opens or creates in the app's database directory;
     * a different name means a separate, empty database.
     */
    private static final String DATABASE_NAME = "media_content.db";
    /**
     * SQLiteOpenHelper compares the version stored in the file with this value and calls onUpgrade
     * when the stored one is lower. Raising it wipes every cached table except user_info on the
     * next open. Lowering it reaches the default onDowngrade, which throws because it is not
     * overridden here.
     */
    private static final int DATABASE_VERSION = 32;

    /**
     * The null CursorFactory gives default cursors. The file is opened lazily, on the first
     * getReadableDatabase or getWritableDatabase call.
     */
    public DatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * SQLiteOpenHelper calls this only for a brand-new file, and onUpgrade also calls it after its
     * drops. Each statement uses IF NOT EXISTS, so running it over existing tables does not fail.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {

        // onUpgrade never drops user_info, so after an upgrade this check finds the table and
        // keeps its rows. As a result, column changes made to this statement reach only fresh
        // installs, never upgraded ones.
        if (!tableExists(db, "user_info")) {
            // UNIQUE (iid) with REPLACE keeps at most one row per iid, and the newest insert wins.
            db.execSQL("CREATE TABLE IF NOT EXISTS user_info(" +
                    " _id INTEGER PRIMARY KEY AUTOINCREMENT," +
                    "uid TEXT," +
                    "iid TEXT," +
                    "msidn TEXT," +
                    "email TEXT," +
                    "push TEXT," +
                    "registration_date TEXT," +
                    "verimatrix_id TEXT," +
                    "device_name TEXT," +
                    "cohort INTEGER," +
                    "UNIQUE (iid) ON CONFLICT REPLACE" +
                    ")");
        }

        // The key is the pair, so one genre can appear once per category. For example, rows (5,1)
        // and (5,2) are both kept, while a second (5,1) replaces the first.
        db.execSQL("CREATE TABLE IF NOT EXISTS genres(" +
                " _id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "genre_id INTEGER NOT NULL," +
                "title TEXT," +
                "category_id INTEGER," +
                "hru TEXT," +
                "UNIQUE (genre_id,category_id) ON CONFLICT REPLACE" +
                ")");

        db.execSQL("CREATE TABLE IF NOT EXISTS country(" +
                " _id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "country_id INTEGER NOT NULL," +
                "title TEXT," +
                "UNIQUE (country_id) ON CONFLICT REPLACE" +
                ")");

        db.execSQL("CREATE TABLE IF NOT EXISTS like(" +
                " _id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "like_id INTEGER NOT NULL," +
                "like_entity_id TEXT NOT NULL," +
                "like_user_id INTEGER NOT NULL," +
                "like_date TEXT NOT NULL," +
                "like_type TEXT," +
                "UNIQUE (like_id) ON CONFLICT REPLACE" +
                ")");

        // Unique on the pair (like_id, app_version), so the same like_id can be stored once for
        // each app version.
        db.execSQL("CREATE TABLE IF NOT EXISTS app_version(" +
                " _id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "like_id INTEGER NOT NULL," +
                "app_version INTEGER NOT NULL," +
                "UNIQUE (like_id,app_version) ON CONFLICT REPLACE" +
                ")");

        // One row per entity_type, read back and rewritten by CacheTimeWriter. Writing the same
        // entity_type again replaces its timestamp and lifetime.
        db.execSQL("CREATE TABLE IF NOT EXISTS "
                + "cache_time"
                + "( "
                + "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "entity_type TEXT NOT NULL, "
                + "last_response_time INTEGER NOT NULL, "
                + "time_to_live INTEGER NOT NULL, "
                + "UNIQUE (entity_type) ON CONFLICT REPLACE" +
                ")");

        // A single country_id column allows only one country per movie. Genres are linked
        // separately through genres_to_movies.
        db.execSQL("CREATE TABLE IF NOT EXISTS movies(" +
                " _id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "movie_id INTEGER NOT NULL," +
                "title TEXT," +
                "description TEXT," +
                "image_url TEXT," +
                "rating_imdb TEXT," +
                "rating_kinopoisk TEXT," +
                "year TEXT," +
                "age INTEGER," +
                "duration TEXT," +
                "actors TEXT," +
                "directors TEXT," +
                "producer TEXT," +
                "paid_type TEXT," +
                "country_id INTEGER," +
                "UNIQUE (movie_id) ON CONFLICT REPLACE" +
                ")");
        // Link table between genres and movies. The unique pair means relinking the same genre and
        // movie replaces the link instead of duplicating it.
        db.execSQL("CREATE TABLE IF NOT EXISTS genres_to_movies(" +
                " _id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "genre_id  INTEGER NOT NULL," +
                "movie_id  INTEGER NOT NULL," +
                "UNIQUE (genre_id,movie_id) ON CONFLICT REPLACE" +
                ")");

        // Unlike movies, age and year are TEXT here, and serials also carry a years column.
        db.execSQL("CREATE TABLE IF NOT EXISTS serials(" +
                " _id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "serial_id TEXT NOT NULL," +
                "title TEXT," +
                "description TEXT," +
                "image_url TEXT," +
                "rating_imdb TEXT," +
                "rating_kinopoisk TEXT," +
                "year TEXT," +
                "age TEXT," +
                "actors TEXT," +
                "directors TEXT," +
                "producer TEXT," +
                "paid_type TEXT," +
                "years TEXT," +
                "country_id INTEGER," +
                "UNIQUE (serial_id) ON CONFLICT REPLACE" +
                ")");
        // Link table between genres and serials, with the same pair-replace rule as
        // genres_to_movies.
        db.execSQL("CREATE TABLE IF NOT EXISTS genres_to_serials(" +
                " _id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "genre_id  INTEGER NOT NULL," +
                "serial_id  INTEGER NOT NULL, " +
                "UNIQUE (genre_id,serial_id) ON CONFLICT REPLACE" +
                ")");

        // EPG entries are keyed by epg_id. channel_id is TEXT, matching channel.channel_id.
        // EpgWriter fills start_at_server and end_at_server_ms.
        db.execSQL("CREATE TABLE IF NOT EXISTS epg(" +
                " _id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "epg_id INTEGER NOT NULL," +
                "title TEXT, " +
                "entity_type TEXT, " +
                "start_at_server INTEGER," +
                "end_at_server_ms INTEGER," +
                "channel_id TEXT," +
                "program_id INTEGER," +
                "UNIQUE (epg_id) ON CONFLICT REPLACE" +
                ")");

        // Holds one row per program_id.
        db.execSQL("CREATE TABLE IF NOT EXISTS live_rating(" +
                " _id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "program_id INTEGER," +
                "title REAL, " +
                "UNIQUE (program_id) ON CONFLICT REPLACE" +
                ")");

        // Trailers are keyed by trailer_id, and content_id refers to the item they belong to.
        db.execSQL("CREATE TABLE IF NOT EXISTS trailers(" +
                " _id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "trailer_id INTEGER NOT NULL," +
                "title TEXT, " +
                "content_id INTEGER, " +
                "duration TEXT," +
                "UNIQUE (trailer_id) ON CONFLICT REPLACE" +
                ")");

        // Episodes are keyed by episode_id alone. serial_id and season_number place each episode
        // within a serial.
        db.execSQL("CREATE TABLE IF NOT EXISTS serial_episodes(" +
                " _id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "episode_id INTEGER," +
                "episode_number INTEGER," +
                "serial_id INTEGER," +
                "title TEXT," +
                "image TEXT," +
                "season_number INTEGER," +
                "UNIQUE (episode_id) ON CONFLICT REPLACE" +
                ")");

        // Holds one row per (serial_id, season_number) pair.
        db.execSQL("CREATE TABLE IF NOT EXISTS serial_seasons(" +
                " _id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "serial_id INTEGER," +
                "season_number INTEGER," +
                "UNIQUE (serial_id,season_number) ON CONFLICT REPLACE" +
                ")");

        // title_lowercase stores a lowercased copy of title, written by ChannelWriter, so lookups
        // can match titles without regard to letter case.
        db.execSQL("CREATE TABLE IF NOT EXISTS channel(" +
                " _id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "channel_id TEXT," +
                "number INTEGER," +
                "wide_screen INTEGER," +
                "screenshot_url TEXT," +
                "title TEXT," +
                "title_lowercase TEXT," +
                "live_url TEXT," +
                "image_url TEXT," +
                "ndvr_depth TEXT," +
                "ndvr_url TEXT," +
                "UNIQUE (channel_id) ON CONFLICT REPLACE" +
                ")");

        // Keyed by indent_id. The description columns that ColumnNames.INDENT_COLUMNS lists after
        // subscribe are not in this table; they live in service_description.
        db.execSQL("CREATE TABLE IF NOT EXISTS indent(" +
                " _id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "indent_id INTEGER," +
                "trial INTEGER," +
                "recurring INTEGER," +
                "status TEXT," +
                "start_at TEXT," +
                "end_at TEXT," +
                "service_id INTEGER," +
                "ivi_content_id INTEGER," +
                "paid_type TEXT," +
                "image_url TEXT," +
                "price INTEGER," +
                "sort INTEGER," +
                "app_metric_name TEXT," +
                "subscribe INTEGER," +
                "UNIQUE (indent_id) ON CONFLICT REPLACE" +
                ")");

        // Unique on service_id only, not on indent_id. Two indent rows with the same service_id
        // therefore share one description row, and the later insert replaces the earlier one.
        db.execSQL("CREATE TABLE IF NOT EXISTS service_description(" +
                " _id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "indent_id INTEGER," +
                "service_id INTEGER," +
                "title TEXT," +
                "description_status TEXT," +
                "btn_visible INTEGER," +
                "list_description TEXT," +
                "detail_description TEXT," +
                "detail_sub_title TEXT," +
                "disconnect_title TEXT," +
                "disconnect_description TEXT," +
                "connect_title TEXT," +
                "connect_description TEXT," +
                "connect_button TEXT," +
                "disconnect_button TEXT," +
                "error_message TEXT," +
                "refresh_text TEXT," +
                "refresh_button TEXT," +
                "UNIQUE (service_id) ON CONFLICT REPLACE" +
                ")");

        // Keyed by service_id, so reinserting a service refreshes its priority, price and sort.
        db.execSQL("CREATE TABLE IF NOT EXISTS service(" +
                " _id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "service_id TEXT," +
                "priority INTEGER," +
                "trial INTEGER," +
                "subscribe INTEGER," +
                "recurring INTEGER," +
                "image_url TEXT," +
                "price INTEGER," +
                "sort INTEGER," +
                "app_metric_name TEXT," +
                "UNIQUE (service_id) ON CONFLICT REPLACE" +
                ")");

        // Unique on token, so each distinct token adds a new row and only a repeated token
        // replaces one.
        db.execSQL("CREATE TABLE IF NOT EXISTS cas_token(" +
                " _id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "life_time TEXT," +
                "token TEXT," +
                "UNIQUE (token) ON CONFLICT REPLACE" +
                ")");

    }

    /**
     * SQLiteOpenHelper calls this inside its transaction whenever the stored version is below
     * DATABASE_VERSION.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // When SQLiteOpenHelper calls this, oldVersion is always below DATABASE_VERSION, so the
        // branch runs on every upgrade. For example, a stored version of 31 opened with 32 drops
        // everything listed below.
        if (oldVersion != DATABASE_VERSION) {
            BradburyLogger.logDebug(LOG_TAG, "Upgrade unsuccessful -- destroying old data during upgrade");
            // This list must name every table onCreate creates, except user_info. If a table is
            // left out, its old layout survives, because CREATE TABLE IF NOT EXISTS will not alter
            // it.
            db.execSQL("DROP TABLE IF EXISTS genres");
            db.execSQL("DROP TABLE IF EXISTS country");
            db.execSQL("DROP TABLE IF EXISTS movies");
            db.execSQL("DROP TABLE IF EXISTS genres_to_movies");
            db.execSQL("DROP TABLE IF EXISTS serials");
            db.execSQL("DROP TABLE IF EXISTS genres_to_serials");
            db.execSQL("DROP TABLE IF EXISTS epg");
            db.execSQL("DROP TABLE IF EXISTS trailers");
            db.execSQL("DROP TABLE IF EXISTS serial_seasons");
            db.execSQL("DROP TABLE IF EXISTS serial_episodes");
            db.execSQL("DROP TABLE IF EXISTS like");
            db.execSQL("DROP TABLE IF EXISTS cache_time");
            db.execSQL("DROP TABLE IF EXISTS channel");
            db.execSQL("DROP TABLE IF EXISTS indent");
            db.execSQL("DROP TABLE IF EXISTS service_description");
            db.execSQL("DROP TABLE IF EXISTS service");
            db.execSQL("DROP TABLE IF EXISTS app_version");
            db.execSQL("DROP TABLE IF EXISTS live_rating");
            db.execSQL("DROP TABLE IF EXISTS cas_token");
            // Rebuilds the dropped tables. user_info is skipped through tableExists.
            onCreate(db);
        }
    }

    /**
     * Returns true only when sqlite_master has a row of type 'table' with exactly this name. A
     * null name, a null or closed db, or a cursor with no first row all yield false.
     */
    boolean tableExists(SQLiteDatabase db, String tableName){
        if (tableName != null && db != null && db.isOpen()) {
            // Both values are passed as bind arguments rather than concatenated into the SQL.
            // COUNT(*) returns a single row, whose first column is the match count.
            Cursor cursor = db.rawQuery( "SELECT COUNT(*) FROM sqlite_master WHERE type = ? AND name = ?", new String[] {"table", tableName});
            if (cursor.moveToFirst()) {
                int count = cursor.getInt(0);
                cursor.close();
                return count > 0;
            }
        }
        return false;
    }
}
