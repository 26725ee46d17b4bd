/*
 * Holds one stored log record read from LogStore: its timestamp, date and already formatted text;
 * LogUploader joins the getContent values into the upload body.
 */
package com.galbero.logger;

import android.support.annotation.NonNull;

import java.util.Date;

class LogEntry
{
    private final long        timestamp;
    @NonNull
    private final Date    date;
    @NonNull
    private final String  content;

    LogEntry(long timestamp, @NonNull Date date, @NonNull String content)
    {
        this.timestamp = timestamp;
        this.date = date;
        this.content = content;
    }

    long getTimestamp()
    {
        return timestamp;
    }

    @NonNull
    String getContent()
    {
        return content;
    }
}
