/*
 * Defines the content URIs that address the media provider's data, one nested class per resource,
 * each deriving its URIs from the shared authority root. The path segments built here are the ones
 * MediaDataProvider registers in its UriMatcher. The buildPathUri and buildIdUri helpers append
 * one extra segment to address a single row, and the provider also calls them to choose which URIs
 * to notify after writes. The nested classes implement BaseColumns only to inherit the _ID and
 * _COUNT column-name constants.
 */
package com.talnemex.tele2.db;

import android.net.Uri;
import android.provider.BaseColumns;

public class MediaContract {
    /**
     * Must equal the authority passed to every addURI call in MediaDataProvider; with a different
     * value every URI below would fall to NO_MATCH there.
     */
    public static final String CONTENT_AUTHORITY = "com.talnemex.tele2.provider.media_content";

    public static final Uri contentUri = Uri.parse("content://" + CONTENT_AUTHORITY);

    public static class Movie implements BaseColumns {

        /**
         * TABLE_NAME in these classes is the URI path segment, not always the SQL table: the
         * provider maps path "movies" to table movies, but "genre" to genres, "trailer" to
         * trailers and "like_app_version" to app_version.
         */
        private static final String TABLE_NAME = "movies";

        /**
         * Resolves to the provider's MOVIES_WITH_GENRES code, which reads movies joined with
         * genres, country and trailers.
         */
        public static final Uri moviesWithGenresUri = contentUri.buildUpon().appendPath(TABLE_NAME + "_with_genres").build();

        public static final Uri moviesUri = contentUri.buildUpon().appendPath(TABLE_NAME).build();

        /**
         * Appends the id after movies_with_genres, e.g. "42" gives .../movies_with_genres/42;
         * bulkInsert on MOVIES notifies one such URI per inserted row.
         */
        public static Uri buildPathUri(String movieId) {
            return moviesWithGenresUri.buildUpon().appendPath(movieId).build();
        }

    }


    public static class Channel implements BaseColumns {
        private final static String TABLE_NAME = "channel";
        /**
         * Qualified as MediaContract.contentUri because this class's own field of the same name
         * shadows the outer one; an unqualified name here would refer to the field being
         * initialized.
         */
        public final static Uri contentUri = MediaContract.contentUri.buildUpon().appendPath(TABLE_NAME).build();

        public static Uri buildPathUri(String channelId) {
            return contentUri.buildUpon().appendPath(channelId).build();
        }
    }

    public static class LiveRating implements BaseColumns {
        private final static String TABLE_NAME = "live_rating";

        public final static Uri contentUri = MediaContract.contentUri.buildUpon().appendPath(TABLE_NAME).build();
    }


    public static class Serial implements BaseColumns {
        private static final String TABLE_NAME = "serials";
        /**
         * The unqualified contentUri here is the outer root, since Serial declares no field of
         * that name.
         */
        public static final Uri serialsWithGenresUri = contentUri.buildUpon().appendPath(TABLE_NAME + "_with_genres").build();
        public static final Uri serialsUri = contentUri.buildUpon().appendPath(TABLE_NAME).build();

        public static Uri buildPathUri(String serialId) {
            return serialsWithGenresUri.buildUpon().appendPath(serialId).build();
        }

    }


    public static class Genre2 implements BaseColumns {

        private final static String TABLE_NAME = "genre";
        public final static Uri contentUri = MediaContract.contentUri.buildUpon().appendPath(TABLE_NAME).build();
        /**
         * Served by a fixed raw query in the provider that pairs movie and serial genres by hru,
         * not by a table.
         */
        @Deprecated
        public final static Uri allCategoriesGenresUri = MediaContract.contentUri.buildUpon().appendPath("all_categories_genres").build();

        public static Uri buildPathUri(String genreId) {
            // Matched by genre/#, so only numeric ids reach GENRE_ID; e.g. genre/5 filters genres
            // on genre_id=5.
            return contentUri.buildUpon().appendPath(genreId).build();
        }
    }

    public static class Country2 implements BaseColumns {
        private final static String TABLE_NAME = "country";
        public final static Uri contentUri = MediaContract.contentUri.buildUpon().appendPath(TABLE_NAME).build();

        public static Uri buildPathUri(String countryId) {
            return contentUri.buildUpon().appendPath(countryId).build();
        }
    }

    public static class LikeAppVersion implements BaseColumns {
        private final static String TABLE_NAME = "like_app_version";
        public final static Uri contentUri = MediaContract.contentUri.buildUpon().appendPath(TABLE_NAME).build();

        /**
         * A numeric id under like_app_version; the provider reads app_version rows whose like_id
         * equals it.
         */
        public static Uri buildIdUri(long id) {
            return contentUri.buildUpon().appendPath(Long.toString(id)).build();
        }
    }

    public static class Like implements BaseColumns {
        private final static String TABLE_NAME = "like";
        public final static Uri contentUri = MediaContract.contentUri.buildUpon().appendPath(TABLE_NAME).build();
    }

    public static class CacheTime implements BaseColumns {
        private final static String TABLE_NAME = "cache_time";
        public final static Uri contentUri = MediaContract.contentUri.buildUpon().appendPath(TABLE_NAME).build();

        public static Uri buildPathUri(String key) {
            return contentUri.buildUpon().appendPath(key).build();
        }

    }

    public static class Epg implements BaseColumns {
        private static final String TABLE_NAME = "epg";
        public static final Uri contentUri = MediaContract.contentUri.buildUpon().appendPath(TABLE_NAME).build();
    }

    public static class Trailer implements BaseColumns {
        private static final String TABLE_NAME = "trailer";
        public static final Uri contentUri = MediaContract.contentUri.buildUpon().appendPath(TABLE_NAME).build();
    }

    public static class GenreToMovie implements BaseColumns {
        private static final String TABLE_NAME = "genre_to_movie";
        public static final Uri contentUri = MediaContract.contentUri.buildUpon().appendPath(TABLE_NAME).build();

    }

    public static class GenreToSerial implements BaseColumns {
        private static final String TABLE_NAME = "genre_to_serial";
        public static final Uri contentUri = MediaContract.contentUri.buildUpon().appendPath(TABLE_NAME).build();

    }

    public static class SerialSeasons implements BaseColumns {
        private static final String TABLE_NAME = "serial_seasons";
        public static final Uri contentUri = MediaContract.contentUri.buildUpon().appendPath(TABLE_NAME).build();

    }

    public static class SerialEpisode2 implements BaseColumns {
        private static final String TABLE_NAME = "serial_episodes";
        public static final Uri contentUri = MediaContract.contentUri.buildUpon().appendPath(TABLE_NAME).build();

    }


    public static class Indent2 implements BaseColumns {

        private static final String TABLE_NAME = "indent";
        public static final Uri contentUri = MediaContract.contentUri.buildUpon().appendPath(TABLE_NAME).build();
        /**
         * Served as indent LEFT OUTER JOIN service_description on service_id.
         */
        public static final Uri indentWithServiceDescriptionUri = MediaContract.contentUri.buildUpon().appendPath(TABLE_NAME + "_with_service_description").build();

    }

    public static class ServiceDescription2 implements BaseColumns {
        private static final String TABLE_NAME = "service_description";
        public static final Uri contentUri = MediaContract.contentUri.buildUpon().appendPath(TABLE_NAME).build();

    }

    public static class Service implements BaseColumns {
        private static final String TABLE_NAME = "service";
        public static final Uri contentUri = MediaContract.contentUri.buildUpon().appendPath(TABLE_NAME).build();
        /**
         * The provider joins service with service_description and indent for this path and adds no
         * filter of its own, so any narrowing comes from the caller's selection.
         */
        public static final Uri serviceNotIndentUri = MediaContract.contentUri.buildUpon().appendPath(TABLE_NAME + "_not_indent").build();

    }

    public static class CasToken implements BaseColumns {
        private final static String TABLE_NAME = "cas_token";
        public final static Uri contentUri = MediaContract.contentUri.buildUpon().appendPath(TABLE_NAME).build();

        /**
         * Built from the row id that db.insert returns for cas_token; the provider notifies
         * observers of this URI after such an insert.
         */
        public static Uri buildIdUri(long id) {
            return contentUri.buildUpon().appendPath(Long.toString(id)).build();
        }
    }

    public static class UserInfo2 implements BaseColumns {
        private final static String TABLE_NAME = "user_info";
        public final static Uri contentUri = MediaContract.contentUri.buildUpon().appendPath(TABLE_NAME).build();

        /**
         * Returned by the provider's user_info insert; when the insert fails the id is -1, giving
         * .../user_info/-1.
         */
        public static Uri buildIdUri(long id) {
            return contentUri.buildUpon().appendPath(Long.toString(id)).build();
        }
    }


}
