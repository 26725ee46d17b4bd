package ru.valvonex.framework.model.value;

import java.util.Iterator;
import java.util.List;

/**
 * Information about a downloaded content item and its file
 *
 */
public class DownloadInfo extends BaseValue {

    @Value
    public int userId;
    @Value
    public BaseContentInfo contentInfo;
    @Value
    public long downloadId;
    @Value
    public MediaFile file;
    @Value
    public long contentSize = 0;
    @Value
    public long downloadRequestId = 0;

    /**
     * Returns download ids for all downloads in <code>downloads</code>
     *
     * @param downloads list of downloads
     * @return download ids or null if downloads is null
     */
    public static long[] getDownloaderIds(final List<DownloadInfo> downloads) {
        long[] downloadIds = null;
        if (downloads != null) {
            // Ids follow list order; an empty list gives an empty array, not null.
            downloadIds = new long[downloads.size()];
            int i = 0;
            for (DownloadInfo downloadInfo : downloads) {
                downloadIds[i] = downloadInfo.downloadId;
                i++;
            }
        }
        return downloadIds;
    }

    /**
     * Search downloadInfo in list <code>list</code> with specific downloadId <code>downloadId</code>
     *
     * @param downloadId
     * @param list       list where search needed downloadInfo
     * @return downloadInfo with downloadId else null if was no downloadInfo with downloadId
     */
    public static DownloadInfo getDownloadInfoById(final List<DownloadInfo> list, final long downloadId) {
        // A negative id returns null without scanning; otherwise the list must be non-null. The
        // first match wins.
        if (downloadId >= 0) {
            for (DownloadInfo downloadInfo : list) {
                if (downloadId == downloadInfo.downloadId) {
                    return downloadInfo;
                }
            }
        }
        return null;
    }
}
