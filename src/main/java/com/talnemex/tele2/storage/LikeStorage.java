/*
 * Stores likes in the Like table and their app versions in LikeAppVersion, and deletes them by
 * entity, by type or all at once. Each like becomes one Like row plus one LikeAppVersion row per
 * version, both keyed by like_id. Every delete path removes LikeAppVersion rows before the Like
 * rows they refer to, because the version rows are found through like_ids read from the Like
 * table.
 */
package com.talnemex.tele2.storage;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.support.annotation.NonNull;

import com.talnemex.tele2.db.MediaContract.CacheTime;
import com.talnemex.tele2.db.MediaContract.Like;
import com.talnemex.tele2.db.MediaContract.LikeAppVersion;
import com.talnemex.tele2.models.app.LikeInfo;
import com.talnemex.tele2.util.BradburyLogger;
import com.talnemex.tele2.util.CollectionUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class LikeStorage extends BaseWriter<LikeInfo>
{
  private static final String TAG = BradburyLogger.makeLogTag(LikeStorage.class);

  public LikeStorage(@NonNull final Context context)
  {
    super(context);
  }

  @Override
  public void insert(final LikeInfo data)
  {
    // A null like is ignored. Otherwise it goes through insertAll as a one-item list, so single
    // and batch inserts share one path.
    if (data != null)
    {
      final List<LikeInfo> list = new ArrayList<>(1);
      list.add(data);
      insertAll(list);
    }
  }

  @Override
  public void insertAll(final Collection<LikeInfo> items)
  {
    if (CollectionUtils.isEmpty(items))
    {
      BradburyLogger.logWarning(TAG, " Bad collection LikeInfo (null or empty)");
      return;
    }

    final List<ContentValues> likeValues = new ArrayList<>(items.size());
    // No capacity hint is given, because each like can carry any number of versions, including
    // none.
    final List<ContentValues> appVersionValues = new ArrayList<>();

    for (LikeInfo item : items)
    {
      // Example: a like with id 7 and versions [10, 11] adds two version rows, (7,10) and (7,11),
      // and one Like row.
      addAppVersionValues(appVersionValues, item.getId(), item.getAppVersions());
      likeValues.add(toValues(item));
    }
    // Neither batch is checked for emptiness first, so the version batch may be empty when no like
    // has versions.
    executeBulkInsert(Like.contentUri, likeValues);
    executeBulkInsert(LikeAppVersion.contentUri, appVersionValues);
  }

  private ContentValues toValues(final LikeInfo like)
  {
    final ContentValues values = new ContentValues();

    values.put("like_id", like.getId());
    values.put("like_date", like.getDate());
    values.put("like_entity_id", like.getEntityId());
    values.put("like_type", like.getType());
    values.put("like_user_id", like.getUserId());

    return values;
  }

  private ContentValues toAppVersionValues(final int likeId, final Integer appVersion)
  {
    final ContentValues values = new ContentValues();

    values.put("like_id", likeId);
    values.put("app_version", appVersion);

    return values;
  }

  private void addAppVersionValues(List<ContentValues> contentValues, final int likeId, List<Integer> appVersions)
  {
    // A null version list adds nothing, and insertAll still writes the like row.
    if (appVersions != null)
      for (Integer appVersion : appVersions)
      {
        contentValues.add(toAppVersionValues(likeId, appVersion));
      }
  }

  /**
   * The version delete has to run first because its subquery finds the like_ids through the Like
   * rows that are still present.
   */
  public int deleteByEntityId(final String entityId)
  {
    final ContentResolver resolver = getContext().getContentResolver();

    // Version rows of the entity's likes are removed before the like rows. Only the count of
    // deleted Like rows is returned.
    resolver.delete(
        LikeAppVersion.contentUri, "like_id IN (SELECT like_id FROM like WHERE like_entity_id=?)",
        new String[]{entityId});

    return resolver.delete(
        Like.contentUri, "like_entity_id=?",
        new String[]{entityId});
  }

  /**
   * Deletes from both like tables, versions first, and also from the CacheTime table.
   */
  public void clear()
  {
    executeDelete(LikeAppVersion.contentUri);
    executeDelete(Like.contentUri);
    executeDelete(CacheTime.contentUri);
  }

  public void deleteByType(final String type)
  {
    final ContentResolver resolver = getContext().getContentResolver();
    // Collects the like_id of every like of the type, so their version rows can be removed first.
    final Cursor cursor = resolver.query(
        Like.contentUri, new String[]{"like_id"}, "like_type=?",
        new String[]{type}, null);
    if (cursor != null)
    {
      cursor.moveToFirst();
      // Walks every matched like_id and deletes its version rows one statement at a time. An empty
      // result deletes nothing here.
      for (; !cursor.isAfterLast(); cursor.moveToNext())
      {
        final String likeId = cursor.getString(cursor.getColumnIndexOrThrow("like_id"));
        resolver.delete(
            LikeAppVersion.contentUri, "like_id=?",
            new String[]{likeId});
      }
      cursor.close();
    }
    // Runs whether or not the query returned a cursor, so the like rows of the type are removed
    // even when no ids were read.
    resolver.delete(
        Like.contentUri, "like_type=?",
        new String[]{type});
  }
}
