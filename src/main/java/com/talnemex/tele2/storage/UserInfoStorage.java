/*
 * Keeps the current user's info in the UserInfo2 table. insert replaces the stored rows with the
 * given record, clear empties the table, and batch insert is not supported.
 */
package com.talnemex.tele2.storage;

import android.content.ContentValues;
import android.content.Context;
import android.support.annotation.NonNull;

import com.talnemex.tele2.db.MediaContract.UserInfo2;
import com.talnemex.tele2.models.bradbury.UserInfo;

import java.util.Collection;

public class UserInfoStorage extends BaseWriter<UserInfo>
{
  public UserInfoStorage(@NonNull final Context context)
  {
    super(context);
  }

  @Override
  public void insert(final UserInfo item)
  {
    if (item != null)
    {
      // The values are built before the delete, so a failure in toValues leaves the stored rows
      // untouched.
      final ContentValues values = toValues(item);
      // Deleting all rows first turns insert into a replace of whatever was stored.
      executeDelete(UserInfo2.contentUri);
      executeInsert(UserInfo2.contentUri, values);
    }
  }

  @Override
  public void insertAll(final Collection<UserInfo> items)
  {
    // Always throws, because user info is written one record at a time through insert.
    throw new UnsupportedOperationException(" UnsupportedOperation ");
  }

  private ContentValues toValues(final UserInfo userInfo)
  {
    final ContentValues values = new ContentValues();

    values.put("uid", userInfo.getUID());
    values.put("iid", userInfo.getIID());
    values.put("msidn", userInfo.getMSISDN());
    values.put("email", userInfo.getEmail());
    values.put("push", userInfo.isPush());
    values.put("registration_date", userInfo.getRegistrationDate());
    values.put("verimatrix_id", userInfo.getVerimatrixId());
    values.put("device_name", userInfo.getDeviceName());
    values.put("cohort", userInfo.getCohort());

    return values;
  }

  public void clear()
  {
    executeDelete(UserInfo2.contentUri);
  }
}
