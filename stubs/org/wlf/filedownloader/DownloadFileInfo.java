// Stand-in for org.wlf.filedownloader.DownloadFileInfo (FileDownloader library), written from the app's calls
// (DownloadingAdapter, BindService): the record FileDownloader keeps per URL.
package org.wlf.filedownloader;

/**
 * One download: its URL, local file, status and sizes. Status codes: 0 unknown, 1 waiting, 2 preparing,
 * 3 prepared, 4 downloading, 5 completed, 6 paused, 7 error, 8 file not found, 9 retrying.
 */
public final class DownloadFileInfo {

    final String url;
    final String filePath;
    volatile int status;
    volatile long fileSize;
    volatile long downloadedSize;
    /** The transfer that currently owns this record, or null when none runs or waits. */
    FileDownloader.Task task;

    DownloadFileInfo(String url, String filePath) {
        this.url = url;
        this.filePath = filePath;
    }

    /**
     * Only URL, path, status and sizes can be read here, where the real DownloadFileInfo also
     * exposes the file name and folder.
     */
    public String getUrl() {
        return url;
    }

    /** Absolute path of the downloaded (or partly downloaded) file. */
    public String getFilePath() {
        return filePath;
    }

    public int getStatus() {
        return status;
    }

    /** Total size in bytes, 0 while unknown. */
    public long getFileSizeLong() {
        return fileSize;
    }

    public long getDownloadedSizeLong() {
        return downloadedSize;
    }
}
