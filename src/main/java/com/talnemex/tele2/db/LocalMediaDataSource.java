/*
 * Serves as a single local store for movies, serials, channels, programme guide, genres, user
 * info, services, indents, likes, ratings and a cached token, backed by a content provider reached
 * through the ContentResolver and by a set of storage helper objects. Most writes are posted to
 * one background HandlerThread, so they run one at a time in posting order. A few clear methods
 * take a flag that runs them on the caller's thread instead. Reads query the resolver on the
 * calling thread, walk the cursor into model objects with small row readers, and close it. Because
 * writes are queued, a read made right after a save may not see that save yet.
 */
package com.talnemex.tele2.db;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Process;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.google.common.base.Preconditions;
import com.google.common.base.Splitter;
import com.google.common.base.Strings;
import com.google.common.collect.Lists;
import com.talnemex.tele2.menu.AppDataSource;
import com.talnemex.tele2.storage.ChannelWriter;
import com.talnemex.tele2.storage.EpgWriter;
import com.talnemex.tele2.storage.GenreWriter;
import com.talnemex.tele2.storage.IndentStorage;
import com.talnemex.tele2.storage.LikeStorage;
import com.talnemex.tele2.storage.RatingStorage;
import com.talnemex.tele2.storage.ServiceStorage;
import com.talnemex.tele2.storage.UserInfoStorage;
import com.talnemex.tele2.storage.VodItemStorage;
import com.talnemex.tele2.models.app.ChannelItem;
import com.talnemex.tele2.models.app.EpgItem;
import com.talnemex.tele2.models.app.GenreIviHolder;
import com.talnemex.tele2.models.app.Indent;
import com.talnemex.tele2.models.app.LikeInfo;
import com.talnemex.tele2.models.app.SerialEpisode;
import com.talnemex.tele2.models.app.SerialItem;
import com.talnemex.tele2.models.app.ServiceDescription;
import com.talnemex.tele2.models.app.ServiceItem;
import com.talnemex.tele2.models.app.VodItem;
import com.talnemex.tele2.models.bradbury.UserInfo;
import com.talnemex.tele2.models.ivi.AdditionalVodItemIvi;
import com.talnemex.tele2.models.ivi.CountryIvi;
import com.talnemex.tele2.models.ivi.GenreIvi;
import com.talnemex.tele2.models.ivi.ImageIvi;
import com.talnemex.tele2.util.BradburyLogger;
import com.talnemex.tele2.util.CollectionUtils;
import com.talnemex.tele2.util.crashlytics.CrashReporter;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

/**
 * Implements AppDataSource by turning each call into either a posted write through a storage
 * helper or a direct resolver query. The constructor is private, so getInstance is the only way to
 * get an object.
 */
public class LocalMediaDataSource implements AppDataSource {
    /**
     * Log tag used by every debug, warning and error log call in this class.
     */
    static final String TAG = BradburyLogger.makeLogTag(LocalMediaDataSource.class);
    /**
     * Volatile so that the double-checked locking in getInstance hands a fully constructed object
     * to threads that see it non-null without taking the lock.
     */
    private static volatile LocalMediaDataSource instance;

    /**
     * Always the application context taken in the constructor. Every resolver query, insert and
     * delete in this class goes through it.
     */
    Context context;
    /**
     * These storage helpers are built once in the constructor and never replaced. They are used
     * inside posted tasks, and in clearData and setOfflineMode, which can also run on the caller's
     * thread.
     */
    final UserInfoStorage userCache;
    final ChannelWriter channelCache;
    final EpgWriter epgCache;
    final ServiceStorage serviceCache;
    final IndentStorage indentCache;
    final GenreWriter genreCache;
    final VodItemStorage vodCache;
    final LikeStorage likeCache;
    final RatingStorage ratingCache;

    // Single background thread, posted operations run in posting order
    private Handler handler;
    /**
     * Shared by getVodItem, getSerial and getServiceNames to split comma-joined column values. It
     * does not trim, so "a, b" splits to "a" and " b".
     */
    private final Splitter splitter;

    /**
     * Returns the one shared object, creating it on the first call. A null context throws at once,
     * even if the object already exists. Only the first caller's context is used; contexts passed
     * later are ignored.
     */
    public static LocalMediaDataSource getInstance(@NonNull Context context) {
        Preconditions.checkNotNull(context, "context");
        if (instance == null) {
            synchronized (LocalMediaDataSource.class) {
                if (instance == null) {
                    instance = new LocalMediaDataSource(context);
                }
            }
        }
        return instance;
    }

    /**
     * Shared between formatDate and isCacheDirty, which may run on different threads. Both lock on
     * this object around each use. It formats to whole seconds, so milliseconds are lost on a
     * round trip.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());

    /**
     * Field initializers such as dateFormat run before this body, so the UTC time zone set at the
     * end applies to the already built format.
     */
    private LocalMediaDataSource(@NonNull Context context) {
        this.context = context.getApplicationContext();
        vodCache = new VodItemStorage(this.context);
        epgCache = new EpgWriter(this.context);
        genreCache = new GenreWriter(this.context);
        userCache = new UserInfoStorage(this.context);
        serviceCache = new ServiceStorage(this.context);
        indentCache = new IndentStorage(this.context);
        channelCache = new ChannelWriter(this.context);
        likeCache = new LikeStorage(this.context);
        ratingCache = new RatingStorage(this.context);

        // start must come before getLooper. getLooper waits for the started thread to create its
        // looper and returns null if the thread was never started.
        HandlerThread handlerThread = new HandlerThread(" LocalMainMediaDataSource ");
        handlerThread.start();
        handler = new Handler(handlerThread.getLooper());

        // splitter for comma separated values
        splitter = Splitter.on(",");

        // init UTC date format
        dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
    }

    /**
     * Null or empty input posts nothing. Otherwise the insert runs later on the handler thread,
     * after any tasks posted earlier.
     */
    @Override
    public void saveVodItems(final Collection<VodItem> items) {
        // Save data to local data base
        if (!CollectionUtils.isEmpty(items)) {
            // Each PriorityRunnable subclass calls super.run first, so the handler thread drops to
            // background priority before the storage work starts.
            handler.post(new PriorityRunnable() {
                @Override
                public void run() {
                    super.run();
                    vodCache.insertAll(items);
                }
            });
        }
    }

    @Override
    public void removeVodItem(VodItem vodItem) {
        if (vodItem != null) {
            Collection<VodItem> vodItems = new ArrayList<>(1);
            vodItems.add(vodItem);
            saveVodItems(vodItems);
        }
    }

    /**
     * Stores nothing. It fills in the given item's genres and country with synchronous lookups on
     * the caller's thread and returns the same object. Genre ids with no local row are dropped:
     * ids [3, 9] with only 3 stored give a one-genre list. A null item returns null.
     */
    @Override
    public VodItem saveVodItem(VodItem vodItem) {
        if (vodItem != null) {
            List<GenreIvi> genres = new ArrayList<>();

            List<Integer> genresIds = vodItem.getGenresIds();
            if (!CollectionUtils.isEmpty(genresIds)) {
                for (Integer genresId : genresIds) {
                    GenreIvi genre = getGenre(genresId);
                    if (genre != null) {
                        genres.add(genre);
                    }
                }
            }

            // Set genres
            vodItem.setGenres(genres);

            // Set country
            CountryIvi country = getCountry(vodItem.getCountryId());
            // getCountry returns null when no local row matches, so the country may be set to
            // null.
            vodItem.setCountry(country);
        }
        return vodItem;
    }

    /**
     * Rebuilds one movie from a join that returns one row per genre. Scalar fields come from the
     * first row, a genre is taken from every row, and the list is attached on the last row. It
     * returns null when the cursor is null or has no rows.
     */
    @Override
    public VodItem getVodItem(long id) {
        VodItem vodItem = null;
        ContentResolver resolver = context.getContentResolver();
        String[] columns = new String[]{"movie_id",
                "movies.title",
                "description",
                "image_url",
                "rating_imdb",
                "rating_kinopoisk",
                "year",
                "age",
                "duration",
                "actors",
                "country_id",
                "directors",
                "paid_type",
                "genres.title as genre_title",
                "genre_id",
                "country.title as country_title",
                "trailer_id"};

        String selection = "movies.movie_id=?";
        String[] selectionArg = new String[]{Long.toString(id)};
        // The selection binds the id as a string argument rather than building it into the SQL
        // text.
        Cursor cursor = resolver.query(MediaContract.Movie.moviesWithGenresUri, columns, selection, selectionArg, null);

        // Every index lookup throws if the joined result lacks that column, so the projection
        // above and these names must be kept in step.
        if (cursor != null) {
            int movieIdColumn = cursor.getColumnIndexOrThrow("movie_id");
            int titleColumn = cursor.getColumnIndexOrThrow("title");
            int descriptionColumn = cursor.getColumnIndexOrThrow("description");
            int imageColumn = cursor.getColumnIndexOrThrow("image_url");
            int ratingIMDBColumn = cursor.getColumnIndexOrThrow("rating_imdb");
            int ratingKinopoiskColumn = cursor.getColumnIndexOrThrow("rating_kinopoisk");
            int yearColumn = cursor.getColumnIndexOrThrow("year");
            int ageRestrictionColumn = cursor.getColumnIndexOrThrow("age");
            int durationColumn = cursor.getColumnIndexOrThrow("duration");
            int genreTitleColumn = cursor.getColumnIndexOrThrow("genre_title");
            int genreIdColumn = cursor.getColumnIndexOrThrow("genre_id");
            int countryIdColumn = cursor.getColumnIndexOrThrow("country_id");
            int trailerIdColumn = cursor.getColumnIndexOrThrow("trailer_id");
            int countryTitleColumn = cursor.getColumnIndexOrThrow("country_title");
            int paidTypeColumn = cursor.getColumnIndexOrThrow("paid_type");

            // Sized to the row count, which is an upper bound on the number of distinct genres.
            List<GenreIvi> genres = new ArrayList<>(cursor.getCount());
            cursor.moveToFirst();

            // On an empty cursor, moveToFirst leaves it after the last row, so the loop body never
            // runs and vodItem stays null.
            while (!cursor.isAfterLast()) {
                // Only the first row creates the item. For a movie with genres 3 and 7, row one
                // builds the item and adds genre 3, and row two adds genre 7.
                if (cursor.isFirst()) {
                    CountryIvi country = new CountryIvi();
                    country.setId(cursor.getInt(countryIdColumn));
                    country.setTitle(cursor.getString(countryTitleColumn));

                    ImageIvi poster = new ImageIvi();
                    poster.setPath(cursor.getString(imageColumn));

                    // Exactly one trailer entry is added, with the row's trailer_id, whether or
                    // not that id is set.
                    List<AdditionalVodItemIvi> additionalDataList = new ArrayList<>(1);
                    AdditionalVodItemIvi additionalVodItem = new AdditionalVodItemIvi();
                    additionalVodItem.setAdditionalDataId(cursor.getInt(trailerIdColumn));
                    additionalVodItem.setDataType("trailer");
                    additionalDataList.add(additionalVodItem);

                    vodItem = new VodItem();
                    vodItem.setId(cursor.getInt(movieIdColumn));
                    vodItem.setTitle(cursor.getString(titleColumn));
                    vodItem.setDescription(cursor.getString(descriptionColumn));
                    vodItem.addPosterUrl(poster);
                    vodItem.setRatingImdb(cursor.getString(ratingIMDBColumn));
                    vodItem.setRatingKinopoisk(cursor.getString(ratingKinopoiskColumn));
                    vodItem.setYear(cursor.getString(yearColumn));
                    vodItem.setAgeLimit(Integer.toString(cursor.getInt(ageRestrictionColumn)));
                    vodItem.setDuration(cursor.getString(durationColumn));
                    vodItem.setCountry(country);
                    vodItem.setAdditionalData(additionalDataList);
                    // Kind 1 marks items built here. getSerial sets kind 2 on serials.
                    vodItem.setKind(1);

                    String paidType = cursor.getString(paidTypeColumn);
                    if (!TextUtils.isEmpty(paidType)) {
                        // A stored value "a,b" becomes the list ["a", "b"]. A null or empty value
                        // leaves the paid types unset.
                        vodItem.setPaidTypes(Lists.newArrayList(splitter.split(paidType)));
                    }
                    BradburyLogger.logDebug(TAG, "vod item created");
                }

                GenreIvi genre = new GenreIvi();
                genre.setId(cursor.getInt(genreIdColumn));
                genre.setTitle(cursor.getString(genreTitleColumn));

                // Skips repeats of a genre already in the list. Whether two GenreIvi objects match
                // depends on that class's equals.
                if (!genres.contains(genre)) {
                    genres.add(genre);
                }

                // Set genres
                if (cursor.isLast() && vodItem != null) {
                    vodItem.setGenres(genres);
                }

                cursor.moveToNext();
            }

            cursor.close();
        }

        return vodItem;
    }

    /**
     * Rebuilds one serial from a join that repeats rows for each genre and season pair. A serial
     * with 2 genres and 3 seasons comes back as 6 rows, which this loop reduces to 2 genres and 3
     * season numbers. It returns null when no row matches.
     */
    @Override
    public SerialItem getSerial(long id) {
        SerialItem showItem = null;
        ContentResolver resolver = context.getContentResolver();
        String[] columns = new String[]{"serial_id", "serials.title",
                "description",
                "image_url",
                "rating_imdb",
                "rating_kinopoisk",
                "year",
                "age",
                "actors",
                "country_id",
                "directors",
                "paid_type",
                "years",
                "genres.title as genre_title",
                "genre_id",
                "country.title as country_title",
                "trailer_id",
                "season_number"};

        String selection = "serials.serial_id=?";
        String[] selectionArg = new String[]{Long.toString(id)};
        Cursor cursor = resolver.query(MediaContract.Serial.serialsWithGenresUri, columns, selection, selectionArg, null);

        if (cursor != null) {
            int serialIdColumn = cursor.getColumnIndexOrThrow("serial_id");
            int titleColumn = cursor.getColumnIndexOrThrow("title");
            int descriptionColumn = cursor.getColumnIndexOrThrow("description");
            int imageColumn = cursor.getColumnIndexOrThrow("image_url");
            int ratingIMDBColumn = cursor.getColumnIndexOrThrow("rating_imdb");
            int ratingKinopoiskColumn = cursor.getColumnIndexOrThrow("rating_kinopoisk");
            int yearColumn = cursor.getColumnIndexOrThrow("year");
            int ageRestrictionColumn = cursor.getColumnIndexOrThrow("age");
            int genreTitleColumn = cursor.getColumnIndexOrThrow("genre_title");
            int genreIdColumn = cursor.getColumnIndexOrThrow("genre_id");
            int countryIdColumn = cursor.getColumnIndexOrThrow("country_id");
            int trailerIdColumn = cursor.getColumnIndexOrThrow("trailer_id");
            int countryTitleColumn = cursor.getColumnIndexOrThrow("country_title");
            int seasonNumberColumn = cursor.getColumnIndexOrThrow("season_number");
            int paidTypeColumn = cursor.getColumnIndexOrThrow("paid_type");
            int yearsColumn = cursor.getColumnIndexOrThrow("years");

            List<GenreIvi> genres = new ArrayList<>(cursor.getCount());
            // Season numbers are kept in the order they first appear in the cursor, since no sort
            // order is passed to the query.
            List<Integer> seasonList = new ArrayList<>(cursor.getCount());
            cursor.moveToFirst();

            while (!cursor.isAfterLast()) {
                if (cursor.isFirst()) {
                    CountryIvi country = new CountryIvi();
                    country.setId(cursor.getInt(countryIdColumn));
                    country.setTitle(cursor.getString(countryTitleColumn));

                    ImageIvi poster = new ImageIvi();
                    poster.setPath(cursor.getString(imageColumn));

                    List<AdditionalVodItemIvi> additionalDataList = new ArrayList<>(1);
                    AdditionalVodItemIvi additionalVodItem = new AdditionalVodItemIvi();
                    additionalVodItem.setAdditionalDataId(cursor.getInt(trailerIdColumn));
                    additionalVodItem.setDataType("trailer");
                    additionalDataList.add(additionalVodItem);

                    showItem = new SerialItem();
                    showItem.setId(cursor.getInt(serialIdColumn));
                    showItem.setTitle(cursor.getString(titleColumn));
                    showItem.setDescription(cursor.getString(descriptionColumn));
                    showItem.addPosterUrl(poster);
                    showItem.setRatingImdb(cursor.getString(ratingIMDBColumn));
                    showItem.setRatingKinopoisk(cursor.getString(ratingKinopoiskColumn));
                    showItem.setYear(cursor.getString(yearColumn));
                    showItem.setAgeLimit(Integer.toString(cursor.getInt(ageRestrictionColumn)));
                    showItem.setCountry(country);
                    showItem.setAdditionalData(additionalDataList);
                    // Kind 2 tells serials apart from movies, which getVodItem builds with kind 1.
                    showItem.setKind(2);
                    String paidType = cursor.getString(paidTypeColumn);
                    if (!TextUtils.isEmpty(paidType)) {
                        showItem.setPaidTypes(Lists.newArrayList(splitter.split(paidType)));
                    }
                    String years = cursor.getString(yearsColumn);
                    if (!TextUtils.isEmpty(years)) {
                        // Split the same way as paid types, so "1,2" gives ["1", "2"].
                        showItem.setYears(Lists.newArrayList(splitter.split(years)));
                    }
                    BradburyLogger.logDebug(TAG, "vod item created");
                }

                GenreIvi genre = new GenreIvi();
                genre.setId(cursor.getInt(genreIdColumn));
                genre.setTitle(cursor.getString(genreTitleColumn));

                if (!genres.contains(genre)) {
                    genres.add(genre);
                }

                int seasonNumber = cursor.getInt(seasonNumberColumn);
                // Season values of 0 or less are not added, and each number is added only once.
                // Rows 3, 3, 0, 5 give [3, 5].
                if (!seasonList.contains(seasonNumber) && seasonNumber > 0) {
                    seasonList.add(seasonNumber);
                }

                // Both collected lists are attached on the last row, in the same way as
                // getVodItem.
                if (cursor.isLast() && showItem != null) {
                    showItem.setGenres(genres);
                    showItem.setSeasons(seasonList);
                }

                cursor.moveToNext();
            }

            cursor.close();
        }

        return showItem;
    }

    /**
     * Looks up a genre by id through a path URI built from the id. If several rows come back, the
     * last one wins; with no rows or a null cursor the result is null.
     */
    @Override
    public GenreIvi getGenre(int id) {
        GenreIvi genre = null;
        String filter = Integer.toString(id);
        ContentResolver resolver = context.getContentResolver();
        // These are exactly the four columns readGenre reads, so the projection and readGenre must
        // change together.
        String[] columns = new String[]{"genre_id",
                "category_id",
                "title",
                "hru"};
        Uri uri = MediaContract.Genre2.buildPathUri(filter);
        Cursor cursor = resolver.query(uri, columns, null, null, null);
        if (cursor != null) {
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                genre = readGenre(cursor);
                cursor.moveToNext();
            }
            cursor.close();
        }
        return genre;
    }

    /**
     * Same single-row pattern as getGenre, for countries: the last row wins and no match gives
     * null.
     */
    @Override
    public CountryIvi getCountry(int id) {
        CountryIvi country = null;
        String filter = Integer.toString(id);
        ContentResolver resolver = context.getContentResolver();
        String[] columns = new String[]{"country_id",
                "title"};
        Uri uri = MediaContract.Country2.buildPathUri(filter);
        Cursor cursor = resolver.query(uri, columns, null, null, null);
        if (cursor != null) {
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                country = new CountryIvi();
                country.setId(cursor.getInt(cursor.getColumnIndexOrThrow("country_id")));
                country.setTitle(cursor.getString(cursor.getColumnIndexOrThrow("title")));
                cursor.moveToNext();
            }
            cursor.close();
        }
        return country;
    }

    /**
     * Returns the episodes of one season of a serial, ordered by episode number, each with one
     * image built from the row's image column.
     */
    @Override
    public List<SerialEpisode> getEpisodes(long id, int season) {
        List<SerialEpisode> episodes = null;
        ContentResolver resolver = context.getContentResolver();
        String[] columns = new String[]{"episode_id",
                "episode_number",
                "title",
                "image"};
        String selection = "serial_id=? AND season_number=?";
        String[] selectionArg = new String[]{Long.toString(id), Integer.toString(season)};
        String sortOrder = "episode_number ASC";
        Cursor cursor = resolver.query(MediaContract.SerialEpisode2.contentUri, columns, selection, selectionArg, sortOrder);
        if (cursor != null) {
            episodes = new ArrayList<>(cursor.getCount());
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                SerialEpisode episode = new SerialEpisode();
                episode.setId(cursor.getInt(cursor.getColumnIndexOrThrow("episode_id")));
                episode.setEpisode(cursor.getInt(cursor.getColumnIndexOrThrow("episode_number")));
                episode.setTitle(cursor.getString(cursor.getColumnIndexOrThrow("title")));

                ImageIvi image = new ImageIvi();
                image.setPath(cursor.getString(cursor.getColumnIndexOrThrow("image")));
                episode.addImage(image);

                episodes.add(episode);
                cursor.moveToNext();
            }
            cursor.close();
        }
        // Transform empty collection to null
        if (episodes == null || episodes.isEmpty()) {
            episodes = null;
        }
        return episodes;
    }

    /**
     * An id of -1 or a null or empty genre list posts nothing. Otherwise the genre links are
     * written later on the handler thread.
     */
    @Override
    public void saveWatched(final List<Integer> genres, final long vodItemId) {
        // Save data to local data base
        if (vodItemId != -1 && !CollectionUtils.isEmpty(genres)) {
            handler.post(new PriorityRunnable() {
                @Override
                public void run() {
                    super.run();
                    vodCache.insertGenres(genres, vodItemId);
                }
            });
        }
    }

    /**
     * Same guard as saveWatched: serial id -1 or no episodes posts nothing.
     */
    @Override
    public void saveEpisodes(final List<SerialEpisode> episodes, final int season, final long serialId) {
        // Save data to local data base
        if (serialId != -1 && !CollectionUtils.isEmpty(episodes)) {
            handler.post(new PriorityRunnable() {
                @Override
                public void run() {
                    super.run();
                    vodCache.insertEpisodes(episodes, serialId, season);
                }
            });
        }
    }

    /**
     * Null or empty input posts nothing.
     */
    @Override
    public void saveEpg(final List<EpgItem> itemsEpg) {
        // Save data to local data base
        if (!CollectionUtils.isEmpty(itemsEpg)) {
            handler.post(new PriorityRunnable() {
                @Override
                public void run() {
                    super.run();
                    epgCache.insertAll(itemsEpg);
                }
            });
        }
    }

    /**
     * A null info posts nothing.
     */
    @Override
    public void saveUserInfo(final UserInfo info) {
        // Save data to local data base
        if (info != null) {
            handler.post(new PriorityRunnable() {
                @Override
                public void run() {
                    super.run();
                    userCache.insert(info);
                }
            });
        }
    }

    /**
     * Queued behind any writes already posted. Inside this one task, likes are cleared first. Then
     * setSyncEnabled(true) runs its deletes inline on this same handler thread, and user info is
     * cleared last. No other posted task can run between these steps.
     */
    @Override
    public void clearData() {
        handler.post(() -> {
            likeCache.clear();
            setSyncEnabled(true);
            userCache.clear();
        });
    }

    /**
     * Clears services and their descriptions. With true, the work runs at once on the caller's
     * thread, so it may run before saves still waiting in the queue. With false, it is queued
     * behind them.
     */
    @Override
    public void setOfflineMode(boolean isSync) {
        Runnable worker = () -> {
            serviceCache.clearServices();
            serviceCache.clearDescriptions();
        };
        if (isSync) {
            worker.run();
        } else {
            handler.post(worker);
        }
    }

    /**
     * Deletes every row under the channel URI. With true it runs at once on the caller's thread;
     * with false it is queued on the handler thread.
     */
    @Override
    public void setNotificationsEnabled(boolean isSync) {
        Runnable worker = () -> context.getContentResolver().delete(MediaContract.Channel.contentUri, null, null);
        if (isSync) {
            worker.run();
        } else {
            handler.post(worker);
        }
    }

    /**
     * @return List of like version
     */
    public List<Integer> getAppVersions(long id) {
        ContentResolver resolver = context.getContentResolver();
        String[] columns = new String[]{"like_id",
                "app_version"};
        // Created before the query and never set to null, so a null cursor or no rows gives an
        // empty list.
        List<Integer> versions = new ArrayList<>();
        Cursor cursor = resolver.query(MediaContract.LikeAppVersion.buildIdUri(id), columns, null, null, null);
        if (cursor != null) {
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                int appVersion = cursor.getInt(cursor.getColumnIndexOrThrow("app_version"));
                versions.add(appVersion);
                cursor.moveToNext();
            }
            cursor.close();
        }
        return versions;
    }

    /**
     * Null or empty input posts nothing.
     */
    @Override
    public void saveChannels(final List<ChannelItem> channels) {
        // Save data to local data base
        if (!CollectionUtils.isEmpty(channels)) {
            handler.post(new PriorityRunnable() {
                @Override
                public void run() {
                    super.run();
                    channelCache.insertAll(channels);
                }
            });
        }
    }

    @Override
    public void saveRatings(final Map<Integer, Double> ratings) {
        // Null or empty maps post nothing.
        if (ratings != null && !ratings.isEmpty()) {
            handler.post(new PriorityRunnable() {
                @Override
                public void run() {
                    super.run();
                    ratingCache.insertRatings(ratings);
                }
            });
        }
    }

    @Override
    public void saveLikes(final List<LikeInfo> likes) {
        // Null or empty input posts nothing.
        if (!CollectionUtils.isEmpty(likes)) {
            handler.post(new PriorityRunnable() {
                @Override
                public void run() {
                    super.run();
                    likeCache.insertAll(likes);
                }
            });
        }
    }

    /**
     * A null or empty token posts nothing. The check against the stored token runs inside the
     * posted task, so it sees any token write posted earlier.
     */
    @Override
    public void setLastSeen(final String token, final Date tokenLife) {
        if (!TextUtils.isEmpty(token)) {
            handler.post(new PriorityRunnable() {
                @Override
                public void run() {
                    super.run();
                    ContentResolver contentResolver;
                    // getMsisdn already returns null for an expired row. An expired token equal to
                    // the new one therefore does not count as cached, and it is saved again with
                    // the new life time.
                    String currentCasToken = Strings.nullToEmpty(getMsisdn());
                    if (currentCasToken.equals(token)) {
                        BradburyLogger.logError(TAG, " Current cast token already cached. Abort operation. ");
                    } else {
                        contentResolver = context.getContentResolver();
                        // always have only one row
                        clearCache();

                        // A null tokenLife stores the current moment. Because the stored form
                        // drops milliseconds and isCacheDirty uses a strict greater-than,
                        // getMsisdn reports that token as expired almost at once.
                        Date lifeTime = tokenLife != null ? tokenLife : new Date(System.currentTimeMillis());

                        ContentValues row = new ContentValues();
                        row.put("token", token);
                        // If formatting fails the row is stored with an empty life_time, and
                        // getMsisdn treats that row as expired.
                        row.put("life_time", formatDate(lifeTime));
                        // The delete in clearCache and this insert run back to back inside one
                        // posted task, so no other posted write can come between them.
                        contentResolver.insert(MediaContract.CasToken.contentUri, row);
                        BradburyLogger.logDebug(TAG, " Cas token saved");
                    }
                }
            });
        }
    }


    /**
     * Unlike searchChannels, this turns an empty result into null, so callers must check for null
     * rather than for an empty list.
     */
    @Override
    public List<ChannelItem> getChannels() {
        List<ChannelItem> channels = null;
        ContentResolver resolver = context.getContentResolver();
        // CHANNEL_COLUMNS must include every column that readChannel reads, or the index lookups
        // throw.
        Cursor cursor = resolver.query(MediaContract.Channel.contentUri, ColumnNames.CHANNEL_COLUMNS, null, null, null);
        if (cursor != null) {
            channels = new ArrayList<>(cursor.getCount());
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                channels.add(readChannel(cursor));
                cursor.moveToNext();
            }
            cursor.close();
        }
        if (CollectionUtils.isEmpty(channels)) {
            channels = null;
        }
        return channels;
    }

    /**
     * Matches channels whose title_lowercase contains the query, ignoring case. It returns an
     * empty list when nothing matches and null only when the cursor is null.
     */
    public List<ChannelItem> searchChannels(String query) {
        List<ChannelItem> channelItems = null;
        ContentResolver resolver = context.getContentResolver();

        String selection = "title_lowercase".concat(" LIKE ?");
        // Lowercases the query with the default locale and wraps it in wildcards, so "Sport"
        // becomes "%sport%".
        String[] searchArgs = new String[]{TextUtils.concat("%", query.toLowerCase(), "%").toString()};

        Cursor cursor = resolver.query(MediaContract.Channel.contentUri, ColumnNames.CHANNEL_COLUMNS, selection, searchArgs, null);
        if (cursor != null) {
            channelItems = new ArrayList<>(cursor.getCount());
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                channelItems.add(readChannel(cursor));
                cursor.moveToNext();
            }
            cursor.close();
        }
        return channelItems;
    }

    /**
     * Looks up one channel through a path URI built from the id. The last row wins, and no match
     * gives null.
     */
    @Override
    public ChannelItem getChannel(String id) {
        ChannelItem channelItem = null;
        ContentResolver resolver = context.getContentResolver();
        Uri uri = MediaContract.Channel.buildPathUri(id);
        Cursor cursor = resolver.query(uri, ColumnNames.CHANNEL_COLUMNS, null, null, null);
        if (cursor != null) {
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                channelItem = readChannel(cursor);
                cursor.moveToNext();
            }
            cursor.close();
        }
        return channelItem;
    }

    /**
     * Returns the cached token only while it is still valid. If the stored life_time is missing,
     * cannot be parsed, or is earlier than now, the result is null.
     */
    @Override
    public String getMsisdn() {
        ContentResolver contentResolver = context.getContentResolver();
        String[] columns = new String[]{"token", "life_time"};
        // The sort order string also carries "LIMIT 1", so at most one row is read: the one with
        // the earliest life_time.
        String sortOrder = "life_time ASC LIMIT 1 ";
        Cursor cursor = contentResolver.query(MediaContract.CasToken.contentUri, columns, null, null, sortOrder);
        String casToken = null;
        // Starts empty, so when no row exists isCacheDirty sees an empty string, reports the cache
        // as dirty, and the method returns null.
        String lifeTime = "";
        if (cursor != null) {
            cursor.moveToFirst();

            while (!cursor.isAfterLast()) {
                casToken = cursor.getString(cursor.getColumnIndexOrThrow("token"));
                lifeTime = cursor.getString(cursor.getColumnIndexOrThrow("life_time"));
                cursor.moveToNext();
            }
            cursor.close();

            boolean isDirtyCacheData = isCacheDirty(lifeTime);
            // The current time is formatted only for this debug log line and plays no part in the
            // result.
            if (BradburyLogger.isDebugGradleBuildEnable()) {
                String currentTime = formatDate(new Date(System.currentTimeMillis()));
                BradburyLogger.logDebug(TAG, "queryCasToken  " +
                        " isDirtyCacheData: " + isDirtyCacheData + " lifeTime: " + lifeTime + " currentTime: " + currentTime);
            }
            if (isDirtyCacheData) {
                casToken = null;
            }
            return casToken;
        }
        // Reached only when the query returns a null cursor.
        return null;
    }

    @NonNull
    private ChannelItem readChannel(Cursor cursor) {
        ChannelItem channelItem;
        channelItem = new ChannelItem();
        channelItem.setId(cursor.getString(cursor.getColumnIndexOrThrow("channel_id")));
        channelItem.setTitle(cursor.getString(cursor.getColumnIndexOrThrow("title")));
        channelItem.setImageUrl(cursor.getString(cursor.getColumnIndexOrThrow("image_url")));
        channelItem.setLiveUrl(cursor.getString(cursor.getColumnIndexOrThrow("live_url")));
        channelItem.setNdvrDepth(cursor.getString(cursor.getColumnIndexOrThrow("ndvr_depth")));
        channelItem.setNdvrUrl(cursor.getString(cursor.getColumnIndexOrThrow("ndvr_url")));
        channelItem.setNumber(cursor.getInt(cursor.getColumnIndexOrThrow("number")));
        channelItem.setScreenshotUrl(cursor.getString(cursor.getColumnIndexOrThrow("screenshot_url")));
        channelItem.setWideScreen(cursor.getInt(cursor.getColumnIndexOrThrow("wide_screen")) > 0);
        return channelItem;
    }

    /**
     * Expects a single user row. With more, it logs a warning and the last row wins. With none, or
     * a null cursor, it returns null.
     */
    @Override
    public UserInfo getUserInfo() {
        UserInfo userInfo = null;
        ContentResolver resolver = context.getContentResolver();
        String[] columns = new String[]{"uid",
                "iid",
                "msidn",
                "email",
                "push",
                "registration_date",
                "verimatrix_id",
                "device_name",
                "cohort"};
        Cursor cursor = resolver.query(MediaContract.UserInfo2.contentUri, columns, null, null, null);
        if (cursor != null) {
            if (cursor.getCount() > 1) {
                BradburyLogger.logWarning(TAG, " Very strange sql contains many users");

            }

            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                userInfo = new UserInfo();
                userInfo.setUID(cursor.getString(cursor.getColumnIndexOrThrow("uid")));
                userInfo.setIID(cursor.getString(cursor.getColumnIndexOrThrow("iid")));
                userInfo.setMSISDN(cursor.getString(cursor.getColumnIndexOrThrow("msidn")));
                userInfo.setEmail(cursor.getString(cursor.getColumnIndexOrThrow("email")));
                // Only a stored 1 gives true; any other value, 0 included, gives false.
                userInfo.setPush(cursor.getInt(cursor.getColumnIndexOrThrow("push")) == 1);
                userInfo.setRegistrationDate(cursor.getString(cursor.getColumnIndexOrThrow("registration_date")));
                userInfo.setVerimatrixId(cursor.getString(cursor.getColumnIndexOrThrow("verimatrix_id")));
                userInfo.setDeviceName(cursor.getString(cursor.getColumnIndexOrThrow("device_name")));
                userInfo.setCohort(cursor.getInt(cursor.getColumnIndexOrThrow("cohort")));
                cursor.moveToNext();
            }
            cursor.close();
        }
        return userInfo;
    }

    /**
     * Deletes the channel, programme guide, movie, serial, season, episode, trailer, country,
     * genre, link, rating, indent, service and description tables. It leaves likes, user info and
     * the cached token alone. With true it runs at once on the calling thread, as clearData does
     * from the handler thread; with false it is queued.
     */
    @Override
    public void setSyncEnabled(boolean isSync) {
        Runnable worker = new PriorityRunnable() {
            @Override
            public void run() {
                super.run();
                ContentResolver resolver = context.getContentResolver();
                resolver.delete(MediaContract.Channel.contentUri, null, null);
                resolver.delete(MediaContract.Epg.contentUri, null, null);

                resolver.delete(MediaContract.Movie.moviesUri, null, null);
                resolver.delete(MediaContract.Serial.serialsUri, null, null);
                resolver.delete(MediaContract.SerialSeasons.contentUri, null, null);
                resolver.delete(MediaContract.SerialEpisode2.contentUri, null, null);
                resolver.delete(MediaContract.Trailer.contentUri, null, null);

                resolver.delete(MediaContract.Country2.contentUri, null, null);
                resolver.delete(MediaContract.Genre2.contentUri, null, null);

                resolver.delete(MediaContract.GenreToMovie.contentUri, null, null);
                resolver.delete(MediaContract.GenreToSerial.contentUri, null, null);

                resolver.delete(MediaContract.LiveRating.contentUri, null, null);

                resolver.delete(MediaContract.Indent2.contentUri, null, null);
                resolver.delete(MediaContract.Service.contentUri, null, null);
                resolver.delete(MediaContract.ServiceDescription2.contentUri, null, null);
            }
        };
        if (isSync) {
            worker.run();
        } else {
            handler.post(worker);
        }
    }

    /**
     * A null or empty channel id returns null without querying. Otherwise the time window is
     * bounded at both ends, and a limit of -1 means no row limit.
     */
    @Override
    public List<EpgItem> getEpgRange(String channelId, long fromUtcMills, long toUtcMills) {
        // check input param
        if (TextUtils.isEmpty(channelId)) {
            return null;
        }

        return queryEpg(channelId, fromUtcMills, toUtcMills, -1);
    }

    /**
     * Passing -1 as the finish leaves the window open at its end, and count becomes the row limit.
     * The list is returned only if it holds at least count items: with count 5 and 3 rows found,
     * the result is null.
     */
    @Override
    public List<EpgItem> getEpg(String channelId, long utcMills, int count) {
        List<EpgItem> result = null;
        if (!TextUtils.isEmpty(channelId)) {
            List<EpgItem> epgItems = queryEpg(channelId, utcMills, -1L, count);
            // A count of 0 or less means no limit is applied and this size test always passes, so
            // all matching rows are returned, or null if there are none.
            if (epgItems != null && epgItems.size() >= count) {
                result = epgItems;
            }
        }
        return result;
    }

    /**
     * Null or empty input posts nothing.
     */
    @Override
    public void saveGenres(final Collection<GenreIvi> genres) {
        if (!CollectionUtils.isEmpty(genres)) {
            handler.post(new PriorityRunnable() {
                @Override
                public void run() {
                    super.run();
                    genreCache.insertAll(genres);
                }
            });
        }
    }

    /**
     * Finds the genre by id, then fetches every genre sharing its hru and sorts them by category
     * into one holder. A missing genre or an empty hru gives null without a second query.
     */
    @Override
    public GenreIviHolder getGenreHolder(int id) {
        GenreIviHolder result = null;
        ContentResolver resolver = context.getContentResolver();
        String[] columns = new String[]{"category_id",
                "hru",
                "title",
                "genre_id"};

        GenreIvi genre = getGenre(id);
        String hru = genre != null ? genre.getHru() : null;
        if (!TextUtils.isEmpty(hru)) {
            String selection = "hru=?";
            String[] selectionArg = new String[]{hru};
            Cursor cursor = resolver.query(MediaContract.Genre2.contentUri, columns, selection, selectionArg, null);
            if (cursor != null) {
                GenreIviHolder.Builder builder = new GenreIviHolder.Builder();
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    final GenreIvi item = readGenre(cursor);
                    // Category 14 fills genreMovie and 15 fills genreSerial. Rows with any other
                    // category are logged and left out.
                    if (item.getCategoryId() == 14) {
                        builder.genreMovie(item);
                    } else if (item.getCategoryId() == 15) {
                        builder.genreSerial(item);
                    } else {
                        BradburyLogger.logWarning(TAG, "Unknown genre " + item);
                    }
                    cursor.moveToNext();
                }
                cursor.close();
                GenreIviHolder holder = builder.build();
                // A holder with neither slot filled is dropped, so the caller gets null rather
                // than an empty holder.
                if (holder.genreMovie != null || holder.genreSerial != null) {
                    result = holder;
                }
            }
        }
        return result;
    }

    /**
     * Returns one holder per hru across the given categories. It gives null for a null cursor or
     * when no rows match, and a sorted list otherwise.
     */
    @Override
    public List<GenreIviHolder> getGenreHolders(final int[] categoryId) {
        BradburyLogger.logDebug(TAG, "queryGenresForFilter2() called with: categoryIds = [" + Arrays.toString(categoryId) + "]");
        ContentResolver resolver = context.getContentResolver();
        String[] columns = new String[]{"category_id",
                "hru",
                "title",
                "genre_id"};
        StringBuilder builder = new StringBuilder();
        // Builds one "category_id=?" test per id, joined by OR. For {14, 15} the selection is
        // "category_id=? OR category_id=?" with arguments "14" and "15".
        int lastIndex = categoryId.length - 1;
        String[] selectionArg = new String[categoryId.length];
        for (int cnt = 0; cnt < categoryId.length; ++cnt) {
            selectionArg[cnt] = String.valueOf(categoryId[cnt]);
            builder.append("category_id").append("=?");

            // Add operator or
            if (cnt != lastIndex) {
                builder.append(" OR ");
            }
        }
        final String argument = builder.toString();
        Cursor cursor = resolver.query(MediaContract.Genre2.contentUri, columns, argument, selectionArg, "title DESC");

        // Groups rows by hru, so a movie genre and a serial genre with the same hru end up in one
        // holder. A null hru is a valid HashMap key and groups those rows together.
        Map<String, GenreIviHolder> genresMap = new HashMap<>();
        if (cursor != null) {
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                final GenreIvi genre = readGenre(cursor);
                String hru = genre.getHru();
                int itemCategoryId = genre.getCategoryId();

                GenreIviHolder.Builder builder2 = null;
                GenreIviHolder currentItem = genresMap.get(hru);
                if (currentItem != null) {
                    // The holder already stored for this hru is copied into a new builder, and the
                    // current row's slot is added on top of it.
                    builder2 = new GenreIviHolder.Builder().from(currentItem);
                } else {
                    builder2 = new GenreIviHolder.Builder();
                }

                // A row in any other category still creates or keeps the map entry for its hru,
                // but fills no slot.
                if (itemCategoryId == 14) {
                    builder2.genreMovie(genre);
                } else if (itemCategoryId == 15) {
                    builder2.genreSerial(genre);
                }
                genresMap.put(hru, builder2.build());
                cursor.moveToNext();
            }

            cursor.close();

            // The "title DESC" query order is lost in the HashMap, so the order returned is
            // whatever CollectionUtils.sort produces.
            List<GenreIviHolder> holders = genresMap.isEmpty() ? null : new ArrayList<>(genresMap.values());
            return holders == null ? null : CollectionUtils.sort(holders);
        }
        return null;
    }

    /**
     * Always returns a list, empty when the cursor is null or has no rows.
     */
    @Override
    public List<CountryIvi> getCountries() {
        ContentResolver resolver = context.getContentResolver();
        String[] columns = new String[]{"country_id", "title"};
        Cursor cursor = resolver.query(MediaContract.Country2.contentUri, columns, null, null, null);

        List<CountryIvi> countries = new ArrayList<>();
        if (cursor != null) {
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                CountryIvi country = new CountryIvi();
                country.setId(cursor.getInt(cursor.getColumnIndexOrThrow("country_id")));
                country.setTitle(cursor.getString(cursor.getColumnIndexOrThrow("title")));
                countries.add(country);
                cursor.moveToNext();
            }
            cursor.close();
        }

        return countries;
    }

    /**
     * Looks up the like for one entity id. If several rows match, the last one wins; with none it
     * returns null.
     */
    @Override
    public LikeInfo getLikeInfo(String id) {
        LikeInfo likeInfo = null;
        ContentResolver resolver = context.getContentResolver();
        String[] columns = new String[]{"like_id",
                "like_date",
                "like_entity_id",
                "like_type",
                "like_user_id"};
        String selectFilter = "like_entity_id=?";
        String[] selectArg = new String[]{id};
        Cursor cursor = resolver.query(MediaContract.Like.contentUri, columns, selectFilter, selectArg, null);
        if (cursor != null) {
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                likeInfo = new LikeInfo();
                likeInfo.setId(cursor.getInt(cursor.getColumnIndexOrThrow("like_id")));
                likeInfo.setEntityId(cursor.getString(cursor.getColumnIndexOrThrow("like_entity_id")));
                likeInfo.setUserId(cursor.getInt(cursor.getColumnIndexOrThrow("like_user_id")));
                likeInfo.setDate(cursor.getString(cursor.getColumnIndexOrThrow("like_date")));
                likeInfo.setType(cursor.getString(cursor.getColumnIndexOrThrow("like_type")));
                cursor.moveToNext();
            }
            cursor.close();
        }
        return likeInfo;
    }

    /**
     * Keeps only rows whose like_type is "live", filtered here in Java rather than in the query.
     * It returns an empty list, never null.
     */
    @Override
    public List<LikeInfo> getLikes() {
        ContentResolver resolver = context.getContentResolver();
        String[] columns = new String[]{"like_id",
                "like_date",
                "like_entity_id",
                "like_type",
                "like_user_id"};
        Cursor cursor = resolver.query(MediaContract.Like.contentUri, columns, null, null, null);
        List<LikeInfo> likes = new ArrayList<>();
        if (cursor != null) {
            LikeInfo likeInfo;
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                String typeColumn = cursor.getString(cursor.getColumnIndexOrThrow("like_type"));
                if (typeColumn.equals("live")) {
                    likeInfo = new LikeInfo();
                    likeInfo.setId(cursor.getInt(cursor.getColumnIndexOrThrow("like_id")));
                    likeInfo.setEntityId(cursor.getString(cursor.getColumnIndexOrThrow("like_entity_id")));
                    likeInfo.setUserId(cursor.getInt(cursor.getColumnIndexOrThrow("like_user_id")));
                    likeInfo.setDate(cursor.getString(cursor.getColumnIndexOrThrow("like_date")));
                    likeInfo.setType(typeColumn);
                    likes.add(likeInfo);
                }
                cursor.moveToNext();
            }
            cursor.close();
        }
        return likes;
    }

    /**
     * Keeps only rows whose like_type is "movie". Each kept row triggers one more query through
     * getAppVersions to fill its versions.
     */
    @Override
    public List<LikeInfo> getDislikes() {
        ContentResolver resolver = context.getContentResolver();
        String[] columns = new String[]{"like_id",
                "like_date",
                "like_entity_id",
                "like_type",
                "like_user_id"};
        Cursor cursor = resolver.query(MediaContract.Like.contentUri, columns, null, null, null);
        List<LikeInfo> likes = new ArrayList<>();
        if (cursor != null) {
            LikeInfo likeInfo;
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                String typeColumn = cursor.getString(cursor.getColumnIndexOrThrow("like_type"));
                if (typeColumn.equals("movie")) {
                    likeInfo = new LikeInfo();
                    likeInfo.setId(cursor.getInt(cursor.getColumnIndexOrThrow("like_id")));
                    likeInfo.setEntityId(cursor.getString(cursor.getColumnIndexOrThrow("like_entity_id")));
                    likeInfo.setUserId(cursor.getInt(cursor.getColumnIndexOrThrow("like_user_id")));
                    likeInfo.setDate(cursor.getString(cursor.getColumnIndexOrThrow("like_date")));
                    likeInfo.setType(typeColumn);
                    likeInfo.setAppVersions(getAppVersions(likeInfo.getId()));
                    likes.add(likeInfo);
                }
                cursor.moveToNext();
            }
            cursor.close();
        }
        return likes;
    }

    /**
     * Keeps only rows whose like_type is "tvseries", and fills the versions for each with one
     * extra query per row, as getDislikes does.
     */
    @Override
    public List<LikeInfo> getPendingLikes() {
        ContentResolver resolver = context.getContentResolver();
        String[] columns = new String[]{"like_id",
                "like_date",
                "like_entity_id",
                "like_type",
                "like_user_id"};
        Cursor cursor = resolver.query(MediaContract.Like.contentUri, columns, null, null, null);
        List<LikeInfo> likes = new ArrayList<>();
        if (cursor != null) {
            LikeInfo likeInfo;
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                String typeColumn = cursor.getString(cursor.getColumnIndexOrThrow("like_type"));
                if (typeColumn.equals("tvseries")) {
                    likeInfo = new LikeInfo();
                    likeInfo.setId(cursor.getInt(cursor.getColumnIndexOrThrow("like_id")));
                    likeInfo.setEntityId(cursor.getString(cursor.getColumnIndexOrThrow("like_entity_id")));
                    likeInfo.setUserId(cursor.getInt(cursor.getColumnIndexOrThrow("like_user_id")));
                    likeInfo.setDate(cursor.getString(cursor.getColumnIndexOrThrow("like_date")));
                    likeInfo.setType(typeColumn);
                    likeInfo.setAppVersions(getAppVersions(likeInfo.getId()));
                    likes.add(likeInfo);
                }
                cursor.moveToNext();
            }
            cursor.close();
        }
        return likes;
    }

    /**
     * Loads one channel's programme guide rows that overlap a window starting at startUtcMills. A
     * finish of -1 leaves the window open at its end, and a limit of 0 or less applies no limit.
     * An empty result is returned as null.
     */
    private List<EpgItem> queryEpg(String channelId, long startUtcMills, long finishUtcMills, int limit) {
        List<EpgItem> result = null;
        ContentResolver resolver = context.getContentResolver();
        String[] columns = new String[]{"epg_id",
                "channel_id",
                "program_id",
                "title",
                "start_at_server",
                "entity_type",
                "end_at_server_ms"};

        String sortOrder = null;
        // Start and end are stored in whole seconds, so the millisecond bound is truncated: 90,500
        // ms becomes "90".
        long startSeconds = TimeUnit.MILLISECONDS.toSeconds(startUtcMills);
        String start = Long.toString(startSeconds);
        String selection;
        String[] selectionArg;
        if (finishUtcMills == -1L) {
            // Matches a programme already running at the start (it started at or before it and
            // ends after it) or any programme starting at or after it.
            selection = "channel_id=? AND ((start_at_server <=? AND end_at_server_ms >?) OR start_at_server >=? )";
            selectionArg = new String[]{channelId, start, start, start};
        } else {
            long finishSeconds = TimeUnit.MILLISECONDS.toSeconds(finishUtcMills);
            String finish = Long.toString(finishSeconds);
            // Same running-at-start test, but later programmes must start before the finish. One
            // starting exactly at the finish is excluded.
            selection = "channel_id=? AND ((start_at_server <=? AND end_at_server_ms >?) OR ( start_at_server >=? AND start_at_server < ?))";

            selectionArg = new String[]{channelId, start, start, start, finish};
        }

        // The limit is appended to the sort order string and only used together with ordering by
        // start_at_server. Without a limit, no sort order is passed at all.
        if (limit > 0) {
            sortOrder = "start_at_server" + " LIMIT " + limit;
        }
        Cursor cursor = resolver.query(MediaContract.Epg.contentUri, columns, selection, selectionArg, sortOrder);
        if (cursor != null) {
            EpgItem item;
            result = new ArrayList<>(cursor.getCount());
            cursor.moveToFirst();

            while (!cursor.isAfterLast()) {
                item = new EpgItem();
                item.setId(cursor.getInt(cursor.getColumnIndexOrThrow("epg_id")));
                item.setTitle(cursor.getString(cursor.getColumnIndexOrThrow("title")));
                item.setEntityType(cursor.getString(cursor.getColumnIndexOrThrow("entity_type")));
                item.setChannelId(cursor.getString(cursor.getColumnIndexOrThrow("channel_id")));
                item.setProgramId(cursor.getInt(cursor.getColumnIndexOrThrow("program_id")));
                item.setStartUtcSeconds(cursor.getLong(cursor.getColumnIndexOrThrow("start_at_server")));
                item.setEndUtcSeconds(cursor.getLong(cursor.getColumnIndexOrThrow("end_at_server_ms")));
                // Called only after both the start and end seconds have been set on the item.
                item.initUTCMillis();
                result.add(item);
                cursor.moveToNext();
            }

            cursor.close();
        }

        return CollectionUtils.isEmpty(result) ? null : result;
    }

    /**
     * Returns an empty list when the table is empty and null only for a null cursor.
     */
    @Override
    public List<ServiceItem> getServices() {
        List<ServiceItem> services = null;
        ContentResolver resolver = context.getContentResolver();
        Cursor cursor = resolver.query(MediaContract.Service.contentUri, ColumnNames.SERVICE_COLUMNS, null, null, null);
        if (cursor != null) {
            services = new ArrayList<>(cursor.getCount());
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                services.add(readService(cursor));
                cursor.moveToNext();
            }
            cursor.close();
        }
        return services;
    }

    /**
     * Builds a map keyed by each row's program_id, read with the cursor columns shown. A repeated
     * program_id keeps the last row's value. It returns an empty map when there are no rows and
     * null only for a null cursor.
     */
    @Override
    public Map<Integer, Double> getRatings() {
        Map<Integer, Double> result = null;
        ContentResolver resolver = context.getContentResolver();
        Cursor cursor = resolver.query(MediaContract.LiveRating.contentUri, ColumnNames.EPG_COLUMNS, null, null, null);
        if (cursor != null) {
            result = new HashMap<>();
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                int key = cursor.getInt(cursor.getColumnIndexOrThrow("program_id"));
                double value = cursor.getDouble(cursor.getColumnIndexOrThrow("title"));
                result.put(key, value);
                cursor.moveToNext();
            }
            cursor.close();
        }
        return result;
    }

    /**
     * Always posts a task. The stored services are cleared first, so a null or empty list simply
     * leaves the table empty.
     */
    @Override
    public void saveServices(final List<ServiceItem> services) {
        // Save data to local data base
        Runnable runnable = new PriorityRunnable() {
            @Override
            public void run() {
                super.run();
                serviceCache.clearServices();
                if (!CollectionUtils.isEmpty(services)) {
                    serviceCache.insertAll(services);
                }
            }
        };
        handler.post(runnable);
    }

    /**
     * A null indent posts nothing. Otherwise the single insert runs later on the handler thread.
     */
    @Override
    public void saveIndent(final Indent indent) {
        // Save data to local data base
        if (indent != null) {
            Runnable runnable = new PriorityRunnable() {
                @Override
                public void run() {
                    super.run();
                    indentCache.insert(indent);
                }
            };
            handler.post(runnable);
        }
    }

    /**
     * Always posted. A non-null list replaces the stored indents of its subscribe kind; indents
     * are inserted only when the list is non-empty.
     */
    @Override
    public void saveIndents(final List<Indent> indents, final boolean isSubscribed) {
        Runnable runnable = new PriorityRunnable() {
            @Override
            public void run() {
                super.run();
                if (indents != null) {
                    context.getContentResolver().delete(MediaContract.Indent2.contentUri, "subscribe=?",
                            new String[]{isSubscribed ? "1" : "0"});
                }
                if (!CollectionUtils.isEmpty(indents)) {
                    indentCache.insertAll(indents);
                }
            }
        };
        handler.post(runnable);
    }

    /**
     * Queries the indent joined with its service description, so readIndent can also read the
     * description columns. If several rows match, the last one wins.
     */
    @Override
    public Indent getIndent(int serviceId) {
        Indent indent = null;
        Uri uri = MediaContract.Indent2.indentWithServiceDescriptionUri;
        String selection = "indent.service_id=?";
        String[] selectionArguments = new String[]{Integer.toString(serviceId)};
        Cursor cursor = context.getContentResolver().query(uri, ColumnNames.INDENT_COLUMNS, selection, selectionArguments, null);
        if (cursor != null) {
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                indent = readIndent(cursor);
                cursor.moveToNext();
            }
            cursor.close();
        }
        return indent;
    }

    /**
     * Same as getIndent but matched on ivi_content_id.
     */
    @Override
    public Indent getIndentByCode(int iviContentId) {
        Indent indent = null;
        Uri uri = MediaContract.Indent2.indentWithServiceDescriptionUri;
        String selection = "indent.ivi_content_id=?";
        String[] selectionArguments = new String[]{Integer.toString(iviContentId)};
        Cursor cursor = context.getContentResolver().query(uri, ColumnNames.INDENT_COLUMNS, selection, selectionArguments, null);
        if (cursor != null) {
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                indent = readIndent(cursor);
                cursor.moveToNext();
            }
            cursor.close();
        }
        return indent;
    }

    /**
     * Indents are stored with subscribe as 1 or 0, which is why the flag is bound as "1" or "0".
     * It returns an empty list when nothing matches and null only for a null cursor.
     */
    @Override
    public List<Indent> getIndents(boolean isSubscribed) {
        List<Indent> indents = null;
        Uri uri = MediaContract.Indent2.indentWithServiceDescriptionUri;
        String selection = "subscribe=?";
        String isSubscribedValue = isSubscribed ? "1" : "0";
        String[] selectionArguments = new String[]{isSubscribedValue};

        Cursor cursor = context.getContentResolver().query(uri, ColumnNames.INDENT_COLUMNS, selection, selectionArguments, null);
        if (cursor != null) {
            indents = new ArrayList<>(cursor.getCount());
            cursor.moveToFirst();

            while (!cursor.isAfterLast()) {
                indents.add(readIndent(cursor));
                cursor.moveToNext();
            }
            cursor.close();
        }
        return indents;
    }

    /**
     * Both branches read the same column and differ only in the URI and the id column used in the
     * filter.
     */
    @Override
    public List<String> getServiceNames(int id, boolean isMovie) {
        List<String> paidTypes = null;
        String paidTypeColumn;
        Uri uri;
        String selection;
        if (isMovie) {
            paidTypeColumn = "paid_type";
            uri = MediaContract.Movie.moviesUri;
            selection = "movies.movie_id=?";
        } else {
            paidTypeColumn = "paid_type";
            uri = MediaContract.Serial.serialsUri;
            selection = "serials.serial_id=?";
        }

        String[] projection = new String[]{paidTypeColumn};
        String contentId = Integer.toString(id);
        String[] selectionArg = new String[]{contentId};

        Cursor cursor = context.getContentResolver().query(uri, projection, selection, selectionArg, null);
        if (cursor != null) {
            if (cursor.getCount() > 1) {
                BradburyLogger.logWarning(TAG, " Very strange. Must be filter by id content");
            }
            cursor.moveToFirst();
            // The last row with a non-empty paid_type wins. A stored "a,b" gives ["a", "b"]. If
            // every row is empty, or there are none, the result stays null.
            while (!cursor.isAfterLast()) {
                String paidType = cursor.getString(cursor.getColumnIndexOrThrow("paid_type"));
                if (!TextUtils.isEmpty(paidType)) {
                    paidTypes = Lists.newArrayList(splitter.split(paidType));
                }
                cursor.moveToNext();
            }
            cursor.close();
        }
        return paidTypes;
    }

    /**
     * Looks up one service by id. The last matching row wins, and no match gives null.
     */
    @Override
    public ServiceItem getService(int id) {
        ServiceItem service = null;
        String selection = "service.service_id=?";
        String[] selectionArguments = new String[]{Integer.toString(id)};
        Cursor cursor = context.getContentResolver().query(MediaContract.Service.contentUri, ColumnNames.SERVICE_COLUMNS, selection, selectionArguments, null);
        if (cursor != null) {
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                service = readService(cursor);
                cursor.moveToNext();
            }
            cursor.close();
        }
        return service;
    }

    /**
     * Runs at once on the calling thread and is never posted. setLastSeen calls it from inside its
     * own posted task just before inserting the new token.
     */
    @Override
    public void clearCache() {
        context.getContentResolver().delete(MediaContract.CasToken.contentUri, null, null);
    }

    /**
     * Reads description fields from the current row without moving the cursor. The query must
     * therefore include these columns, as the indent join does, or getColumnIndexOrThrow throws.
     */
    private ServiceDescription readServiceDescription(Cursor cursor) {
        ServiceDescription serviceDescription = new ServiceDescription();

        serviceDescription.setListDescription(cursor.getString(cursor.getColumnIndexOrThrow("list_description")));
        serviceDescription.setDetailDescription(cursor.getString(cursor.getColumnIndexOrThrow("detail_description")));
        serviceDescription.setDetailSubTitle(cursor.getString(cursor.getColumnIndexOrThrow("detail_sub_title")));
        serviceDescription.setConnectTitle(cursor.getString(cursor.getColumnIndexOrThrow("connect_title")));
        serviceDescription.setConnectDescription(cursor.getString(cursor.getColumnIndexOrThrow("connect_description")));
        serviceDescription.setConnectButton(cursor.getString(cursor.getColumnIndexOrThrow("connect_button")));
        serviceDescription.setDisconnectTitle(cursor.getString(cursor.getColumnIndexOrThrow("disconnect_title")));
        serviceDescription.setDisconnectButton(cursor.getString(cursor.getColumnIndexOrThrow("disconnect_button")));
        serviceDescription.setDisconnectDescription(cursor.getString(cursor.getColumnIndexOrThrow("disconnect_description")));
        serviceDescription.setTitle(cursor.getString(cursor.getColumnIndexOrThrow("title")));
        serviceDescription.setStatus(cursor.getString(cursor.getColumnIndexOrThrow("description_status")));
        serviceDescription.setButtonVisible(cursor.getInt(cursor.getColumnIndexOrThrow("btn_visible")));
        serviceDescription.setErrorMessage(cursor.getString(cursor.getColumnIndexOrThrow("error_message")));
        serviceDescription.setRefreshText(cursor.getString(cursor.getColumnIndexOrThrow("refresh_text")));
        serviceDescription.setRefreshButton(cursor.getString(cursor.getColumnIndexOrThrow("refresh_button")));

        return serviceDescription;
    }

    /**
     * Builds an indent and its description from one joined row. Only a stored 1 counts as true for
     * trial and subscribe.
     */
    private Indent readIndent(Cursor cursor) {
        Indent indent = new Indent();

        indent.setId(cursor.getInt(cursor.getColumnIndexOrThrow("indent_id")));
        indent.setTrial(cursor.getInt(cursor.getColumnIndexOrThrow("trial")) == 1);
        indent.setStatus(cursor.getString(cursor.getColumnIndexOrThrow("status")));
        indent.setStartAt(cursor.getString(cursor.getColumnIndexOrThrow("start_at")));
        indent.setEndAt(cursor.getString(cursor.getColumnIndexOrThrow("end_at")));
        indent.setServiceId(cursor.getInt(cursor.getColumnIndexOrThrow("service_id")));
        indent.setIviContentId(cursor.getInt(cursor.getColumnIndexOrThrow("ivi_content_id")));
        indent.setPosterUrl(cursor.getString(cursor.getColumnIndexOrThrow("image_url")));
        indent.setPaidType(cursor.getString(cursor.getColumnIndexOrThrow("paid_type")));
        indent.setPrice(cursor.getInt(cursor.getColumnIndexOrThrow("price")));
        indent.setSort(cursor.getInt(cursor.getColumnIndexOrThrow("sort")));
        indent.setAppMetricTitle(cursor.getString(cursor.getColumnIndexOrThrow("app_metric_name")));
        indent.setSubscribe(cursor.getInt(cursor.getColumnIndexOrThrow("subscribe")) == 1);
        indent.setServiceDescription(readServiceDescription(cursor));

        return indent;
    }

    /**
     * Needs genre_id, title, category_id and hru in the projection. getGenre, getGenreHolder and
     * getGenreHolders all request exactly these.
     */
    private GenreIvi readGenre(Cursor cursor) {
        GenreIvi genre = new GenreIvi();
        genre.setId(cursor.getInt(cursor.getColumnIndexOrThrow("genre_id")));
        genre.setTitle(cursor.getString(cursor.getColumnIndexOrThrow("title")));
        genre.setCategoryId(cursor.getInt(cursor.getColumnIndexOrThrow("category_id")));
        genre.setHru(cursor.getString(cursor.getColumnIndexOrThrow("hru")));
        return genre;
    }

    /**
     * Like readIndent, it also reads the description columns from the same row, so SERVICE_COLUMNS
     * must include them.
     */
    private ServiceItem readService(Cursor cursor) {
        ServiceItem service = new ServiceItem();

        service.setId(cursor.getInt(cursor.getColumnIndexOrThrow("service_id")));
        service.setPriority(cursor.getInt(cursor.getColumnIndexOrThrow("priority")));
        service.setTrial(cursor.getInt(cursor.getColumnIndexOrThrow("trial")) == 1);
        service.setSubscribe(cursor.getInt(cursor.getColumnIndexOrThrow("subscribe")) == 1);
        service.setRecurring(cursor.getInt(cursor.getColumnIndexOrThrow("recurring")) == 1);
        service.setPosterUrl(cursor.getString(cursor.getColumnIndexOrThrow("image_url")));
        service.setPrice(cursor.getInt(cursor.getColumnIndexOrThrow("price")));
        service.setSort(cursor.getInt(cursor.getColumnIndexOrThrow("sort")));
        service.setAppMetricTitle(cursor.getString(cursor.getColumnIndexOrThrow("app_metric_name")));
        service.setServiceDescription(readServiceDescription(cursor));

        return service;
    }

    /**
     * Starts as dirty, so an empty date and any parse failure both count as expired. Only a parsed
     * time that is not yet past clears the flag.
     */
    private boolean isCacheDirty(String baseDate) {
        boolean isDirty = true;
        if (!TextUtils.isEmpty(baseDate)) {
            try {
                long cacheTime;
                // SimpleDateFormat keeps internal state while parsing, so this lock serializes
                // parsing with the formatting done in formatDate.
                synchronized (dateFormat) {
                    cacheTime = dateFormat.parse(baseDate).getTime();
                }
                long currentTime = System.currentTimeMillis();
                // A strict comparison: a life time equal to the current millisecond is still
                // treated as valid.
                isDirty = currentTime > cacheTime;
            } catch (Throwable ex) {
                ex.printStackTrace();
                CrashReporter.logException(ex);
            }
        }

        return isDirty;
    }

    /**
     * Returns an empty string when formatting throws, after the error is reported. Any row stored
     * with that value later reads as expired.
     */
    private String formatDate(Date lifeTime) {
        String result;
        try {
            synchronized (dateFormat) {
                result = dateFormat.format(lifeTime);
            }
        } catch (Throwable ex) {
            ex.printStackTrace();
            result = "";
            CrashReporter.logException(ex);
        }
        return result;
    }

    /**
     * Base type for posted tasks. Subclasses call super.run before their own work so that the
     * handler thread runs at background priority.
     */
    class PriorityRunnable implements Runnable {
        PriorityRunnable() {
        }

        @Override
        public void run() {
            // Sets the priority of whichever thread calls run, not of any particular thread.
            Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
        }
    }
}
