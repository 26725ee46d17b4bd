package ru.valvonex.framework.model.value;

import ru.valvonex.framework.utils.ArrayUtils;

public class DownloadStatus {
    public long downloadRequestId = 0;
    public int contentId;
    public long bytesDownloaded;
    public long bytesTotal;
    public int status;
    public int reason;

    public DownloadStatus() {

    }

    /**
     * Returns downloadStatus with contentId
     *
     * @param contentId
     * @param downloadsCross statuses to search in
     * @return DownloadStatus if was or else null
     */
    public static DownloadStatus getStatusByContentId(final int contentId, final DownloadStatus[] downloadsCross) {
        // A null array or a non-positive contentId gives null; null entries are skipped and the
        // first match is returned.
        if (downloadsCross != null) {
            if (contentId > 0) {
                for (DownloadStatus downloadStatus : downloadsCross) {
                    if (downloadStatus != null && contentId == downloadStatus.contentId) {
                        return downloadStatus;
                    }
                }
            }
        }
        return null;
    }

    /**
     * Removes downloadStatus with contentId from downloadsCross
     *
     * @param contentId      download with contentId must be deleted from downloadsCross
     * @param downloadsCross list of downloads
     */
    public static void removeElement(final int contentId, final DownloadStatus[] downloadsCross) {
        // A null array or a non-positive contentId leaves the array untouched.
        if ((downloadsCross != null) && (contentId > 0)) {
            int index = 0;
            for (DownloadStatus downloadStatus : downloadsCross) {
                if (downloadStatus != null && contentId == downloadStatus.contentId) {
                    ArrayUtils.remove(downloadsCross, index);
                }
                index++;
            }
        }
    }
}
