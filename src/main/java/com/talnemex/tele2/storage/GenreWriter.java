/*
 * Stores genres in the genres table through MediaContract.Genre2, using one bulk insert per
 * collection. The table's key is the pair (genre_id, category_id), so the same genre id saved
 * under two categories keeps two rows, while a repeated pair replaces the old row. insert wraps
 * one item in a list, and insertAll maps every item to ContentValues.
 */
package com.talnemex.tele2.storage;

import android.content.ContentValues;
import android.content.Context;
import android.support.annotation.NonNull;

import com.talnemex.tele2.db.MediaContract;
import com.talnemex.tele2.models.ivi.GenreIvi;
import com.talnemex.tele2.util.BradburyLogger;
import com.talnemex.tele2.util.CollectionUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class GenreWriter extends BaseWriter<GenreIvi> {
    private static final String LOG_TAG = BradburyLogger.makeLogTag(GenreWriter.class);

    public GenreWriter(@NonNull Context context) {
        super(context);
    }

    /**
     * A null genre is ignored. Otherwise it goes through insertAll as a one-item batch.
     */
    @Override
    public void insert(GenreIvi genreIvi) {
        if (genreIvi != null) {
            List<GenreIvi> list = new ArrayList<>(1);
            list.add(genreIvi);
            insertAll(list);
        }
    }

    /**
     * A null or empty collection only logs a warning. Otherwise all rows go in one bulkInsert
     * call.
     */
    @Override
    public void insertAll(Collection<GenreIvi> collection) {
        if (!CollectionUtils.isEmpty(collection)) {
            List<ContentValues> values = new ArrayList<>(collection.size());
            for (GenreIvi item : collection) {
                values.add(toContentValues(item));
            }
            executeBulkInsert(MediaContract.Genre2.contentUri, values);
        } else {
            BradburyLogger.logWarning(LOG_TAG, " Bad collection genres (null or empty)");
        }
    }

    /**
     * category_id belongs to the unique key, so the same genre id with a different category
     * creates a new row instead of overwriting the old one.
     */
    private ContentValues toContentValues(GenreIvi item) {
        ContentValues values = new ContentValues();
        values.put("genre_id", item.getId());
        values.put("title", item.getTitle());
        values.put("category_id", item.getCategoryId());
        values.put("hru", item.getHru());

        return values;
    }
}
