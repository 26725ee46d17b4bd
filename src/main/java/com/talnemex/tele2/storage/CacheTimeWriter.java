/*
 * Writes and reads the per-entity-type cache timestamps kept in the cache_time table, reached
 * through MediaContract.CacheTime. Since cache_time is unique on entity_type with REPLACE, each
 * insertAll overwrites the previous record for that type. findByEntityType loads a single record
 * back from a uri built from the type, returning null when nothing is stored.
 */
package com.talnemex.tele2.storage;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.talnemex.tele2.db.MediaContract;
import com.talnemex.tele2.models.app.CacheTimeInfo;
import com.talnemex.tele2.util.BradburyLogger;
import com.talnemex.tele2.util.CollectionUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class CacheTimeWriter extends  BaseWriter<CacheTimeInfo> {
    private static final String LOG_TAG = BradburyLogger.makeLogTag(CacheTimeWriter.class);

    public CacheTimeWriter(@NonNull Context context) {
        super(context);
    }

    /**
     * Maps every item and sends them in one bulk insert. A null or empty collection only logs a
     * warning, and a null element throws in toContentValues.
     */
    @Override
    public void insertAll(Collection<CacheTimeInfo> collection) {
        if (!CollectionUtils.isEmpty(collection)) {
            List<ContentValues> values = new ArrayList<>(collection.size());
            for (CacheTimeInfo cacheTimeInfo : collection) {
                values.add(toContentValues(cacheTimeInfo));
            }
            executeBulkInsert(MediaContract.CacheTime.contentUri, values);
        } else {
            BradburyLogger.logWarning(LOG_TAG, " Bad collection CacheTimeInfo (null or empty)");
        }
    }

    @NonNull
    private ContentValues toContentValues(CacheTimeInfo info) {
        ContentValues values = new ContentValues();
        values.put("entity_type", info.getEntityType());
        values.put("last_response_time", info.getLastResponseTime());
        values.put("time_to_live", info.getTimeToLive());
        return values;
    }

    @Nullable
    public CacheTimeInfo findByEntityType(String entityType) {
        CacheTimeInfo info = null;
        final ContentResolver contentResolver = getContext().getContentResolver();
        String[] projection = new String[] {"entity_type", "last_response_time", "time_to_live"};
        // The entity type goes into the uri path, so selection and arguments are null and the
        // provider does the filtering.
        Cursor cursor = contentResolver.query(MediaContract.CacheTime.buildPathUri(entityType), projection, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                info = new CacheTimeInfo();
                info.setEntityType(cursor.getString(cursor.getColumnIndexOrThrow("entity_type")));
                info.setLastResponseTime(cursor.getLong(cursor.getColumnIndexOrThrow("last_response_time")));
                // getColumnIndexOrThrow throws IllegalArgumentException if a projected column is
                // missing from the cursor.
                info.setTimeToLive(cursor.getLong(cursor.getColumnIndexOrThrow("time_to_live")));
            }
            cursor.close();
        }

        return info;
    }
}
