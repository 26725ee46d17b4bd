/*
 * Writes indent records to the Indent2 table and their service descriptions to the
 * ServiceDescription2 table, and counts the stored indents. insertAll turns each Indent into a row
 * with toValues and asks the owned ServiceStorage for a description row keyed by the indent's id.
 * It then bulk-inserts each batch that holds rows, indents first. count reads the Indent2 table
 * through the content resolver.
 */
package com.talnemex.tele2.storage;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.support.annotation.NonNull;

import com.talnemex.tele2.db.MediaContract.Indent2;
import com.talnemex.tele2.db.MediaContract.ServiceDescription2;
import com.talnemex.tele2.models.app.Indent;
import com.talnemex.tele2.util.BradburyLogger;
import com.talnemex.tele2.util.CollectionUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class IndentStorage extends BaseWriter<Indent>
{
  private static final String TAG = BradburyLogger.makeLogTag(IndentStorage.class);
  /**
   * Used here only for its description row builder, so indent descriptions get the same column
   * layout as the ones ServiceStorage writes.
   */
  private final ServiceStorage serviceStorage;
  private final Context context;

  public IndentStorage(@NonNull final Context context)
  {
    super(context);
    serviceStorage = new ServiceStorage(context);
    this.context = context;
  }

  @Override
  public void insertAll(final Collection<Indent> items)
  {
    if (CollectionUtils.isEmpty(items))
    {
      BradburyLogger.logWarning(TAG, " Bad collection country (null or empty)");
      return;
    }

    final List<ContentValues> indentValues = new ArrayList<>(items.size());
    final List<ContentValues> serviceDescriptionValues = new ArrayList<>(items.size());

    for (Indent indent : items)
    {
      final ContentValues iValue = toValues(indent);
      // Returns null when the indent has no description. Such an indent still gets its indent row
      // but adds nothing to the description batch.
      final ContentValues sValue = serviceStorage.toDescriptionValues(indent.getId(), indent.getServiceId(), indent.getServiceDescription());

      if (iValue != null)
        indentValues.add(iValue);

      if (sValue != null)
        serviceDescriptionValues.add(sValue);
    }

    // Each batch is written only when it holds rows, so a list of indents without descriptions
    // skips the ServiceDescription2 insert.
    if (!CollectionUtils.isEmpty(indentValues))
      executeBulkInsert(Indent2.contentUri, indentValues);

    if (!CollectionUtils.isEmpty(serviceDescriptionValues))
      executeBulkInsert(ServiceDescription2.contentUri, serviceDescriptionValues);
  }

  public int count()
  {
    // A null projection and null selection fetch every row, and only the cursor's row count is
    // used.
    final Cursor cursor = context.getContentResolver().query(Indent2.contentUri, null, null, null, null);
    if (cursor == null)
      return 0;
    try
    {
      return cursor.getCount();
    }
    finally
    {
      cursor.close();
    }
  }

  private ContentValues toValues(final Indent item)
  {
    final ContentValues values = new ContentValues();

    values.put("indent_id", item.getId());
    values.put("trial", item.isTrial());
    values.put("recurring", item.isRecurring());
    values.put("status", item.getStatus());
    values.put("start_at", item.getStartAt());
    values.put("end_at", item.getEndAt());
    values.put("service_id", item.getServiceId());
    values.put("ivi_content_id", item.getIviContentId());
    values.put("paid_type", item.getPaidType());
    // A missing poster is stored as an empty string rather than null.
    values.put("image_url", item.getPosterUrl() != null ? item.getPosterUrl().getImageUrl() : "");
    values.put("price", item.getPrice());
    values.put("sort", item.getSort());
    values.put("app_metric_name", item.getAppMetricTitle());
    values.put("subscribe", item.isSubscribe());

    return values;
  }
}
