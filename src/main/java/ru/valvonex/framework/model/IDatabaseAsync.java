/*
 * Declares writes that return nothing: app log inserts, cached text or bytes stored under a group
 * and key, and ad playback time updates.
 */
package ru.valvonex.framework.model;

import ru.valvonex.framework.model.value.Adv;

public interface IDatabaseAsync {
    void insertAppLog(AppLog appLog);

    void sendSaveCached(String group, String key, String value);

    void sendSaveCached(String group, String key, byte[] value);

    void updateAdvTime(Adv adv, long playbackTime);
}
