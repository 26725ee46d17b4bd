/*
 * Stores live ratings as LiveRating rows, one per program id taken from a map. The generic
 * insertAll is blocked, which leaves insertRatings as this class's write path.
 */
package com.talnemex.tele2.storage;

import android.content.ContentValues;
import android.content.Context;
import android.support.annotation.NonNull;

import com.talnemex.tele2.db.MediaContract.LiveRating;
import com.talnemex.tele2.models.app.ChannelItem;
import com.talnemex.tele2.util.BradburyLogger;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

public class RatingStorage extends BaseWriter<ChannelItem>
{
  private static final String TAG = BradburyLogger.makeLogTag(RatingStorage.class);

  public RatingStorage(@NonNull final Context context)
  {
    super(context);
  }

  @Override
  public void insertAll(final Collection<ChannelItem> items)
  {
    // Always throws, for any argument including null, so this class never writes ChannelItem rows.
    throw new IllegalStateException("This method not supported used instead insertDataInDatabase(Map<String, Double> data)");
  }

  public void insertRatings(final Map<Integer, Double> ratings)
  {
    // A null or empty map is logged and ignored, so no empty bulk insert is issued.
    if (ratings == null || ratings.isEmpty())
    {
      BradburyLogger.logWarning(TAG, " Bad rating map (null or empty)");
      return;
    }

    final List<ContentValues> list = new ArrayList<>(ratings.size());

    for (Map.Entry<Integer, Double> entry : ratings.entrySet())
      list.add(toValues(entry.getKey(), entry.getValue()));

    executeBulkInsert(LiveRating.contentUri, list);
  }

  private ContentValues toValues(final int programId, final Double rating)
  {
    final ContentValues values = new ContentValues();
    values.put("program_id", programId);
    // the rating value is kept in the "title" column
    values.put("title", rating);
    return values;
  }
}
