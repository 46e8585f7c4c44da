// Stand-in for org.wlf.filedownloader.listener.OnFileDownloadStatusListener (FileDownloader library), written
// from the app's listener (BindService): status transitions, always delivered on the main thread.
package org.wlf.filedownloader.listener;

import org.wlf.filedownloader.DownloadFileInfo;

public interface OnFileDownloadStatusListener {

    void onFileDownloadStatusWaiting(DownloadFileInfo downloadFileInfo);

    void onFileDownloadStatusPreparing(DownloadFileInfo downloadFileInfo);

    void onFileDownloadStatusPrepared(DownloadFileInfo downloadFileInfo);

    /** Called repeatedly while bytes arrive; speed in KB/s, remaining time in seconds (-1 if unknown). */
    void onFileDownloadStatusDownloading(DownloadFileInfo downloadFileInfo, float downloadSpeed, long remainingTime);

    void onFileDownloadStatusPaused(DownloadFileInfo downloadFileInfo);

    void onFileDownloadStatusCompleted(DownloadFileInfo downloadFileInfo);

    void onFileDownloadStatusFailed(String url, DownloadFileInfo downloadFileInfo, FileDownloadStatusFailReason failReason);

    /** Why a download failed (after its retries): the last error as message and cause. */
    class FileDownloadStatusFailReason extends Exception {

        /**
         * Only a message and cause are carried here, where the real FileDownloadStatusFailReason
         * also classifies the failure with a type code.
         */
        public FileDownloadStatusFailReason(String url, Throwable cause) {
            super(url + ": " + cause, cause);
        }
    }
}
