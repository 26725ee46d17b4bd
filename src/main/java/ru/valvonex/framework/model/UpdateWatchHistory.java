package ru.valvonex.framework.model;

import ru.valvonex.framework.model.value.WatchHistory;

/**
 * Updates the stored watch history entry, and adds it only when the update changed no rows.
 */
public class UpdateWatchHistory implements Runnable {
    private final IDatabase mDB;
    private final WatchHistory watchHistory;

    public UpdateWatchHistory(WatchHistory history, IDatabase mDB) {
        this.watchHistory = history;
        this.mDB = mDB;
    }

    @Override
    public void run() {
        if (mDB.updateWatchHistory(watchHistory) == 0) {
            //  if cannot update due to absence of the record -- then add new record to watchHistory
            mDB.addWatchHistories(new WatchHistory[]{watchHistory});
        }
    }
}
