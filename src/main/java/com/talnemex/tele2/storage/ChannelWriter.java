/*
 * Stores channel items in the channel table through a bulk insert on MediaContract.Channel. Each
 * item becomes one row keyed by channel_id, so saving a channel again replaces its existing row.
 * insert wraps a single item in a one-element list, and insertAll maps the whole collection before
 * a single provider call.
 */
package com.talnemex.tele2.storage;

import android.content.ContentValues;
import android.content.Context;
import android.support.annotation.NonNull;

import com.talnemex.tele2.db.MediaContract;
import com.talnemex.tele2.models.app.ChannelItem;
import com.talnemex.tele2.util.BradburyLogger;
import com.talnemex.tele2.util.CollectionUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class ChannelWriter extends BaseWriter<ChannelItem> {
    private static final String LOG_TAG = BradburyLogger.makeLogTag(ChannelWriter.class);

    public ChannelWriter(@NonNull Context context) {
        super(context);
    }

    /**
     * Same effect as the base insert, but the list is a mutable ArrayList.
     */
    @Override
    public void insert(ChannelItem channelItem) {
        if (channelItem != null) {
            List<ChannelItem> list = new ArrayList<>(1);
            list.add(channelItem);
            insertAll(list);
        }
    }

    /**
     * A null or empty collection only logs a warning. Otherwise all rows go in one bulkInsert
     * call.
     */
    @Override
    public void insertAll(Collection<ChannelItem> collection) {
        if (!CollectionUtils.isEmpty(collection)) {
            List<ContentValues> values = new ArrayList<>(collection.size());
            for (ChannelItem item : collection) {
                values.add(toContentValues(item));
            }
            executeBulkInsert(MediaContract.Channel.contentUri, values);
        } else {
            BradburyLogger.logWarning(LOG_TAG, " Bad collection channel (null or empty)");
        }
    }

    /**
     * Every item needs a non-null title, because the lowercased copy is computed from it.
     */
    private ContentValues toContentValues(ChannelItem item) {
        ContentValues values = new ContentValues();
        values.put("channel_id", item.getId());
        values.put("image_url", item.getImageUrl());
        values.put("live_url", item.getLiveUrl());
        values.put("ndvr_depth", item.getNdvrDepth());
        values.put("ndvr_url", item.getNdvrUrl());
        values.put("number", item.getNumber());
        values.put("screenshot_url", item.getScreenshotUrl());
        values.put("title", item.getTitle());
        // toLowerCase() uses the device's default locale, so "Первый" is stored as "первый". A
        // null title throws NullPointerException and aborts the whole batch.
        values.put("title_lowercase", item.getTitle().toLowerCase());
        // A boolean put into ContentValues is bound as 1 or 0 in the INTEGER column.
        values.put("wide_screen", item.isWideScreen());

        return values;
    }
}
