/*
 * Copies watch progress from watch-history records onto content items that have the same id.
 * addWatchTime binary-searches the history for each item, so it relies on the array being sorted
 * by ascending id. fillWatchTimeVideos loads the history from the database and scans it linearly,
 * copying only watch_time. Items without a matching record keep their existing values.
 */
package ru.valvonex.framework.model;

import ru.valvonex.framework.model.value.BaseContentInfo;
import ru.valvonex.framework.model.value.Video;
import ru.valvonex.framework.model.value.WatchHistory;
import ru.valvonex.framework.utils.L;

public class WatchHistoryUtils {

    private static final int EMPTY_ID = -1;

    public static void addWatchTime(final BaseContentInfo[] contentInfos,
                                    final WatchHistory[] watchHistories) {
        for (final BaseContentInfo contentInfo : contentInfos) {
            WatchHistoryUtils.addWatchTimeIfFind(contentInfo, watchHistories);
        }
    }

    /**
     * Searches the half-open range [listStart, listEnd). It returns the matched record's id, or
     * EMPTY_ID if none matches. Example with ids {3, 7, 9} and target 9: mid=1 (7), 9>7 so
     * start=2; then mid=2 matches. The caller ignores the return value.
     */
    private static int addWatchTimeIfFind(final BaseContentInfo contentInfo,
                                          final WatchHistory[] watchHistories) {
        int listStart = 0;
        int listEnd = watchHistories.length;

        while (listStart < listEnd) {
            // Computing the midpoint as start plus half the span keeps start+end from overflowing
            // int.
            final int compareIndex = listStart + ((listEnd - listStart) / 2);
            final int historyId = watchHistories[compareIndex].id;

            if (contentInfo.id == historyId) {
                final int watchHistoryIndex = watchHistories[compareIndex].id;
                contentInfo.watch_time = watchHistories[compareIndex].watch_time;
                contentInfo.duration_minutes = watchHistories[compareIndex].duration;
                L.d("history contentInfo.watch_time:", Integer.valueOf(contentInfo.watch_time));
                L.d("history contentInfo.duration_minutes:", Integer.valueOf(contentInfo.duration_minutes));
                return watchHistoryIndex;

            } else if (contentInfo.id < historyId) {
                listEnd = compareIndex;
            } else {
                listStart = compareIndex + 1;
            }
        }

        return EMPTY_ID;
    }

    public static void fillWatchTimeVideos(final Video[] videos, final IDatabase database) {
        final WatchHistory[] watchHistories = database.getWatchHistories();
        for (final Video video : videos) {
            WatchHistoryUtils.fillWatchTimeVideo(video, watchHistories);
        }
    }

    /**
     * A linear scan needs no ordering; the first record with the video's id wins.
     */
    private static void fillWatchTimeVideo(final Video video, final WatchHistory[] watchHistories) {
        for (final WatchHistory watchHistory : watchHistories) {
            if (watchHistory.id == video.id) {
                video.watch_time = watchHistory.watch_time;
                break;
            }
        }
    }
}
