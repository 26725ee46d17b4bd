/*
 * Writes films and serials, with their genre links and trailers, into separate tables, and also
 * writes serial seasons and episodes. insertAll sorts items by getKind: kind 1 goes to the film
 * batches and kind 2 to the serial batches. addFilmRows or addSerialRows fill those batches, which
 * are lists created lazily on first use. Afterwards each batch that holds rows is bulk-inserted,
 * film rows before their genre and trailer rows, then the same order for serials. Trailers of both
 * kinds go to the Trailer table with content_id set to the owning item's id. insertGenres and
 * insertEpisodes write seasons and episodes separately for a given serial id.
 */
package com.talnemex.tele2.storage;

import android.content.ContentValues;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.talnemex.tele2.db.MediaContract.GenreToMovie;
import com.talnemex.tele2.db.MediaContract.GenreToSerial;
import com.talnemex.tele2.db.MediaContract.Movie;
import com.talnemex.tele2.db.MediaContract.Serial;
import com.talnemex.tele2.db.MediaContract.SerialEpisode2;
import com.talnemex.tele2.db.MediaContract.SerialSeasons;
import com.talnemex.tele2.db.MediaContract.Trailer;
import com.talnemex.tele2.models.app.SerialEpisode;
import com.talnemex.tele2.models.app.VodItem;
import com.talnemex.tele2.models.ivi.AdditionalVodItemIvi;
import com.talnemex.tele2.util.BradburyLogger;
import com.talnemex.tele2.util.CollectionUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class VodItemStorage extends BaseWriter<VodItem>
{
  private static final String TAG = BradburyLogger.makeLogTag(VodItemStorage.class);

  public VodItemStorage(@NonNull final Context context)
  {
    super(context);
  }

  @Override
  public void insertAll(final Collection<VodItem> items)
  {
    if (CollectionUtils.isEmpty(items))
    {
      BradburyLogger.logWarning(TAG, " Bad collection country (null or empty)");
      return;
    }

    // Each batch stays null until an item of that kind appears, so a list with no serials never
    // allocates or inserts serial rows.
    List<ContentValues> filmRow = null;
    List<ContentValues> filmGenreRow = null;
    List<ContentValues> filmTrailerRow = null;

    List<ContentValues> serialRow = null;
    List<ContentValues> serialGenreRow = null;
    List<ContentValues> serialTrailerRow = null;

    for (VodItem item : items)
    {
      // Kinds other than 1 and 2 match no case and are skipped without a row or a log.
      switch (item.getKind())
      {
        case 1: // film
          // Only the main batch gets items.size() as its capacity, since each item adds exactly
          // one main row while genre and trailer counts vary per item. Example: 3 films create
          // filmRow with capacity 3 on the first film, and the other two films reuse that list.
          filmRow = orEmptyListWithCapacity(filmRow, items.size());
          filmGenreRow = orEmptyList(filmGenreRow);
          filmTrailerRow = orEmptyList(filmTrailerRow);
          addFilmRows(filmRow, filmGenreRow, filmTrailerRow, item);
          break;
        case 2: // serial
          serialRow = orEmptyListWithCapacity(serialRow, items.size());
          serialGenreRow = orEmptyList(serialGenreRow);
          serialTrailerRow = orEmptyList(serialTrailerRow);
          addSerialRows(serialRow, serialGenreRow, serialTrailerRow, item);
          break;
      }
    }

    // Main rows go in before the link rows that reference their ids. The film and serial trailer
    // batches are inserted as two separate calls on the same Trailer URI.
    if (!CollectionUtils.isEmpty(filmRow))
      executeBulkInsert(Movie.moviesUri, filmRow);

    if (!CollectionUtils.isEmpty(filmGenreRow))
      executeBulkInsert(GenreToMovie.contentUri, filmGenreRow);

    if (!CollectionUtils.isEmpty(filmTrailerRow))
      executeBulkInsert(Trailer.contentUri, filmTrailerRow);

    if (!CollectionUtils.isEmpty(serialRow))
      executeBulkInsert(Serial.serialsUri, serialRow);

    if (!CollectionUtils.isEmpty(serialGenreRow))
      executeBulkInsert(GenreToSerial.contentUri, serialGenreRow);

    if (!CollectionUtils.isEmpty(serialTrailerRow))
      executeBulkInsert(Trailer.contentUri, serialTrailerRow);
  }

  @Override
  public void insert(final VodItem data)
  {
    // A null item is ignored. A single item is wrapped in a list so it goes through the same
    // batching as insertAll.
    if (data != null)
    {
      final List<VodItem> list = new ArrayList<>(1);
      list.add(data);
      insertAll(list);
    }
  }

  /**
   * Each integer in the list is written through toSeasonValues as a season_number row for serialId
   * in SerialSeasons. A null list throws on size().
   */
  public void insertGenres(final List<Integer> genres, final long serialId)
  {
    final List<ContentValues> list = new ArrayList<>(genres.size());

    for (int genre : genres)
      list.add(toSeasonValues(serialId, genre));

    executeBulkInsert(SerialSeasons.contentUri, list);
  }

  /**
   * Every episode row gets the same serialId and seasonNumber, so one call covers one season of
   * one serial.
   */
  public void insertEpisodes(final List<SerialEpisode> episodes, final long serialId, final int seasonNumber)
  {
    final List<ContentValues> list = new ArrayList<>(episodes.size());

    for (SerialEpisode item : episodes)
      list.add(toEpisodeValues(item, seasonNumber, serialId));

    executeBulkInsert(SerialEpisode2.contentUri, list);
  }

  private ContentValues toFilmValues(VodItem vodItem)
  {
    // Guards the kind so a serial can't be written as a movie row; insertAll calls this only for
    // kind 1.
    if (vodItem.getKind() != 1)
      throw new IllegalArgumentException(" support only film item ");

    final ContentValues values = new ContentValues();

    values.put("title", vodItem.getTitle());
    values.put("movie_id", vodItem.getId());
    values.put("description", vodItem.getDescription());
    values.put("image_url", vodItem.getPosterUrl());
    values.put("rating_imdb", vodItem.getRatingImdb());
    values.put("rating_kinopoisk", vodItem.getRatingKinopoisk());
    values.put("year", vodItem.getYear());
    values.put("age", vodItem.getAgeLimit());
    values.put("duration", vodItem.getDuration());
    values.put("country_id", vodItem.getCountryId());
    // paid_type is set only when the list exists, and it is stored as one comma-joined string; for
    // example, two types A and B become "A,B".
    if (vodItem.getPaidTypes() != null)
    {
      values.put("paid_type", TextUtils.join(",", vodItem.getPaidTypes()));
    }
    return values;
  }

  private ContentValues toGenreValues(int genre, long movieId)
  {
    final ContentValues values = new ContentValues();

    values.put("genre_id", genre);
    values.put("movie_id", movieId);

    return values;
  }

  private ContentValues toSeasonValues(long serialId, int season)
  {
    final ContentValues values = new ContentValues();

    values.put("serial_id", serialId);
    values.put("season_number", season);

    return values;
  }

  private ContentValues toEpisodeValues(SerialEpisode item, int season, long serialId)
  {
    final ContentValues values = new ContentValues();

    values.put("episode_id", item.getId());
    values.put("episode_number", item.getEpisode());
    values.put("title", item.getTitle());
    values.put("image", item.getPosterUrl());

    values.put("serial_id", serialId);
    values.put("season_number", season);

    return values;
  }

  private ContentValues toSerialValues(VodItem vodItem)
  {
    // Same guard as toFilmValues, here for kind 2. Unlike films, serials carry years but no
    // duration.
    if (vodItem.getKind() != 2)
      throw new IllegalArgumentException("  support only serial item ");

    final ContentValues values = new ContentValues();

    values.put("title", vodItem.getTitle());
    values.put("serial_id", vodItem.getId());
    values.put("description", vodItem.getDescription());
    values.put("image_url", vodItem.getPosterUrl());
    values.put("rating_imdb", vodItem.getRatingImdb());
    values.put("rating_kinopoisk", vodItem.getRatingKinopoisk());
    values.put("year", vodItem.getYear());
    values.put("age", vodItem.getAgeLimit());
    values.put("country_id", vodItem.getCountryId());
    if (vodItem.getPaidTypes() != null)
    {
      values.put("paid_type", TextUtils.join(",", vodItem.getPaidTypes()));
    }
    // Years are joined the same way, so a list of 2010 and 2011 becomes "2010,2011". A null list
    // leaves the column unset.
    if(vodItem.getYears() != null)
      values.put("years", TextUtils.join(",", vodItem.getYears()));

    return values;
  }

  private ContentValues toSerialGenreValues(int genre, long serialId)
  {
    final ContentValues values = new ContentValues();

    values.put("genre_id", genre);
    values.put("serial_id", serialId);

    return values;
  }

  /**
   * content_id holds the owning film or serial id, so this one builder serves both kinds.
   */
  private ContentValues toTrailerValues(AdditionalVodItemIvi item, long contentId)
  {
    final ContentValues values = new ContentValues();

    values.put("trailer_id", item.getAdditionalDataId());
    values.put("title", item.getTitle());
    values.put("duration", item.getDuration());
    values.put("content_id", contentId);

    return values;
  }

  /**
   * Adds one film row, one genre link per genre id, and one trailer row per additional item whose
   * isTrailer is true. Other additional items are dropped.
   */
  private void addFilmRows(List<ContentValues> filmRow, List<ContentValues> filmGenreRow,
                           List<ContentValues> filmTrailerRow, VodItem item)
  {
    filmRow.add(toFilmValues(item));
    final List<Integer> genres = item.getGenresIds();
    if(genres != null)
      for (Integer id : genres)
        filmGenreRow.add(toGenreValues(id, item.getId()));

    final List<AdditionalVodItemIvi> additionalData = item.getAdditionalData();
    if(additionalData != null)
      for (AdditionalVodItemIvi id : additionalData)
      {
        if(id.isTrailer())
          filmTrailerRow.add(toTrailerValues(id, item.getId()));
      }

  }

  /**
   * Mirrors addFilmRows for serials, using the serial genre layout with a serial_id column.
   */
  private void addSerialRows(List<ContentValues> serialRow, List<ContentValues> serialGenreRow,
                             List<ContentValues> serialTrailerRow, VodItem item)
  {
    serialRow.add(toSerialValues(item));
    final List<Integer> genres = item.getGenresIds();
    if(genres != null)
      for (Integer id : genres)
        serialGenreRow.add(toSerialGenreValues(id, item.getId()));

    final List<AdditionalVodItemIvi> additionalData = item.getAdditionalData();
    if(additionalData != null)
      for (AdditionalVodItemIvi id : additionalData)
      {
        if(id.isTrailer())
          serialTrailerRow.add(toTrailerValues(id, item.getId()));
      }
  }

  private <T> List<T> orEmptyList(@Nullable List<T> list)
  {
    return orEmptyListWithCapacity(list, -1);
  }

  /**
   * Returns the given list unchanged when it exists. Otherwise it returns a new list, presized
   * only when capacity is positive, so orEmptyList's -1 gives a default ArrayList.
   */
  private <T> List<T> orEmptyListWithCapacity(@Nullable List<T> list, int capacity)
  {
    if (list == null)
    {
      if (capacity > 0)
        return new ArrayList<>(capacity);
      else
        return new ArrayList<>();
    }
    return list;
  }
}
