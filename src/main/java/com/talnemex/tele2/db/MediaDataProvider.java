/*
 * Exposes the app's SQLite data as a ContentProvider. A static UriMatcher turns each path from
 * MediaContract into an int code, and every operation switches on that code to choose a table or
 * join. query builds a SelectionBuilder per code (or runs one fixed raw query), insert accepts
 * only user_info and cas_token, delete removes rows from one base table, update rejects every URI,
 * and bulkInsert replaces rows inside one transaction before notifying observers. databaseHelper
 * is created in onCreate, which Android runs before the other callbacks, and each operation opens
 * its readable or writable database from it.
 */
package com.talnemex.tele2.db;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.google.common.base.Preconditions;
import com.talnemex.tele2.util.BradburyLogger;
import com.talnemex.tele2.util.database.SelectionBuilder;

import java.util.Arrays;

public class MediaDataProvider extends ContentProvider {

    private static final String logTag = BradburyLogger.makeLogTag(MediaDataProvider.class);
    private DatabaseHelper databaseHelper;

    /**
     * Safe to build before the code constants below only because they are compile-time constants
     * inlined into buildUriMatcher; if they became non-constant, this initializer would read them
     * as 0.
     */
    private static final UriMatcher uriMatcher = buildUriMatcher();

    /**
     * Match codes only need to be distinct from each other and from UriMatcher.NO_MATCH (-1);
     * their numeric order carries no meaning.
     */
    private static final int MOVIES = 106;
    private static final int MOVIES_ID = 107;
    private static final int MOVIES_WITH_GENRES = 108;

    private static final int GENRE = 100;
    private static final int GENRE_ID = 101;

    private static final int GENRE_TO_MOVIE = 102;
    private static final int GENRE_TO_SERIAL = 103;

    private static final int SERIALS = 209;
    private static final int SERIALS_WITH_GENRES = 208;
    private static final int SERIALS_ID = 210;
    private static final int SERIALS_SEASONS = 211;
    private static final int SERIALS_EPISODES = 212;
    private static final int ALL_CATEGORIES_GENRES = 109;

    private static final int COUNTRY = 104;
    private static final int COUNTRY_ID = 105;
    private static final int EPG = 400;
    private static final int LIKE = 500;
    private static final int LIKE_ID = 501;
    private static final int LIKE_APP_VERSION = 502;
    private static final int LIKE_APP_VERSION_ID = 503;
    private static final int CACHE_TIME = 504;
    private static final int CACHE_TIME_KEY = 505;
    private static final int TRAILER = 310;
    private static final int INDENT = 800;
    private static final int INDENT_WITH_SERVICE_DESCRIPTION = 801;
    private static final int SERVICE = 900;
    private static final int SERVICE_DESCRIPTION = 901;
    private static final int CHANNEL = 600;
    private static final int CHANNEL_ID = 601;
    private static final int LIVE_RATING = 1000;
    private static final int CAS_TOKEN = 2000;
    private static final int SERVICE_NOT_INDENT = 902;
    private static final int USER_INFO = 700;

    private static UriMatcher buildUriMatcher() {
        // Unregistered paths return NO_MATCH (-1), which reaches the default branch of every
        // switch below and throws UnsupportedOperationException.
        UriMatcher matcher = new UriMatcher(UriMatcher.NO_MATCH);
        final String authority = MediaContract.CONTENT_AUTHORITY;

        matcher.addURI(authority, "genre", GENRE);
        matcher.addURI(authority, "all_categories_genres", ALL_CATEGORIES_GENRES);
        // "#" matches only a numeric segment: genre/12 gives GENRE_ID, while genre/abc matches
        // nothing.
        matcher.addURI(authority, "genre/#", GENRE_ID);

        matcher.addURI(authority, "country", COUNTRY);
        matcher.addURI(authority, "country/#", COUNTRY_ID);

        matcher.addURI(authority, "movies", MOVIES);
        matcher.addURI(authority, "movies/#", MOVIES_ID);

        matcher.addURI(authority, "movies_with_genres", MOVIES_WITH_GENRES);

        matcher.addURI(authority, "serials", SERIALS);
        matcher.addURI(authority, "serials_with_genres", SERIALS_WITH_GENRES);
        matcher.addURI(authority, "serials/#", SERIALS_ID);

        matcher.addURI(authority, "genre_to_movie", GENRE_TO_MOVIE);
        matcher.addURI(authority, "genre_to_serial", GENRE_TO_SERIAL);

        matcher.addURI(authority, "serial_seasons", SERIALS_SEASONS);
        matcher.addURI(authority, "serial_episodes", SERIALS_EPISODES);

        matcher.addURI(authority, "trailer", TRAILER);

        matcher.addURI(authority, "epg", EPG);

        matcher.addURI(authority, "like", LIKE);
        matcher.addURI(authority, "like/#", LIKE_ID);

        matcher.addURI(authority, "like_app_version/#", LIKE_APP_VERSION_ID);
        matcher.addURI(authority, "like_app_version", LIKE_APP_VERSION);

        matcher.addURI(authority, "cache_time", CACHE_TIME);
        // "*" accepts any text segment, so cache keys and channel ids need not be numeric.
        matcher.addURI(authority, "cache_time/*", CACHE_TIME_KEY);

        matcher.addURI(authority, "user_info", USER_INFO);

        matcher.addURI(authority, "indent", INDENT);
        matcher.addURI(authority, "indent_with_service_description", INDENT_WITH_SERVICE_DESCRIPTION);

        matcher.addURI(authority, "service", SERVICE);
        matcher.addURI(authority, "service_description", SERVICE_DESCRIPTION);
        matcher.addURI(authority, "service_not_indent", SERVICE_NOT_INDENT);

        matcher.addURI(authority, "channel", CHANNEL);
        matcher.addURI(authority, "channel/*", CHANNEL_ID);

        matcher.addURI(authority, "live_rating", LIVE_RATING);

        matcher.addURI(authority, "cas_token", CAS_TOKEN);
        return matcher;
    }

    @Override
    public boolean onCreate() {
        databaseHelper = new DatabaseHelper(getContext());
        return true;
    }

    @Nullable
    @Override
    public Cursor query(@NonNull Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // A read-only handle is enough here because every branch only selects.
        final SQLiteDatabase db = databaseHelper.getReadableDatabase();
        final int match = uriMatcher.match(uri);

        if (BradburyLogger.isDebugGradleBuildEnable())
            BradburyLogger.logDebug(logTag, " (query) uri="
                    + uri
                    + " match="
                    + match
                    + " proj="
                    + Arrays.toString(projection)
                    + " selection="
                    + selection
                    + " args="
                    + Arrays.toString(selectionArgs)
                    + " sortOrder = "
                    + sortOrder
                    + ")"
            );


        Cursor retCursor;
        switch (match) {
            // This branch ignores projection, selection, selectionArgs and sortOrder. The join is
            // a cross product filtered by hru, so one hru with two movie genres and three serial
            // genres yields six rows.
            case ALL_CATEGORIES_GENRES:
                // pairs movie genres (category 14) with serial genres (category 15) sharing the same hru
                String query = "SELECT  m.category_id category_movie, " +
                        "m.title genre_title, " +
                        "m.hru genre_hru, " +
                        "m.genre_id genre_id_movie, " +
                        "s.category_id category_serial, " +
                        "s.genre_id genre_id_serial " +
                        "FROM " +
                        "( SELECT genre_id, title, hru, category_id FROM genres WHERE category_id=14 ) m, " +
                        " ( SELECT genre_id, title, hru, category_id FROM genres WHERE category_id=15 ) s " +
                        " WHERE m.hru=s.hru ";
                // No arguments are bound because the SQL has no placeholders.
                retCursor = db.rawQuery(query, null);
                break;
            default:
                // Throws for codes createQueryBuilder does not handle, including NO_MATCH.
                SelectionBuilder builder = createQueryBuilder(uri, match);
                // A selection with arguments is bound through where; a selection alone is appended
                // raw; arguments without a selection are dropped. E.g. "title=?" with {"X"} is
                // bound, "sort>3" with null args goes in as text.
                if (selection != null && selectionArgs != null) {
                    builder.where(selection, selectionArgs);
                } else if (selection != null) {
                    builder.appendRaw(selection);
                }
                retCursor = builder.query(db, projection, sortOrder);
                break;
        }
        return retCursor;
    }

    /**
     * Picks the table or join for a code and adds the row filter implied by an id path. For id
     * paths, segment 1 is the value after the resource name: genre/42 has segments ["genre","42"],
     * giving genre_id=? bound to "42". For joins, column names repeated across the joined tables
     * are passed to mapColumn with the table they should come from.
     */
    private SelectionBuilder createQueryBuilder(Uri uri, int match) {
        SelectionBuilder builder = new SelectionBuilder();
        String field = null;
        switch (match) {
            case MOVIES:
                builder.setTable("movies");
                break;
            case MOVIES_WITH_GENRES:
                // LEFT OUTER JOINs keep movies that have no genre, country or trailer, and
                // multiply the rest: a movie with three genres and two trailers returns six rows.
                builder.setTable("movies" +
                        " LEFT OUTER JOIN genres_to_movies" +
                        " ON genres_to_movies.movie_id=movies.movie_id" +
                        " LEFT OUTER JOIN country" +
                        " ON country.country_id=movies.country_id" +
                        " LEFT OUTER JOIN trailers" +
                        " ON trailers.content_id=movies.movie_id" +
                        " LEFT OUTER JOIN genres" +
                        " ON genres.genre_id=genres_to_movies.genre_id");
                builder.mapColumn("movie_id", "movies");
                builder.mapColumn("genre_id", "genres");
                builder.mapColumn("duration", "movies");
                builder.mapColumn("country_id", "movies");
                break;
            case GENRE:
                builder.setTable("genres");
                break;
            case GENRE_ID:
                field = uri.getPathSegments().get(1);
                builder.setTable("genres");
                builder.where("genre_id=?", new String[]{field});
                break;
            case COUNTRY:
                builder.setTable("country");
                break;
            case COUNTRY_ID:
                field = uri.getPathSegments().get(1);
                builder.setTable("country");
                builder.where("country_id=?", new String[]{field});
                break;
            case SERIALS:
                builder.setTable("serials");
                break;
            case SERIALS_WITH_GENRES:
                // Adds serial_seasons to the joins, so a serial with two genres and four seasons
                // returns at least eight rows.
                builder.setTable("serials" +
                        " LEFT OUTER JOIN genres_to_serials" +
                        " ON genres_to_serials.serial_id=serials.serial_id" +
                        " LEFT OUTER JOIN country" +
                        " ON country.country_id=serials.country_id" +
                        " LEFT OUTER JOIN trailers" +
                        " ON trailers.content_id=serials.serial_id" +
                        " LEFT OUTER JOIN serial_seasons" +
                        " ON serial_seasons.serial_id=serials.serial_id" +
                        " LEFT OUTER JOIN genres" +
                        " ON genres.genre_id=genres_to_serials.genre_id");
                builder.mapColumn("serial_id", "serials");
                builder.mapColumn("genre_id", "genres");
                builder.mapColumn("country_id", "serials");
                break;
            case SERIALS_EPISODES:
                builder.setTable("serial_episodes");
                break;
            case EPG:
                builder.setTable("epg");
                break;
            case LIKE:
                builder.setTable("like");
                break;
            case LIKE_ID:
                field = uri.getPathSegments().get(1);
                builder.setTable("like");
                // The id in like/# is compared with like_entity_id, not _id.
                builder.where("like_entity_id=?", new String[]{field});
                break;
            case LIKE_APP_VERSION:
                builder.setTable("app_version");
                break;
            case LIKE_APP_VERSION_ID:
                field = uri.getPathSegments().get(1);
                builder.setTable("app_version");
                // Path like_app_version/# reads table app_version, filtered on like_id.
                builder.where("like_id=?", new String[]{field});
                break;
            case CACHE_TIME:
                builder.setTable("cache_time");
                break;
            case CACHE_TIME_KEY:
                field = uri.getPathSegments().get(1);
                builder.setTable("cache_time");
                builder.where("entity_type=?", new String[]{field});
                break;
            case INDENT:
                builder.setTable("indent");
                break;
            case INDENT_WITH_SERVICE_DESCRIPTION:
                builder.setTable("indent" +
                        " LEFT OUTER JOIN service_description" +
                        " ON indent.service_id=service_description.service_id");
                builder.mapColumn("indent_id", "indent");
                builder.mapColumn("service_id", "indent");
                break;
            case SERVICE:
                // Query on SERVICE returns service joined with service_description, while delete
                // and bulkInsert on the same code touch only the service table.
                builder.setTable("service LEFT OUTER JOIN service_description ON service.service_id=service_description.service_id");
                builder.mapColumn("service_id", "service");
                break;
            case SERVICE_DESCRIPTION:
                builder.setTable("service_description");
                break;
            case LIVE_RATING:
                builder.setTable("live_rating");
                break;
            case CAS_TOKEN:
                builder.setTable("cas_token");
                break;
            case SERVICE_NOT_INDENT:
                builder.setTable("service" +
                                " LEFT OUTER JOIN service_description" +
                                " ON service.service_id=service_description.service_id" +
                                " LEFT OUTER JOIN indent" +
                                " ON service.service_id=indent.service_id"
                );
                // Every column listed here is read from service rather than from the joined
                // tables.
                builder.mapColumn("service_id", "service");
                builder.mapColumn("trial", "service");
                builder.mapColumn("subscribe", "service");
                builder.mapColumn("recurring", "service");
                builder.mapColumn("image_url", "service");
                builder.mapColumn("price", "service");
                builder.mapColumn("sort", "service");
                builder.mapColumn("app_metric_name", "service");
                break;
            case CHANNEL:
                builder.setTable("channel");
                break;
            case CHANNEL_ID:
                field = uri.getPathSegments().get(1);
                builder.setTable("channel");
                builder.where("channel_id=?", new String[]{field});
                break;
            case USER_INFO:
                builder.setTable("user_info");
                break;
            // Registered codes not handled here also throw: MOVIES_ID, SERIALS_ID,
            // SERIALS_SEASONS, TRAILER, GENRE_TO_MOVIE and GENRE_TO_SERIAL.
            default:
                throw new UnsupportedOperationException("Unknown uri: " + uri);
        }
        return builder;
    }


    @Nullable
    @Override
    public String getType(@NonNull Uri uri) {
        // No MIME type is reported for any URI.
        return null;
    }
    
    @Nullable
    @Override
    public Uri insert(@NonNull Uri uri, ContentValues contentValues) {
        final SQLiteDatabase db = databaseHelper.getWritableDatabase();
        final int match = uriMatcher.match(uri);
        Uri returnUri;
        long _id;
        switch (match) {
            case USER_INFO:
                // SQLiteDatabase.insert returns -1 on failure, which still becomes the returned id
                // URI.
                _id = db.insert("user_info", null, contentValues);
                returnUri = MediaContract.UserInfo2.buildIdUri(_id);
                // Observers of the request URI are notified here, whereas the cas_token branch
                // notifies the new row's id URI.
                notifyChange2(uri);
                break;
            case CAS_TOKEN:
                _id = db.insert("cas_token", null, contentValues);
                returnUri = MediaContract.CasToken.buildIdUri(_id);
                notifyChange2(returnUri);
                break;
            default:
                throw new UnsupportedOperationException("Unsupported uri: " + uri);
        }
        return returnUri;
    }

    @Override
    public int delete(@NonNull Uri uri, String selection, String[] selectionArgs) {
        if (BradburyLogger.isDebugGradleBuildEnable())
            BradburyLogger.logDebug(logTag, " (delete) uri=" + uri + " selection: " + selection + " args: " + Arrays.toString(selectionArgs));


        final SQLiteDatabase db = databaseHelper.getWritableDatabase();
        int rowsDeleted;
        // A null selection deletes every row in the chosen table. The _with_genres codes delete
        // only from the base movies or serials table; link rows in genres_to_movies or
        // genres_to_serials stay unless deleted through their own URIs. Only LIKE, LIKE_ID and
        // USER_INFO notify observers, and only when at least one row went.
        switch (uriMatcher.match(uri)) {
            case MOVIES:
            case MOVIES_WITH_GENRES:
                rowsDeleted = deleteFromTable(db, selection, selectionArgs, "movies");
                break;
            case COUNTRY:
                rowsDeleted = deleteFromTable(db, selection, selectionArgs, "country");
                break;
            case GENRE:
                rowsDeleted = deleteFromTable(db, selection, selectionArgs, "genres");
                break;
            case SERIALS:
            case SERIALS_WITH_GENRES:
                rowsDeleted = deleteFromTable(db, selection, selectionArgs, "serials");
                break;
            case GENRE_TO_MOVIE:
                rowsDeleted = deleteFromTable(db, selection, selectionArgs, "genres_to_movies");
                break;
            case GENRE_TO_SERIAL:
                rowsDeleted = deleteFromTable(db, selection, selectionArgs, "genres_to_serials");
                break;
            case SERIALS_SEASONS:
                rowsDeleted = deleteFromTable(db, selection, selectionArgs, "serial_seasons");
                break;
            case SERIALS_EPISODES:
                rowsDeleted = deleteFromTable(db, selection, selectionArgs, "serial_episodes");
                break;
            case EPG:
                rowsDeleted = deleteFromTable(db, selection, selectionArgs, "epg");
                break;
            case LIKE:
                rowsDeleted = deleteFromTable(db, selection, selectionArgs, "like");
                if (rowsDeleted > 0) {
                    notifyChange2(MediaContract.Like.contentUri);
                }
                break;
            case LIKE_ID:
                // The segment is numeric because like/# matches only digits; e.g. like/7 deletes
                // where like_entity_id=7.
                rowsDeleted = db.delete("like", "like_entity_id" + "=" + uri.getPathSegments().get(1), null);
                if (rowsDeleted > 0) {
                    notifyChange2(uri);
                }
                break;
            case LIKE_APP_VERSION:
                rowsDeleted = deleteFromTable(db, selection, selectionArgs, "app_version");
                break;
            case CACHE_TIME:
                rowsDeleted = deleteFromTable(db, selection, selectionArgs, "cache_time");
                break;
            case LIVE_RATING:
                rowsDeleted = deleteFromTable(db, selection, selectionArgs, "live_rating");
                break;
            case CHANNEL:
                rowsDeleted = deleteFromTable(db, selection, selectionArgs, "channel");
                break;
            case TRAILER:
                rowsDeleted = deleteFromTable(db, selection, selectionArgs, "trailers");
                break;
            case INDENT:
                rowsDeleted = deleteFromTable(db, selection, selectionArgs, "indent");
                break;
            case CAS_TOKEN:
                rowsDeleted = deleteFromTable(db, selection, selectionArgs, "cas_token");
                break;
            case SERVICE:
                rowsDeleted = deleteFromTable(db, selection, selectionArgs, "service");
                break;
            case SERVICE_DESCRIPTION:
                rowsDeleted = deleteFromTable(db, selection, selectionArgs, "service_description");
                break;
            case USER_INFO:
                rowsDeleted = db.delete("user_info", selection, selectionArgs);
                if (rowsDeleted > 0) {
                    notifyChange2(uri);
                }
                break;
            default:
                throw new UnsupportedOperationException("Unsupported uri: " + uri);
        }
        return rowsDeleted;


    }


    /**
     * Deletes by selection from the named table, whatever the parameter name says, and logs the
     * count; unlike the other logs this one is not gated by isDebugGradleBuildEnable.
     */
    private int deleteFromTable(SQLiteDatabase sqLiteDatabase, String selection, String[] selectionArgs, String movies) {
        int rowsDeleted;
        rowsDeleted = sqLiteDatabase.delete(movies,
                selection, selectionArgs);
        BradburyLogger.logDebug(logTag, " delete table: " + movies + " countDeleted: " + rowsDeleted);
        return rowsDeleted;
    }


    @Override
    public int update(@NonNull Uri uri, ContentValues contentValues, String s, String[] strings) {
        final SQLiteDatabase db = databaseHelper.getWritableDatabase();
        final int match = uriMatcher.match(uri);

        switch (match) {
            default: {
                throw new UnsupportedOperationException("Unsupported uri: " + uri);
            }
        }
    }

    @Override
    public int bulkInsert(@NonNull Uri uri, @NonNull ContentValues[] values) {
        // Guava's checkNotNull throws NullPointerException with these messages.
        Preconditions.checkNotNull(uri, "uri must be not null!");
        Preconditions.checkNotNull(values, "values must be not null!");

        String tableName;
        final SQLiteDatabase db = databaseHelper.getWritableDatabase();
        final int match = uriMatcher.match(uri);
        if (BradburyLogger.isDebugGradleBuildEnable())
            BradburyLogger.logDebug(logTag, "bulkInsert(uri=" + uri + ")  match: " + match + " sUriMatcher " + uriMatcher.toString());
        switch (match) {
            case GENRE:
                tableName = "genres";
                break;
            case COUNTRY:
                tableName = "country";
                break;
            case GENRE_TO_SERIAL:
                tableName = "genres_to_serials";
                break;
            case GENRE_TO_MOVIE:
                tableName = "genres_to_movies";
                break;
            case SERIALS:
            case SERIALS_WITH_GENRES:
                tableName = "serials";
                break;
            case SERIALS_SEASONS:
                tableName = "serial_seasons";
                break;
            case SERIALS_EPISODES:
                tableName = "serial_episodes";
                break;
            case MOVIES:
                tableName = "movies";
                break;
            case EPG:
                tableName = "epg";
                break;
            case LIKE:
                tableName = "like";
                break;
            case LIKE_APP_VERSION:
                tableName = "app_version";
                break;
            case CACHE_TIME:
                tableName = "cache_time";
                break;
            case LIVE_RATING:
                tableName = "live_rating";
                break;
            case CHANNEL:
                tableName = "channel";
                break;
            case TRAILER:
                tableName = "trailers";
                break;
            case INDENT:
                tableName = "indent";
                break;
            case SERVICE:
                tableName = "service";
                break;
            case SERVICE_DESCRIPTION:
                tableName = "service_description";
                break;
            default:
                throw new UnsupportedOperationException("Unsupported uri: " + uri);
        }

        // All rows go in one transaction, so an exception before setTransactionSuccessful rolls
        // every row back. CONFLICT_REPLACE lets a row whose key collides replace the stored one.
        // The per-row result of insertWithOnConflict is not checked, so the count returned is
        // always values.length; five values return 5 even if one row was not stored.
        db.beginTransaction();
        try {
            for (ContentValues value : values) {
                db.insertWithOnConflict(tableName, null, value, SQLiteDatabase.CONFLICT_REPLACE);
            }
            db.setTransactionSuccessful();
            // Notifications are sent after the transaction is marked successful but before
            // endTransaction in finally commits it.
            switch (match) {
                // One notification per row: three serials give three calls on
                // serials_with_genres/<serial_id>. A plain SERIALS insert takes the default branch
                // and notifies only the request URI.
                case SERIALS_WITH_GENRES:
                    for (ContentValues value : values) {
                        String serialId = value.getAsString("serial_id");
                        notifyChange2(MediaContract.Serial.buildPathUri(serialId));
                    }
                    break;
                case GENRE:
                    for (ContentValues value : values) {
                        String genreId = value.getAsString("genre_id");
                        notifyChange2(MediaContract.Genre2.buildPathUri(genreId));
                    }
                    break;
                case MOVIES:
                    for (ContentValues value : values) {
                        String movieId = value.getAsString("movie_id");
                        notifyChange2(MediaContract.Movie.buildPathUri(movieId));
                    }
                    break;
                case COUNTRY:
                    for (ContentValues value : values) {
                        String countryId = value.getAsString("country_id");
                        notifyChange2(MediaContract.Country2.buildPathUri(countryId));
                    }
                    break;
                // Every other code sends a single notification for the URI that was written.
                default:
                    notifyChange2(uri);
                    break;

            }
            return values.length;
        } finally {
            db.endTransaction();
        }

    }


    /**
     * getContext can return null before the provider is attached, in which case nothing is sent; a
     * null observer means no observer is excluded from the notification.
     */
    private void notifyChange2(Uri uri) {
        final Context context = getContext();
        if (context != null) {
            context.getContentResolver().notifyChange(uri, null);
        }
    }


}
