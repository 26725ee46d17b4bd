package com.galbero.logger;

import android.support.annotation.IntRange;
import android.support.annotation.NonNull;

import java.util.Date;
import java.util.List;

/**
 * Интерфейс получения/удаления/вставки записей в хранилище.
 */
interface LogStore
{
    /**
     * Удаление записей со сроком хранения меньше заданной даты.
     * @param date Дата.
     * @return Количество удаленых записей
     */
    @IntRange(from = 0)
    int deleteOlderThan(@NonNull Date date);

    /**
     * Удаление записей из хранилища
     * @param entries Записи
     * @return Количество удаленных записей
     */
    int deleteEntries(@NonNull List<LogEntry> entries);

    boolean addEntry(@NonNull Date date, @NonNull String content);

    /**
     * The uploader passes the current time and sends every entry returned. An empty list means
     * nothing is sent.
     */
    @NonNull
    List<LogEntry> getEntries(@NonNull Date date);
}
