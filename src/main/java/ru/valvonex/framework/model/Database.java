/*
 * Keeps app data in one SQLite database behind a lazily created singleton, led by a two-level
 * object cache: an in-memory LRU map in front of a table of gzip-compressed bytes keyed by an MD5
 * hash of the screen name. Other tables hold ad rows, countries, notifications, reports, watch
 * history, local history and a capped HTTP request log. Queries go through doReadOperations, which
 * opens a cursor, positions it on the first row and always closes it, and writes go through
 * doModifyOperations, which wraps the callback in a transaction committed only when it returns
 * non-null. Cache writes, log inserts and ad time updates are sent as model messages, and
 * DatabaseLayer.handleMessage turns those codes back into calls on the private write methods.
 * Every caught SQLite failure goes to handleSQLiteException, which either sends a view message on
 * low disk space or reports diagnostics together with version info.
 */
package ru.valvonex.framework.model;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.LruCache;
import android.util.Pair;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import ru.valvonex.framework.app.NotificationData;
import ru.valvonex.framework.model.api.VersionInfoProvider;
import ru.valvonex.framework.model.api.VersionInfoProviderFactory;
import ru.valvonex.framework.model.applog.IviAppLog;
import ru.valvonex.framework.model.exception.ExceptionManager;
import ru.valvonex.framework.model.value.Adv;
import ru.valvonex.framework.model.value.BaseReport;
import ru.valvonex.framework.model.value.Country;
import ru.valvonex.framework.model.value.DatabaseReport;
import ru.valvonex.framework.model.value.IviWatchHistory;
import ru.valvonex.framework.model.value.PreviousData;
import ru.valvonex.framework.model.value.ShortContentInfo;
import ru.valvonex.framework.model.value.VersionInfo;
import ru.valvonex.framework.model.value.WatchHistory;
import ru.valvonex.framework.utils.DiskHelper;
import ru.valvonex.framework.utils.GZIPUtils;
import ru.valvonex.framework.utils.HexUtils;
import ru.valvonex.framework.utils.L;
import ru.valvonex.framework.utils.Serializer;
import ru.valvonex.framework.utils.Trinity;
import ru.valvonex.processor.ModelLayer;

/**
 * One instance, reached through getInstance, serves as the object cache, the general store, the
 * log store and the ad store; the open helper builds the schema on first open and drops and
 * rebuilds all of it on any version change.
 */
@SuppressWarnings({"ThrowFromFinallyBlock", "TryFinallyCanBeTryWithResources"})
public class Database extends SQLiteOpenHelper implements ICache, IDatabase, IDatabaseAsync, ILogDatabase, IAdvDatabase {
    private static final String TAG = "DB";
    private static final String DATABASE_NAME = "ivi_db";
    // Any change to this number, up or down, makes the open helper call onUpgrade or onDowngrade,
    // and both drop every table and recreate the schema, so all stored data is lost.
    private static final int DATABASE_VERSION = 54;

    private static final String COLUMN_LOCAL_HISTORY_URL = "url";
    private static final String COLUMN_LOCAL_HISTORY_DATA = "data";
    private static final String COLUMN_LOCAL_HISTORY_TIME = "time";

    // The url column holds the hashKey digest of the screen name, not the raw name; writeBytes,
    // readBytes and getRecommendationId all hash before touching it, so any new lookup must hash
    // the same way.
    private static final String COLUMN_CACHED_URL = "url";
    private static final String COLUMN_CACHED_REC_ID = "recid";
    private static final String COLUMN_CACHED_DATA = "data";
    private static final String COLUMN_CACHED_TIME = "time";

    private static final String TABLE_LOCAL_HISTORY = "local_history";
    private static final String SQL_CREATE_LOCAL_HISTORY = "CREATE TABLE " + TABLE_LOCAL_HISTORY + " ("
            + COLUMN_LOCAL_HISTORY_URL + " TEXT,"
            + COLUMN_LOCAL_HISTORY_DATA + " BLOB,"
            + COLUMN_LOCAL_HISTORY_TIME + " INTEGER);";
    private static final String TABLE_CACHED = "cached";
    private static final String SQL_CREATE_CACHED = "CREATE TABLE " + TABLE_CACHED + " ("
            + COLUMN_CACHED_URL + " TEXT,"
            + COLUMN_CACHED_REC_ID + " TEXT,"
            + COLUMN_CACHED_DATA + " BLOB,"
            + COLUMN_CACHED_TIME + " INTEGER);";
    // Thirty days in milliseconds: 30 × 24 × 60 × 60 × 1000 = 2,592,000,000, which is above the
    // int maximum, so the leading long literal keeps the product from overflowing; getPrevious
    // uses multiples of it as months back.
    public static final long MONTH = 30L * 24 * 60 * 60 * 1000;
    // One day, 86,400,000 ms, used by the getter overloads that take no cacheTime; it only decides
    // the expired flag, never whether an entry is returned.
    private static final long DEFAULT_CACHE_TIME = 24L * 60 * 60 * 1000;
    private static final int LRU_CACHE_OBJECTS_COUNT_MAX = 1000;

    // Volatile so the double-checked locking in getInstance publishes a fully constructed object
    // to other threads.
    private static volatile Database sInstance;
    private static final Object sInstanceLock = new Object();
    // Charset name for every String to byte conversion here; the String overloads that take a
    // charset name declare UnsupportedEncodingException, which is why each use sits in its own
    // catch.
    private static final String STRING_BYTES_CHARSET_UTF_8 = "utf-8";
    // Non-null marker returned by SimpleModifyOperations so doModifyOperations sees success and
    // commits; only its non-null-ness matters.
    private static final Boolean TRANSACTION_SUCCESSFUL = true;
    // Non-null marker returned by SimpleReadOperations so doReadOperations returns something other
    // than null once rows were read.
    private static final Boolean READ_SUCCESSFUL = true;

    // Codes carried in Message.what; DatabaseLayer.handleMessage claims only these four and
    // reports any other code as not handled.
    private static final int MSG_SAVE_CACHED_DATA = 8000;
    private static final int MSG_INSERT_APP_LOG = 8001;
    private static final int MSG_UPD_ADV_TIME = 8002;
    private static final int MSG_SAVE_BYTES = 8003;

    private final Context mContext;
    // Stays 0 until setActualAppVersion is called; its only use is as the version passed to the
    // version info lookup when reporting a database error.
    private int mActualAppVersion;
    // Held in memory only; this class writes nothing from it to the country table.
    private String mCountryName;

    // Private so the only instance comes from getInstance; the context is kept for getDatabasePath
    // when an error report is built.
    private Database(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        mContext = context;
    }

    // Double-checked locking: the unsynchronized test skips the lock once the instance exists, and
    // the second test inside the lock stops two threads that both saw null from creating two
    // helpers. Presenter must already be available on the first call, since its application
    // context is passed to the constructor.
    public static Database getInstance() {
        if (null == sInstance) {
            synchronized (sInstanceLock) {
                if (null == sInstance) {
                    sInstance = new Database(Presenter.getInst().getApplicationContext());
                }
            }
        }
        return sInstance;
    }

    public void setActualAppVersion(int actualAppVersion) {
        mActualAppVersion = actualAppVersion;
    }

    public void setCountryName(String contryName) {
        mCountryName = contryName;
    }

    public String getCountryName() {
        return mCountryName;
    }

    private static final String TABLE_VK_AVATARS = "vk_avatars";
    private static final String COLUMN_VK_AVATARS_UID = "uid";
    private static final String COLUMN_VK_AVATARS_URL = "url";

    private static final String SQL_CREATE_VK_AVATARS = "CREATE TABLE " + TABLE_VK_AVATARS + " ("
            + COLUMN_VK_AVATARS_UID + " TEXT,"
            + COLUMN_VK_AVATARS_URL + " TEXT);";

    // Memory level of the cache, keyed by the raw screen name rather than its hash; each value
    // pairs the object with the millis it was stored or read from disk. Built with a plain count
    // and no sizeOf override, so up to 1000 entries are kept before the least recently used one is
    // evicted.
    private final LruCache<String, Pair<Object, Long>> mLruMemCache = new LruCache<>(LRU_CACHE_OBJECTS_COUNT_MAX);

    // Adapter for reads that fill caller-owned state instead of returning a value; it always
    // returns READ_SUCCESSFUL, so the caller reads its own collection afterwards.
    private abstract static class SimpleReadOperations implements ReadOperations<Boolean> {

        @Nullable
        @Override
        public final Boolean read(@NonNull final Cursor cursor) throws Exception {
            doReadOperations(cursor);
            return READ_SUCCESSFUL;
        }

        public abstract void doReadOperations(final @NonNull Cursor cursor) throws Exception;
    }

    // Callbacks used by doReadOperations: query opens the cursor, and read runs only when the
    // cursor has at least one row and is already on the first, so implementations read the current
    // row before calling moveToNext in a do/while loop.
    private interface ReadOperations<T> {

        @NonNull
        Cursor query(final @NonNull SQLiteDatabase db) throws Exception;

        @Nullable
        T read(final @NonNull Cursor cursor) throws Exception;
    }

    // Write callback; returning null rolls the transaction back, and any non-null value commits
    // and is handed back to the caller of doModifyOperations.
    private interface ModifyOperations<T> {
        @Nullable
        T modify(final @NonNull SQLiteDatabase db) throws Exception;
    }

    // Adapter for writes with no result: when doModifyOperations returns normally it yields
    // TRANSACTION_SUCCESSFUL, so the transaction commits unless an exception is thrown.
    private abstract static class SimpleModifyOperations implements ModifyOperations<Boolean> {
        @Nullable
        @Override
        public final Boolean modify(final @NonNull SQLiteDatabase db) throws Exception {
            doModifyOperations(db);
            return TRANSACTION_SUCCESSFUL;
        }

        public abstract void doModifyOperations(final @NonNull SQLiteDatabase db) throws Exception;
    }

    // Registered model layer that turns the message codes sent by sendSaveCached, insertAppLog and
    // updateAdvTime into direct calls on the singleton; init and getStatus do no work.
    @ModelLayer
    public static class DatabaseLayer implements Presenter.ModelLayerInterface {
        @Override
        public void init(Context context) {
        }

        @Override
        public Presenter.LayerStatus getStatus() {
            return null;
        }

        @Override
        public boolean handleMessage(Message msg) {
            boolean handled = true;
            switch (msg.what) {
                // Expects a Trinity of screen name, recommendation id and string data; the string
                // is encoded to UTF-8 bytes, with null staying null, before writeBytes stores it.
                case MSG_SAVE_CACHED_DATA: {
                    final Trinity<String, String, String> pair = (Trinity<String, String, String>) msg.obj;
                    final String dataString = pair.Third;
                    try {
                        final byte[] bytes = dataString != null ? dataString.getBytes(STRING_BYTES_CHARSET_UTF_8) : null;
                        Database.getInstance().writeBytes(pair.First, pair.Second, bytes);
                    } catch (final UnsupportedEncodingException ex) {
                        L.e(ex);
                    }
                    break;
                }

                case MSG_INSERT_APP_LOG: {
                    final IviAppLog log = (IviAppLog) msg.obj;
                    // The message object is cast to IviAppLog and passed on to insertAppLogInner,
                    // which accepts any AppLog.
                    Database.getInstance().insertAppLogInner(log);
                    break;
                }

                case MSG_UPD_ADV_TIME: {
                    final Pair<Adv, Long> p = (Pair<Adv, Long>) msg.obj;
                    // first is the ad and second the timestamp, matching the Pair built in
                    // updateAdvTime.
                    Database.getInstance().updateAdvTimeSyncInner(p.first, p.second);
                    break;
                }
                case MSG_SAVE_BYTES:
                    // Sent by sendSaveCached with the bytes already encoded, so they go straight
                    // to writeBytes in the order screen name, recommendation id, bytes.
                    final Trinity<String, String, byte[]> params = (Trinity<String, String, byte[]>) msg.obj;
                    Database.getInstance().writeBytes(params.First, params.Second, params.Third);
                    break;

                default:
                    // Any other code is left for other handlers by returning false.
                    handled = false;
            }
            return handled;
        }
    }

    @Nullable
    private <T> T doReadOperations(final @NonNull ReadOperations<T> operations) {
        Cursor cursor = null;
        try {
            final SQLiteDatabase db = getReadableDatabase();
            if (db != null) {
                cursor = operations.query(db);
                // Checking getCount first lets an empty result return null without calling read,
                // which is what allows every read callback to use do/while without its own empty
                // check.
                if (cursor.getCount() > 0 && cursor.moveToFirst()) {
                    return operations.read(cursor);
                }
            }
        } catch (final Exception ex) {
            handleSQLiteException(ex);
        } finally {
            if (null != cursor) {
                cursor.close();
            }
        }
        return null;
    }

    @Nullable
    private <T> T doModifyOperations(final @NonNull ModifyOperations<T> operations) {
        SQLiteDatabase db = null;
        T result = null;
        try {
            db = getWritableDatabase();
            if (db != null) {
                db.beginTransaction();
                result = operations.modify(db);
                if (result != null) {
                    db.setTransactionSuccessful();
                }
            }
        } catch (final Exception ex) {
            // Covers a failure after modify already returned, such as in setTransactionSuccessful,
            // so the caller never sees a value for a write that was not committed.
            result = null;
            handleSQLiteException(ex);
        } finally {
            if (null != db) {
                try {
                    // Caught on its own so a failure while ending the transaction is reported
                    // instead of being thrown out of the finally block.
                    db.endTransaction();
                } catch (final Exception ex) {
                    handleSQLiteException(ex);
                }
            }
        }
        return result;
    }

    // Replaces the disk cache row for a screen: deletes any row with the same hashed key and
    // inserts a fresh one in the same transaction, so writeBytes keeps at most one row per key.
    // Bytes are gzip-compressed; null bytes leave the data column NULL, which readBytes treats as
    // no entry. The row is stamped with the current millis, which later decides expiry.
    private void writeBytes(final String screenName, final String recommendationId, final byte[] bytes) {
        doModifyOperations(new SimpleModifyOperations() {
            @Override
            public void doModifyOperations(@NonNull final SQLiteDatabase db) throws Exception {
                final String hashedKey = hashKey(screenName);
                db.delete(TABLE_CACHED, COLUMN_CACHED_URL + "='" + hashedKey + "'", null);
                final ContentValues cv = new ContentValues();
                cv.put(COLUMN_CACHED_URL, hashedKey);
                cv.put(COLUMN_CACHED_REC_ID, recommendationId);
                if (bytes != null) {
                    cv.put(COLUMN_CACHED_DATA, GZIPUtils.compressBytes(bytes));
                }
                cv.put(COLUMN_CACHED_TIME, System.currentTimeMillis());
                db.insert(TABLE_CACHED, null, cv);
            }
        });
    }

    @Nullable
    private Pair<byte[], Long> readBytes(final String screenName, final long cacheTime) {
        final String url = hashKey(screenName);
        final Pair<byte[], Long> obj = doReadOperations(new ReadOperations<Pair<byte[], Long>>() {

            @NonNull
            @Override
            public Cursor query(@NonNull final SQLiteDatabase db) throws Exception {
                return db.query(TABLE_CACHED, null, COLUMN_CACHED_URL + " = ?", new String[]{url}, null, null, null);
            }

            @Nullable
            @Override
            public Pair<byte[], Long> read(@NonNull final Cursor cursor) throws Exception {
                final int timeIndex = cursor.getColumnIndex(COLUMN_CACHED_TIME);
                final int dataIndex = cursor.getColumnIndex(COLUMN_CACHED_DATA);
                // getColumnIndex gives -1 for a column the cursor lacks, so both indexes are
                // checked before reading.
                if ((timeIndex >= 0) && (dataIndex >= 0)) {
                    final long time = cursor.getLong(timeIndex);
                    final byte[] bytes = cursor.getBlob(dataIndex);
                    if (null != bytes) {
                        return new Pair<>(bytes, time);
                    }
                }
                return null;
            }
        });
        Pair<byte[], Long> result = null;
        if (null != obj) {
            try {
                // Rows are stored gzip-compressed by writeBytes, so the blob is inflated here
                // before anything is deserialized.
                result = new Pair<>(GZIPUtils.decompressBytes(obj.first), obj.second);
            } catch (final IOException ex) {
                L.e(ex);
            }
        } else {
            L.d("Cache for url ", screenName, " does not exist");
        }
        return result;
    }

    @Override
    public <T> Pair<T, Boolean> getMemCachedObject(final String screenName) {
        return getMemCachedObject(screenName, DEFAULT_CACHE_TIME);
    }

    @Override
    public <T> Pair<T, Boolean> getMemCachedObject(final String screenName, final long cacheTime) {
        final Pair<T, Boolean> result;
        final Pair<Object, Long> obj = mLruMemCache.get(screenName);
        if (null != obj) {
            final boolean isExpired = isCacheExpired(cacheTime, obj.second);
            result = new Pair<>((T) obj.first, isExpired);
        } else
            result = null;
        return result;
    }

    @Override
    public <T> Pair<T, Boolean> getObject(final String screenName, Class<T> clazz) {
        return getObject(screenName, DEFAULT_CACHE_TIME, clazz);
    }

    @Override
    public <T> Pair<T, Boolean> getObject(final String screenName, final long cacheTime, Class<T> clazz) {
        Pair<T, Boolean> result = getMemCachedObject(screenName, cacheTime);
        if (null == result) {
            final Pair<byte[], Long> cached = readBytes(screenName, cacheTime);
            if (null != cached) {
                final boolean isExpired = isCacheExpired(cacheTime, cached.second);
                if (clazz == String.class) {
                    try {
                        final String str = new String(cached.first, STRING_BYTES_CHARSET_UTF_8);
                        result = new Pair<>((T) str, isExpired);
                    } catch (final UnsupportedEncodingException ex) {
                        L.e(ex);
                    }
                } else {
                    final T object = (T) Serializer.read(cached.first);
                    result = new Pair<>(object, isExpired);
                }
                // The memory entry keeps cached.second, the write time from disk, not now, so a
                // later memory hit reports the same age and expiry as this disk hit.
                final Pair<Object, Long> obj = new Pair<>(result.first, cached.second);
                mLruMemCache.put(screenName, obj);
            }
        }
        return result;
    }

    @Override
    public <T> Pair<T[], Boolean> getObjectArray(final String screenName, Class<T> clazz) {
        return getObjectArray(screenName, DEFAULT_CACHE_TIME, clazz);
    }

    @Override
    public <T> Pair<T[], Boolean> getObjectArray(final String screenName, final long cacheTime, Class<T> clazz) {
        Pair<T[], Boolean> result = getMemCachedObject(screenName, cacheTime);
        if (null == result) {
            final Pair<byte[], Long> cached = readBytes(screenName, cacheTime);
            if (null != cached) {
                final T[] objects = Serializer.readArray(cached.first, clazz);
                result = new Pair<>(objects, isCacheExpired(cacheTime, cached.second));
                final Pair<Object, Long> obj = new Pair<>((Object) objects, cached.second);
                mLruMemCache.put(screenName, obj);
            }
        }
        return result;
    }

    // Both overloads forward to sendSaveCached, so the bytes reach the disk later through
    // MSG_SAVE_BYTES, not before this returns.
    private void saveBytes(String screenName, byte[] cached) {
        saveBytes(screenName, null, cached);
    }

    private void saveBytes(String screenName, String recommendationId, byte[] cached) {
        sendSaveCached(screenName, recommendationId, cached);
    }


    @Override
    public void saveObject(final String screenName, final String recommendationId, final Object object) {
        Object cached;
        saveObjectToMemCache(screenName, object);
        try {
            if (object instanceof String) {
                cached = ((String) object).getBytes(STRING_BYTES_CHARSET_UTF_8);
            } else if (object instanceof Object[]) {
                cached = Serializer.toBytes((Object[]) object);
            } else {
                cached = Serializer.toBytes(object);
            }
            sendSaveCached(screenName, recommendationId, (byte[]) cached);
        } catch (final UnsupportedEncodingException ex) {
            L.e(ex);
        }
    }

    // True when the stored time is older than now minus the window. Example: cacheTime 86,400,000
    // and a value stored 90,000,000 ms ago gives stored < now − 86,400,000, so expired; with a
    // window of 0, anything stored before the current millisecond counts as expired.
    private static boolean isCacheExpired(final long cacheTime, final Long cacheTimeMillis) {
        return cacheTimeMillis < System.currentTimeMillis() - cacheTime;
    }

    @Override
    public void saveObjectToMemCache(String screenName, Object object) {
        // Stamped with now, so the expired flag counts from this call, not from any earlier disk
        // write.
        mLruMemCache.put(screenName, new Pair<>(object, System.currentTimeMillis()));
    }

    @Override
    public void saveObject(final String screenName, final Object object) {
        saveObject(screenName, null, object);
    }

    @Override
    public void sendSaveCached(final String screenName, final String recommendationId, final String string) {
        try {
            sendSaveCached(screenName, recommendationId, string != null ? string.getBytes(STRING_BYTES_CHARSET_UTF_8) : null);
        } catch (final UnsupportedEncodingException ex) {
            L.e(ex);
        }
    }

    @Override
    public void sendSaveCached(final String screenName, final String recommendationId, final byte[] bytes) {
        final Trinity<String, String, byte[]> data =
                new Trinity<>(screenName, recommendationId, bytes);
        Presenter.getInst().sendModelMessage(MSG_SAVE_BYTES, 0, 0, data);
    }

    @Override
    public void onCreate(final SQLiteDatabase database) {
        L.d();
        database.execSQL("CREATE TABLE country (_id INTEGER PRIMARY KEY AUTOINCREMENT,name TEXT);");
        // lastAdv and getMap read linux_time from this table, and updateAdvTimeSyncInner finds
        // rows by id and type.
        database.execSQL("CREATE TABLE avd (id INTEGER,campaign_id INTEGER,order_id INTEGER,watched_id TEXT,site TEXT,linux_time TIME,type TEXT);");
        database.execSQL(SQL_CREATE_CACHED);
        database.execSQL(SQL_CREATE_LOCAL_HISTORY);
        database.execSQL(SQL_CREATE_VK_AVATARS);
        // timestamp is UNIQUE and is the key removeNotification deletes by; SQLiteDatabase.insert
        // reports a duplicate by returning -1 rather than throwing.
        database.execSQL("CREATE TABLE notification_data (id INTEGER PRIMARY KEY AUTOINCREMENT,timestamp INTEGER UNIQUE, content_id INTEGER, type INTEGER, attempt INTEGER, delivery_id TEXT, g_campaign TEXT );");
        database.execSQL("CREATE TABLE report (id INTEGER PRIMARY KEY AUTOINCREMENT,app_version INTEGER,name TEXT,email TEXT,subject TEXT,body TEXT,uid TEXT);");
        database.execSQL("CREATE TABLE Payment (product_id TEXT, inapp_signed_data TEXT, inapp_signature TEXT, date_time INTEGER, delivery INTEGER );");
        database.execSQL("CREATE TABLE watch_history (_ID INTEGER, compilation_id INTEGER, season INTEGER, episode INTEGER, watch_time INTEGER, duration INTEGER,watch_date INTEGER, watch_duration INTEGER);");
        database.execSQL("CREATE TABLE table_app_log (_id INTEGER PRIMARY KEY AUTOINCREMENT, request_date INTEGER, request_type TEXT, http_method TEXT, request_url TEXT, request_params TEXT, response_code INTEGER, response_message TEXT, response_date INTEGER);");
        // Caps table_app_log at 300 rows: after any insert that pushes the count above 300, it
        // deletes every row not among the 300 with the newest request_date. Example: the 301st
        // insert removes the row with the oldest request_date.
        database.execSQL("CREATE TRIGGER trigger_limit AFTER INSERT ON table_app_log " +
                "WHEN (SELECT COUNT(*) FROM table_app_log)>300 " +
                "BEGIN " +
                "DELETE FROM table_app_log WHERE _id NOT IN " +
                "(SELECT _id FROM table_app_log " +
                "ORDER BY request_date DESC LIMIT 300); " +
                "END;");
    }

    @Override
    public void onUpgrade(final SQLiteDatabase db, final int oldVersion, final int newVersion) {
        L.d("New version: ", newVersion, " VERSION: ", DATABASE_VERSION, " Old version: ", oldVersion);
        db.execSQL("DROP TABLE IF EXISTS country");
        db.execSQL("DROP TABLE IF EXISTS avd");
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_CACHED);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_LOCAL_HISTORY);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_VK_AVATARS);
        db.execSQL("DROP TABLE IF EXISTS notification_data");
        db.execSQL("DROP TABLE IF EXISTS report");
        db.execSQL("DROP TABLE IF EXISTS Payment");
        db.execSQL("DROP TABLE IF EXISTS watch_history");
        db.execSQL("DROP TABLE IF EXISTS table_app_log");
        db.execSQL("DROP TRIGGER IF EXISTS trigger_limit");
        onCreate(db);
    }

    @Override
    public void onDowngrade(final SQLiteDatabase db, final int oldVersion, final int newVersion) {
        onUpgrade(db, oldVersion, newVersion);
    }

    @Override
    public void insertAppLog(final AppLog log) {
        Presenter.getInst().sendModelMessage(MSG_INSERT_APP_LOG, 0, 0, log);
    }

    // Returns insert's row id as a Long, which is non-null even when insert reports -1, so the
    // transaction commits either way; the trigger then prunes the table to 300 rows.
    private void insertAppLogInner(final AppLog appLog) {
        doModifyOperations(new ModifyOperations<Long>() {
            @Nullable
            @Override
            public Long modify(@NonNull final SQLiteDatabase db) throws Exception {
                return db.insert("table_app_log", null, appLog.getContentValues());
            }
        });
    }

    @Override
    public void updateAdvTime(final Adv adv, final long advTime) {
        Presenter.getInst().sendModelMessage(MSG_UPD_ADV_TIME, 0, 0, new Pair<>(adv, advTime));
    }

    // Skips a null ad, an id of 0 or a null type. Finds a row whose id and type match; if one
    // exists, updates every row with that id using the values from adv.getContentValues(advTime).
    // The lookup and the update run as two separate operations, not one transaction.
    public void updateAdvTimeSyncInner(final Adv adv, final long advTime) {
        if ((adv != null) && (adv.id != 0) && (adv.type != null)) {
            final Integer advId = doReadOperations(new ReadOperations<Integer>() {
                @NonNull
                @Override
                public Cursor query(@NonNull final SQLiteDatabase db) throws Exception {
                    // The numeric id is formatted into the SQL text while type is bound as a
                    // parameter; each placeholder pads to width 2, which leaves these names and
                    // ids of two or more characters unchanged.
                    return db.rawQuery(String.format("SELECT * FROM %1$2s WHERE %2$2s = %3$2s AND %4$2s = ?", "avd", "id", adv.id, "type"),
                            new String[]{adv.type});
                }

                @Nullable
                @Override
                public Integer read(@NonNull final Cursor cursor) throws Exception {
                    final int idIndex = cursor.getColumnIndex("id");
                    // A missing id column yields null, which doReadOperations passes through, so
                    // no update follows.
                    return idIndex >= 0 ? cursor.getInt(idIndex) : null;
                }
            });

            if (null != advId) {
                doModifyOperations(new SimpleModifyOperations() {
                    @Override

                    public void doModifyOperations(@NonNull final SQLiteDatabase db) throws Exception {
                        db.update("avd", adv.getContentValues(advTime), String.format("%1$2s =?", "id"), new String[]{String.valueOf(advId)});
                    }
                });
            }
        }
    }

    @Override
    public AppLog[] getAppLog() {
        return doReadOperations(new ReadOperations<AppLog[]>() {

            @NonNull
            @Override
            public Cursor query(@NonNull final SQLiteDatabase db) throws Exception {
                return db.query("table_app_log", null, null, null, null, null, "_id DESC");
            }

            @Nullable
            @Override
            public AppLog[] read(@NonNull final Cursor cursor) throws Exception {
                final List<AppLog> appLogList = new ArrayList<>(cursor.getCount());
                do {
                    appLogList.add(new IviAppLog(cursor));
                } while (cursor.moveToNext());
                return appLogList.toArray(new AppLog[appLogList.size()]);
            }
        });
    }

    // Clears memory only; disk rows remain, so getObject reloads them on the next read.
    public void clearMemCache() {
        mLruMemCache.evictAll();
    }

    // Clears disk rows only; memory entries remain, so getObject still serves them until they are
    // evicted or clearMemCache is called.
    public void clearCache() {
        doModifyOperations(new SimpleModifyOperations() {
            @Override

            public void doModifyOperations(@NonNull final SQLiteDatabase db) throws Exception {
                db.delete(TABLE_CACHED, null, null);
            }
        });
    }

    // Hashes the argument exactly as writeBytes does, so pass the screen name used when saving;
    // returns the recommendation id of the first matching row, or null when there is no row or it
    // was saved with a null id.
    public String getRecommendationId(final String url) {
        return doReadOperations(new ReadOperations<String>() {

            @NonNull
            @Override
            public Cursor query(@NonNull final SQLiteDatabase db) throws Exception {
                return db.query(TABLE_CACHED, null, COLUMN_CACHED_URL + "='" + hashKey(url) + "'", null, null, null, null);
            }
            @Nullable
            @Override
            public String read(@NonNull final Cursor cursor) throws Exception {
                return cursor.getString(cursor.getColumnIndex(COLUMN_CACHED_REC_ID));
            }
        });
    }

    // Ignores null. The key is the hash of the string form of isVideo followed by the id, and the
    // delete-then-insert keeps one row per item while refreshing its time, which moves it to the
    // front of getLocalHistory. Runs on the caller's thread, unlike the cache writes.
    public void saveLocalHistory(final ShortContentInfo localHistoryContent) {
        if (localHistoryContent != null) {
            doModifyOperations(new SimpleModifyOperations() {
                @Override

                public void doModifyOperations(@NonNull final SQLiteDatabase db) throws Exception {
                    final String hashedKey = hashKey(localHistoryContent.isVideo + String.valueOf(localHistoryContent.id));
                    db.delete(TABLE_LOCAL_HISTORY, COLUMN_LOCAL_HISTORY_URL + "='" + hashedKey + "'", null);
                    final ContentValues cv = new ContentValues();
                    cv.put(COLUMN_LOCAL_HISTORY_URL, hashedKey);
                    cv.put(COLUMN_LOCAL_HISTORY_DATA, Serializer.toBytes(localHistoryContent));
                    cv.put(COLUMN_LOCAL_HISTORY_TIME, System.currentTimeMillis());
                    db.insert(TABLE_LOCAL_HISTORY, null, cv);
                }
            });
        }
    }

    // Items newest first by time; rows with a NULL or empty blob are skipped. Never returns null:
    // no rows or a failed query give an empty array. The elapsed time of the read is logged.
    public ShortContentInfo[] getLocalHistory() {
        final long start = System.currentTimeMillis();
        final String order = COLUMN_LOCAL_HISTORY_TIME + " DESC";
        ShortContentInfo[] localHistoryContent = doReadOperations(new ReadOperations<ShortContentInfo[]>() {

            @NonNull
            @Override
            public Cursor query(@NonNull final SQLiteDatabase db) throws Exception {
                return db.query(TABLE_LOCAL_HISTORY, null, null, null, null, null, order);
            }

            @Nullable
            @Override
            public ShortContentInfo[] read(@NonNull final Cursor cursor) throws Exception {
                final Collection<ShortContentInfo> localHistoryList = new ArrayList<>();
                do {
                    final byte[] bytes = cursor.getBlob(cursor.getColumnIndex(COLUMN_LOCAL_HISTORY_DATA));
                    if ((bytes != null) && (bytes.length > 0)) {
                        localHistoryList.add((ShortContentInfo) Serializer.read(bytes));
                    }
                } while (cursor.moveToNext());
                return localHistoryList.toArray(new ShortContentInfo[localHistoryList.size()]);
            }
        });

        L.ee("getLocalHistoryTime:" + (System.currentTimeMillis() - start));
        if (localHistoryContent == null) {
            localHistoryContent = new ShortContentInfo[0];
        }
        return localHistoryContent;
    }

    // Every country row in the order the query returns them, with no ORDER BY; an empty array
    // instead of null.
    public Country[] getCountries() {
        Country[] countries = doReadOperations(new ReadOperations<Country[]>() {
            @NonNull
            @Override
            public Cursor query(@NonNull final SQLiteDatabase db) throws Exception {
                return db.query("country", null, null, null, null, null, null);
            }
            @Nullable
            @Override
            public Country[] read(@NonNull final Cursor cursor) throws Exception {
                final Collection<Country> countries = new ArrayList<>(cursor.getCount());
                do {
                    countries.add(new Country(cursor));
                } while (cursor.moveToNext());
                return countries.toArray(new Country[countries.size()]);
            }
        });
        if (countries == null) {
            countries = new Country[0];
        }
        return countries;
    }

    @Override
    public void addAdv(final Adv adv, final String watchedId, final String site) {
        if (adv.id != 0) {
            L.d("AdvType id:", adv.id, ", type:", adv.type);
            doModifyOperations(new SimpleModifyOperations() {

                @Override
                public void doModifyOperations(@NonNull final SQLiteDatabase db) throws Exception {
                    db.insert("avd", null, adv.getContentValues(watchedId, System.currentTimeMillis(), site, adv.type));
                }
            });
        }
    }

    @Override
    public long lastAdv() {
        final Long lastAdv = doReadOperations(new ReadOperations<Long>() {

            @NonNull
            @Override
            public Cursor query(@NonNull final SQLiteDatabase db) throws Exception {
                return db.query("avd", new String[]{"max(linux_time)"}, null, null, null, null, null);
            }

            @Nullable
            @Override
            public Long read(@NonNull final Cursor cursor) throws Exception {
                return cursor.getLong(0);
            }
        });
        return lastAdv != null ? lastAdv : 0L;
    }

    @Override
    public long lastAdv(final String type) {
        final Long lastAdv = doReadOperations(new ReadOperations<Long>() {

            @NonNull
            @Override
            public Cursor query(@NonNull final SQLiteDatabase db) throws Exception {
                return db.rawQuery(String.format("SELECT MAX(%1$2s) FROM %2$2s WHERE %3$2s = ?", "linux_time", "avd", "type"),
                        new String[]{String.valueOf(type)});
            }

            @Nullable
            @Override
            public Long read(@NonNull final Cursor cursor) throws Exception {
                return cursor.getLong(0);
            }
        });
        return lastAdv != null ? lastAdv : 0L;
    }

    @Override
    public PreviousData getPrevious(final String column) {
        final long currentTimeMillis = System.currentTimeMillis();
        final PreviousData previousData = new PreviousData();
        previousData.hour = getMap(currentTimeMillis - 60 * 60 * 1000L, column);
        previousData.day = getMap(currentTimeMillis - 24 * 60 * 60 * 1000L, column);
        previousData.week = getMap(currentTimeMillis - 7 * 24 * 60 * 60 * 1000L, column);
        previousData.month = getMap(currentTimeMillis - MONTH, column);
        previousData.month2 = getMap(currentTimeMillis - 2 * MONTH, column);
        previousData.month3 = getMap(currentTimeMillis - 3 * MONTH, column);
        previousData.month4 = getMap(currentTimeMillis - 4 * MONTH, column);
        previousData.month5 = getMap(currentTimeMillis - 5 * MONTH, column);
        previousData.month6 = getMap(currentTimeMillis - 6 * MONTH, column);
        return previousData;
    }

    // Runs SELECT count(id), column FROM avd WHERE linux_time > time GROUP BY column and maps each
    // group value, read as a string, to its count. Example: rows with types a, a and b after time
    // give {a=2, b=1}. No rows or an error leave the map empty.
    private Map<String, Integer> getMap(final long time, final String column) {
        final Map<String, Integer> map = new HashMap<>();
        doReadOperations(new SimpleReadOperations() {

            @NonNull
            @Override
            public Cursor query(@NonNull final SQLiteDatabase db) throws Exception {
                return db.query("avd", new String[]{"count(id)", column},
                        "linux_time>" + time, null, column,
                        null, null);
            }

            @Override
            public void doReadOperations(@NonNull final Cursor cursor) throws Exception {
                final int columnIndex = cursor.getColumnIndex(column);
                // Holds the column index of the count(id) result, not the count itself.
                final int count = cursor.getColumnIndex("count(id)");
                if ((columnIndex >= 0) && (count >= 0)) {
                    do {
                        map.put(cursor.getString(columnIndex), cursor.getInt(count));
                    } while (cursor.moveToNext());
                }
            }
        });
        return map;
    }

    @Override
    public String[] getIds(final String watched, final String column) {
        String[] ids = doReadOperations(new ReadOperations<String[]>() {

            @NonNull
            @Override
            public Cursor query(@NonNull final SQLiteDatabase db) throws Exception {
                return db.query("avd", new String[]{column},
                        "watched_id=?", new String[]{String.valueOf(watched)}, null, null,
                        "linux_time ASC");
            }

            @Nullable
            @Override
            public String[] read(@NonNull final Cursor cursor) throws Exception {
                String[] result = null;
                final int columnIndex = cursor.getColumnIndex(column);
                if (columnIndex >= 0) {
                    final Collection<String> str = new HashSet<>();
                    do {
                        str.add(String.valueOf(cursor.getLong(columnIndex)));
                    } while (cursor.moveToNext());
                    result = str.toArray(new String[str.size()]);
                }
                return result;
            }
        });
        if (null == ids) {
            ids = new String[]{};
        }
        return ids;
    }

    // Replaces the whole table in one transaction: if any insert throws, the delete is rolled back
    // as well and the old countries stay.
    public void saveCountries(final Country[] countries) {
        doModifyOperations(new SimpleModifyOperations() {
            @Override

            public void doModifyOperations(@NonNull final SQLiteDatabase db) throws Exception {
                db.delete("country", null, null);
                for (final Country c : countries) {
                    db.insert("country", null, c.getContentValues());
                }
            }
        });
    }

    // Matches the row whose _id equals the given id; null when no row matches or the query fails.
    public Country getCountryById(final long id) {
        return doReadOperations(new ReadOperations<Country>() {

            @NonNull
            @Override
            public Cursor query(@NonNull final SQLiteDatabase db) throws Exception {
                return db.query("country", new String[]{"_id"},
                        "_id='" + id + "'", null,
                        null, null, null);
            }

            @Nullable
            @Override
            public Country read(@NonNull final Cursor cursor) throws Exception {
                return new Country(cursor);
            }
        });
    }

    // Counts rows by opening a cursor over the whole named table and reading getCount; the table
    // name goes into the query unquoted. An empty table returns 0 because read is not called.
    public int getCountTable(final String tableName) {
        final Integer countTable = doReadOperations(new ReadOperations<Integer>() {
            @NonNull
            @Override
            public Cursor query(@NonNull final SQLiteDatabase db) throws Exception {
                return db.query(tableName, null, null, null, null, null, null);
            }

            @Nullable
            @Override
            public Integer read(@NonNull final Cursor cursor) throws Exception {
                return cursor.getCount();
            }
        });
        return countTable != null ? countTable : 0;
    }

    // Deletes every watch history row in one transaction.
    public void clearWatchHistory() {
        doModifyOperations(new SimpleModifyOperations() {
            @Override
            public void doModifyOperations(@NonNull final SQLiteDatabase db) throws Exception {
                db.execSQL("DELETE FROM watch_history");
                L.d("clear table");
            }
        });
    }


    // Inserts one row; a timestamp that already exists is rejected by the UNIQUE constraint with
    // insert returning -1, and the transaction still commits.
    public void addNotification(@NonNull final NotificationData notificationData) {
        doModifyOperations(new SimpleModifyOperations() {

            @Override
            public void doModifyOperations(@NonNull final SQLiteDatabase db) throws Exception {
                db.insert("notification_data", null, notificationData.getContentValues());
            }
        });
    }

    // Deletes by mTimestamp, which is UNIQUE in the table, so at most one row goes.
    public void removeNotification(@NonNull final NotificationData notificationData) {
        doModifyOperations(new SimpleModifyOperations() {

            @Override
            public void doModifyOperations(@NonNull final SQLiteDatabase db) throws Exception {
                db.delete("notification_data", "timestamp = ? ",
                        new String[]{String.valueOf(notificationData.mTimestamp)});
            }
        });
    }

    @Nullable
    public NotificationData[] getNotifications() {
        return doReadOperations(new ReadOperations<NotificationData[]>() {
            @NonNull
            @Override
            public Cursor query(@NonNull final SQLiteDatabase db) throws Exception {
                return db.rawQuery("SELECT * FROM notification_data ORDER BY timestamp", null);
            }

            @Nullable
            @Override
            public NotificationData[] read(@NonNull final Cursor cursor) throws Exception {
                final Collection<NotificationData> notifications = new ArrayList<>(cursor.getCount());
                do {
                    notifications.add(new NotificationData(cursor));
                } while (cursor.moveToNext());
                return notifications.toArray(new NotificationData[notifications.size()]);
            }
        });
    }

    // Returns the new row id; -1 both when insert itself reports failure and when an exception
    // makes doModifyOperations return null.
    public long addReport(final BaseReport baseReport) {
        final Long id = doModifyOperations(new ModifyOperations<Long>() {
            @Nullable
            @Override
            public Long modify(@NonNull final SQLiteDatabase db) throws Exception {
                return db.insert("report", null, DatabaseReport.getContentValues(baseReport));
            }
        });
        return id != null ? id : -1;
    }

    @Nullable
    public DatabaseReport[] getReports() {
        DatabaseReport[] result = doReadOperations(new ReadOperations<DatabaseReport[]>() {

            @NonNull
            @Override
            public Cursor query(@NonNull final SQLiteDatabase db) throws Exception {
                return db.rawQuery("SELECT * FROM report", null);
            }

            @Nullable
            @Override
            public DatabaseReport[] read(@NonNull final Cursor cursor) throws Exception {
                final Collection<DatabaseReport> reports = new ArrayList<>(cursor.getCount());
                do {
                    reports.add(new DatabaseReport(cursor));
                } while (cursor.moveToNext());
                return reports.toArray(new DatabaseReport[reports.size()]);
            }
        });
        if (null == result) {
            result = new DatabaseReport[0];
        }
        return result;
    }

    // Deletes the report row whose id matches.
    public void deleteReport(final DatabaseReport databaseReport) {
        doModifyOperations(new SimpleModifyOperations() {
            @Override
            public void doModifyOperations(@NonNull final SQLiteDatabase db) throws Exception {
                db.delete("report", "id = ? ", new String[]{String.valueOf(databaseReport.id)});
            }
        });
    }

    @Override
    public IviWatchHistory[] getWatchHistories() {
        return getWatchHistories(null, null, null);
    }

    // Example: compilationId 7 gives selection "compilation_id = ?" with argument "7", newest
    // watch_date first; the width-2 padding leaves the longer name unchanged.
    public IviWatchHistory[] getCompilationWatchHistories(final int compilationId) {
        final String args = String.format("%1$2s = ?", "compilation_id");
        final String selectionArgs[] = new String[]{String.valueOf(compilationId)};
        final String orderBy = "watch_date DESC";
        return getWatchHistories(args, selectionArgs, orderBy);
    }

    // The caller supplies the raw selection and its arguments; only _ID is fetched and the count
    // comes from getCount, with 0 when nothing matches or the query fails.
    public int getWatchHistoryCount(final String selection, final String[] args) {
        final Integer rows = doReadOperations(new ReadOperations<Integer>() {

            @NonNull
            @Override
            public Cursor query(@NonNull final SQLiteDatabase db) throws Exception {
                return db.query("watch_history", new String[]{"_ID"}, selection, args, null, null, null);
            }

            @Nullable
            @Override
            public Integer read(@NonNull final Cursor cursor) throws Exception {
                return cursor.getCount();
            }
        });
        return rows != null ? rows : 0;
    }

    // Shared reader for the public history getters; null selection and order return every row in
    // query order. An empty array is returned instead of null.
    private IviWatchHistory[] getWatchHistories(final String args, final String[] selectionArgs, final String orderBy) {
        IviWatchHistory[] histories = doReadOperations(new ReadOperations<IviWatchHistory[]>() {
            @NonNull
            @Override
            public Cursor query(@NonNull final SQLiteDatabase db) throws Exception {
                return db.query("watch_history", null, args, selectionArgs, null, null, orderBy);
            }

            @Nullable
            @Override
            public IviWatchHistory[] read(@NonNull final Cursor cursor) throws Exception {
                final Collection<IviWatchHistory> histories = new ArrayList<>(cursor.getCount());
                do {
                    histories.add(new IviWatchHistory(cursor));
                } while (cursor.moveToNext());
                return histories.toArray(new IviWatchHistory[histories.size()]);
            }
        });
        if (null == histories) {
            histories = new IviWatchHistory[0];
        }
        return histories;
    }

    @Override
    public void addWatchHistories(final WatchHistory[] histories) {
        doModifyOperations(new SimpleModifyOperations() {

            @Override
            public void doModifyOperations(@NonNull final SQLiteDatabase db) throws Exception {
                for (final WatchHistory watchHistory : histories) {
                    db.insert("watch_history", null, watchHistory.getContentValues());
                }
            }
        });
    }

    @Override
    public int updateWatchHistory(final WatchHistory watchHistory) {
        final Integer rows = doModifyOperations(new ModifyOperations<Integer>() {
            @Nullable
            @Override
            public Integer modify(@NonNull final SQLiteDatabase db) throws Exception {
                final int updatedRows = db.update("watch_history", watchHistory.getContentValues(), "_ID=?",
                        new String[]{String.valueOf(watchHistory.id)});
                L.d("updated rows: ", updatedRows);
                return updatedRows;
            }
        });
        return rows != null ? rows : 0;
    }

    // The id is formatted into the SQL text; returns the first matching row, or null when none
    // exists.
    public IviWatchHistory getWatchHistory(final int id) {
        return doReadOperations(new ReadOperations<IviWatchHistory>() {

            @NonNull
            @Override
            public Cursor query(@NonNull final SQLiteDatabase db) throws Exception {
                return db.rawQuery(String.format("SELECT * FROM %1$2s WHERE %2$2s = %3$2s", "watch_history", "_ID", id), null);
            }

            @Nullable
            @Override
            public IviWatchHistory read(@NonNull final Cursor cursor) throws Exception {
                L.d("get watchHistory by id: ", id);
                return new IviWatchHistory(cursor);
            }
        });
    }

    // Divisor turning dbFile.length from bytes into kilobytes in the error report.
    private static final int KILO_BYTES = 1024;

    @Override
    public void clearSessionData() {
    }

    // Chooses where a failure goes. Free space comes from DiskHelper, or -1 if that call throws. A
    // value from 0 to 4999 sends a view message and stops there; anything else, including -1, logs
    // the exception and asks for version info asynchronously, then forwards to the static overload
    // with the subsite id, or -1 when the lookup fails.
    private void handleSQLiteException(final Throwable ex) {
        long availableSpace = -1;
        try {
            availableSpace = DiskHelper.getDbAvailableSpace();
        } catch (final Exception ignored) {
            L.e(TAG, ignored);
        }
        // Example: 4,000 takes the view message branch, while 6,000 or a failed lookup of -1 takes
        // the reporting branch.
        if (0 <= availableSpace && availableSpace < 5000) {
            // too little free space left for the database
            Presenter.getInst().sendViewMessage(2150);
        } else {
            L.e(TAG, ex);
            final File dbFile = mContext.getDatabasePath(DATABASE_NAME);
            // Copied into a final local so the anonymous listener can capture it.
            final long finalAvailableSpace = availableSpace;
            VersionInfoProviderFactory.getVersionInfo(mActualAppVersion, new VersionInfoProvider.OnVersionInfoListener() {
                @Override
                public void onVersionInfo(final int appVersion, @NonNull final VersionInfo versionInfo) {
                    handleSQLiteException(ex, appVersion, versionInfo.subsite_id, finalAvailableSpace, dbFile);
                }

                @Override
                public void onError(int appVersion, @NonNull Retrier.ErrorContainer errorContainer) {
                    handleSQLiteException(ex, appVersion, -1, finalAvailableSpace, dbFile);
                }
            });
        }
    }

    // Wraps the original exception as the cause of a new one whose message reads "Available space:
    // N KB; DB path: P; is DB exist: B; DB size: S KB". Example: a 2,048,000-byte file shows as
    // 2000 KB through integer division.
    private static void handleSQLiteException(final Throwable ex, final int appVersion, final int subsiteId, final long availableSpace, final File dbFile) {
        ExceptionManager.getInstance().handleException(new Exception("Available space: " + availableSpace + DB_ERROR_STRING_KB_DB_PATH +
                dbFile.getAbsolutePath() + DB_ERROR_STRING_IS_DB_EXIST +
                dbFile.exists() + DB_ERROR_STRING_DB_SIZE + dbFile.length() / KILO_BYTES + DB_ERROR_STRING_KB, ex), appVersion, subsiteId);
    }

    private static final String DB_ERROR_STRING_AVAILABLE_SPACE = "Available space: ";
    private static final String DB_ERROR_STRING_KB = " KB";
    private static final String DB_ERROR_STRING_KB_DB_PATH = " KB; DB path: ";
    private static final String DB_ERROR_STRING_IS_DB_EXIST = "; is DB exist: ";
    private static final String DB_ERROR_STRING_DB_SIZE = "; DB size: ";

    // URL-encodes the key as UTF-8, digests the resulting ASCII text with MD5 and turns the digest
    // into hex via HexUtils; without MD5 it falls back to the decimal hashCode. The same input
    // always yields the same key, which writeBytes, readBytes, getRecommendationId and
    // saveLocalHistory all rely on.
    private static String hashKey(String key) {
        try {
            // use a URL safe form.
            key = URLEncoder.encode(key, "utf-8");
        } catch (final UnsupportedEncodingException ignored) {
            // not a concern.
        }
        // MD5 for key.
        try {
            final MessageDigest digest = MessageDigest.getInstance("MD5");
            digest.update(key.getBytes());
            return HexUtils.toHex(digest.digest());
        } catch (final NoSuchAlgorithmException ignored) {
            return String.valueOf(key.hashCode());
        }
    }

    // VACUUM rebuilds the database file to give back freed pages; SQLite refuses to run it inside
    // a transaction, so it bypasses doModifyOperations and reports errors through
    // handleSQLiteException directly.
    public void compressDb() {
        try {
            final SQLiteDatabase db = getWritableDatabase();
            if (db != null) {
                db.execSQL("VACUUM");
            }
        } catch (final Exception ex) {
            handleSQLiteException(ex);
        }
    }
}
