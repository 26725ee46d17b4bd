package ru.valvonex.framework.model;

import ru.valvonex.framework.model.value.WatchHistory;

/**
 * The watch history kept on the device, and the data of the user's session.
 */
public interface IDatabase {
    WatchHistory[] getWatchHistories();

    void addWatchHistories(WatchHistory[] histories);

    /**
     * @return the number of rows updated.
     */
    int updateWatchHistory(WatchHistory watchHistory);

    void clearSessionData();
}
