/*
 * Base for writers that turn model objects into ContentValues and push them into the app's content
 * provider through ContentResolver. Subclasses implement insertAll, map each item, and hand the
 * list to the protected helpers, which log and skip bad input instead of throwing. insert wraps
 * one item into a list for insertAll. Only the application context is kept, and subclasses reach
 * it through getContext.
 */
package com.talnemex.tele2.storage;

import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.support.annotation.NonNull;

import com.google.common.base.Preconditions;
import com.talnemex.tele2.util.BradburyLogger;
import com.talnemex.tele2.util.CollectionUtils;

import java.util.Collection;
import java.util.Collections;
import java.util.List;

public abstract class BaseWriter<T> {

    private static final String LOG_TAG = BradburyLogger.makeLogTag(BaseWriter.class);

    /**
     * The application context, not the caller's, so a writer never holds on to an Activity.
     */
    private final Context appContext;

    /**
     * @param context must be not null
     */
    public BaseWriter(@NonNull Context context) {
        // A null context fails here with NullPointerException, before anything else runs.
        Preconditions.checkNotNull(context, "context must be not null");
        appContext = context.getApplicationContext();
    }

    /**
     * Does nothing but log a warning when the uri is null or the list is null or empty. Otherwise
     * result is the row count the provider reports, which is logged next to the number requested.
     */
    protected void executeBulkInsert(Uri contentUri, List<ContentValues> values) {
        if (contentUri != null && !CollectionUtils.isEmpty(values)) {
            int result = appContext.getContentResolver().bulkInsert(contentUri, values.toArray(new ContentValues[values.size()]));
            BradburyLogger.logDebug(LOG_TAG, " executeBulkOperation uri: " + contentUri +" result: " + result + " want to insert: " + values.size());
        } else {
            BradburyLogger.logWarning(LOG_TAG, " Can't execute bulk operation, bad input data. uri: " + contentUri
                    + " values: " + (values == null ? "null" : (" not null, but size: " + values.size())));


        }
    }

    /**
     * Returns the provider's uri for the new row. Returns null, after logging a warning, when the
     * uri or value is null.
     */
    protected Uri executeInsert(Uri contentUri, ContentValues value) {
        final Uri result;
        if (contentUri != null && value != null) {
            result = appContext.getContentResolver().insert(contentUri, value);
            BradburyLogger.logDebug(LOG_TAG, " executeBulkOperation uri: " + contentUri +" result: " + result);
        } else {
            BradburyLogger.logWarning(LOG_TAG, " Can't execute bulk operation, bad input data. uri: " + contentUri
                    + " values: " + (value == null ? "null" : (" not null " + value)));
            result = null;
        }

        return result;
    }

    /**
     * @return count deleted items
     */
    protected int executeDelete(Uri contentUri) {
        final int countDeleted;

        if (contentUri != null) {
            countDeleted = appContext.getContentResolver().delete(contentUri, null, null);
            BradburyLogger.logDebug(LOG_TAG, " executeDeleteOperation uri: " + contentUri +" countDeleted: " + countDeleted);
        } else {
            BradburyLogger.logWarning(LOG_TAG, " Can't execute bulk operation, bad input data. uri null");
            countDeleted = 0;
        }

        return countDeleted;

    }

    public Context getContext() {
        return appContext;
    }

    /**
     * A null item is ignored. Collections.singletonList is immutable, so an insertAll
     * implementation must not modify the collection it receives.
     */
    public void insert(T t) {
        if (t != null) {
            List<T> list = Collections.singletonList(t);
            insertAll(list);
        }
    }

    public abstract void insertAll(Collection<T> collection);

}
