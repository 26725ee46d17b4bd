/*
 * Stores programme-guide entries in the epg table through a bulk insert on MediaContract.Epg. Each
 * item becomes one row keyed by epg_id, so reloading the same entries replaces them rather than
 * adding duplicates. insert wraps one item in a list, and insertAll converts the collection and
 * makes one provider call.
 */
package com.talnemex.tele2.storage;

import android.content.ContentValues;
import android.content.Context;

import com.talnemex.tele2.db.MediaContract;
import com.talnemex.tele2.models.app.EpgItem;
import com.talnemex.tele2.util.BradburyLogger;
import com.talnemex.tele2.util.CollectionUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class EpgWriter extends BaseWriter<EpgItem> {
    private static final String LOG_TAG = BradburyLogger.makeLogTag(EpgWriter.class);

    /**
     * The context has no annotation here, but BaseWriter still rejects null.
     */
    public EpgWriter(Context context) {
        super(context);
    }

    /**
     * A null entry is ignored. Otherwise it goes through insertAll as a one-item batch.
     */
    @Override
    public void insert(EpgItem epgItem) {
        if (epgItem != null) {
            List<EpgItem> list = new ArrayList<>(1);
            list.add(epgItem);
            insertAll(list);
        }
    }

    /**
     * A null or empty collection only logs a warning and writes nothing.
     */
    @Override
    public void insertAll(Collection<EpgItem> collection) {
        if (!CollectionUtils.isEmpty(collection)) {
            List<ContentValues> values = new ArrayList<>(collection.size());
            for (EpgItem item : collection) {
                values.add(toContentValues(item));
            }
            executeBulkInsert(MediaContract.Epg.contentUri, values);
        } else {
            BradburyLogger.logWarning(LOG_TAG, " Bad collection country (null or empty)");
        }
    }

    /**
     * Start and end are copied straight from getStartUtcSeconds and getEndUtcSeconds, with no
     * conversion. entity_type is taken from the item as well.
     */
    private ContentValues toContentValues(EpgItem item) {
        ContentValues values = new ContentValues();
        values.put("epg_id", item.getId());
        values.put("channel_id", item.getChannelId());
        values.put("program_id", item.getProgramId());
        values.put("title", item.getTitle());
        values.put("start_at_server", item.getStartUtcSeconds());
        values.put("end_at_server_ms", item.getEndUtcSeconds());
        values.put("entity_type", item.getEntityType());

        return values;
    }
}
