/*
 * Writes service records to the Service table and their descriptions to ServiceDescription2, and
 * clears those tables and Indent2. insertAll builds one service row per item and, when the item
 * has a description, one description row with indent_id -1. It then bulk-inserts each batch that
 * holds rows, services first. The public row builders are shared with IndentStorage, which passes
 * its own indent id, so indent and service descriptions end up in the same table.
 */
package com.talnemex.tele2.storage;

import android.content.ContentValues;
import android.content.Context;
import android.support.annotation.NonNull;

import com.talnemex.tele2.db.MediaContract.Indent2;
import com.talnemex.tele2.db.MediaContract.Service;
import com.talnemex.tele2.db.MediaContract.ServiceDescription2;
import com.talnemex.tele2.models.app.ServiceDescription;
import com.talnemex.tele2.models.app.ServiceItem;
import com.talnemex.tele2.util.BradburyLogger;
import com.talnemex.tele2.util.CollectionUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class ServiceStorage extends BaseWriter<ServiceItem>
{
  private static final String TAG = BradburyLogger.makeLogTag(ServiceStorage.class);

  public ServiceStorage(@NonNull final Context context)
  {
    super(context);
  }

  @Override
  public void insertAll(final Collection<ServiceItem> items)
  {
    if (CollectionUtils.isEmpty(items))
    {
      BradburyLogger.logWarning(TAG, " Bad collection country (null or empty)");
      return;
    }

    final List<ContentValues> serviceItemValues = new ArrayList<>(items.size());
    final List<ContentValues> serviceDescriptionValues = new ArrayList<>(items.size());

    for (ServiceItem item : items)
    {
      final ContentValues iValue = toValues(item);
      // -1 marks a description that belongs to the service itself rather than to an indent.
      // IndentStorage passes the indent's id in this slot.
      final ContentValues sValue = toDescriptionValues(-1, item.getId(), item.getServiceDescription());

      if (iValue != null)
        serviceItemValues.add(iValue);

      // An item without a description adds no row here but still gets its service row.
      if (sValue != null)
        serviceDescriptionValues.add(sValue);
    }

    if (!CollectionUtils.isEmpty(serviceItemValues))
      executeBulkInsert(Service.contentUri, serviceItemValues);

    if (!CollectionUtils.isEmpty(serviceDescriptionValues))
      executeBulkInsert(ServiceDescription2.contentUri, serviceDescriptionValues);
  }

  /**
   * Each clear method deletes through exactly one content URI, and callers combine them as needed.
   */
  public void clearServices()
  {
    executeDelete(Service.contentUri);
  }

  public void clearDescriptions()
  {
    executeDelete(ServiceDescription2.contentUri);
  }

  /**
   * Indent rows are cleared here although this class never inserts them; IndentStorage does.
   */
  public void clearIndents()
  {
    executeDelete(Indent2.contentUri);
  }

  /**
   * Public so that other storages can build Service rows. A missing poster becomes an empty
   * image_url.
   */
  public ContentValues toValues(final ServiceItem item)
  {
    final ContentValues values = new ContentValues();

    values.put("service_id", item.getId());
    values.put("priority", item.getPriority());
    values.put("trial", item.isTrial());
    values.put("subscribe", item.isSubscribe());
    values.put("recurring", item.isRecurring());
    values.put("image_url", item.getPosterImage() != null ? item.getPosterImage().getImageUrl() : "");
    values.put("price", item.getPrice());
    values.put("sort", item.getSort());
    values.put("app_metric_name", item.getAppMetricTitle());

    return values;
  }

  /**
   * Returns null for a missing description, and both insertAll methods treat that as no row.
   * Otherwise every row carries both keys, indent_id and service_id.
   */
  public ContentValues toDescriptionValues(final int indentId, final int serviceId, final ServiceDescription description)
  {
    if (description == null)
      return null;

    final ContentValues values = new ContentValues();

    // Example: ServiceStorage passes indent_id -1 with service_id 5, while IndentStorage passes
    // its indent id with that indent's service id.
    values.put("indent_id", indentId);
    values.put("list_description", description.getListDescription());
    values.put("detail_description", description.getDetailDescription());
    values.put("detail_sub_title", description.getDetailSubTitle());
    values.put("disconnect_title", description.getDisconnectTitle());
    values.put("disconnect_description", description.getDisconnectDescription());
    values.put("disconnect_button", description.getDisconnectButton());
    values.put("connect_title", description.getConnectTitle());
    values.put("connect_description", description.getConnectDescription());
    values.put("connect_button", description.getConnectButton());
    values.put("service_id", serviceId);
    values.put("title", description.getTitle());
    values.put("description_status", description.getStatus());
    values.put("btn_visible", description.getButtonVisible());
    values.put("error_message", description.getErrorMessage());
    values.put("refresh_text", description.getRefreshText());
    values.put("refresh_button", description.getRefreshButton());

    return values;
  }
}
