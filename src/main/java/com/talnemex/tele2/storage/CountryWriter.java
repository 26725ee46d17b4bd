/*
 * Stores country entries in the country table through MediaContract.Country2, using one bulk
 * insert per collection. The table is unique on country_id with REPLACE, so writing a known id
 * updates its title. insert wraps one item in a list, and insertAll maps each item to
 * ContentValues.
 */
package com.talnemex.tele2.storage;

import android.content.ContentValues;
import android.content.Context;
import android.support.annotation.NonNull;

import com.talnemex.tele2.db.MediaContract;
import com.talnemex.tele2.models.ivi.CountryIvi;
import com.talnemex.tele2.util.BradburyLogger;
import com.talnemex.tele2.util.CollectionUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class CountryWriter extends BaseWriter<CountryIvi> {
    private static final String LOG_TAG = BradburyLogger.makeLogTag(CountryWriter.class);

    public CountryWriter(@NonNull Context context) {
        super(context);
    }

    /**
     * A null country is ignored. Otherwise it goes through insertAll as a one-item batch.
     */
    @Override
    public void insert(CountryIvi countryIvi) {
        if (countryIvi != null) {
            List<CountryIvi> list = new ArrayList<>(1);
            list.add(countryIvi);
            insertAll(list);
        }
    }

    /**
     * A null or empty collection only logs a warning. A null element inside it throws in
     * toContentValues.
     */
    @Override
    public void insertAll(Collection<CountryIvi> collection) {
        if (!CollectionUtils.isEmpty(collection)) {
            List<ContentValues> values = new ArrayList<>(collection.size());
            for (CountryIvi item : collection) {
                values.add(toContentValues(item));
            }
            executeBulkInsert(MediaContract.Country2.contentUri, values);
        } else {
            BradburyLogger.logWarning(LOG_TAG, " Bad collection country (null or empty)");
        }
    }

    /**
     * Only the id and title are written. The row's _id is assigned by the database.
     */
    private ContentValues toContentValues(CountryIvi item) {
        ContentValues values = new ContentValues();
        values.put("country_id", item.getId());
        values.put("title", item.getTitle());

        return values;
    }
}
