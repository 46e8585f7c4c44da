// Stand-in for org.wlf.filedownloader.FileDownloadConfiguration (FileDownloader library), written from the
// app's calls (App.initDownloader): the settings FileDownloader.init reads.
package org.wlf.filedownloader;

import android.content.Context;

/**
 * Download settings: target folder, parallel downloads, retries, debug logging and connect timeout.
 */
public final class FileDownloadConfiguration {

    final Context context;
    final String downloadDir;
    final int taskSize;
    final int retryTimes;
    final boolean debug;
    final int connectTimeout;

    private FileDownloadConfiguration(Builder builder) {
        context = builder.context;
        downloadDir = builder.downloadDir;
        taskSize = builder.taskSize;
        retryTimes = builder.retryTimes;
        debug = builder.debug;
        connectTimeout = builder.connectTimeout;
    }

    public static final class Builder {

        private final Context context;
        private String downloadDir;
        private int taskSize = 2;
        private int retryTimes = 0;
        private boolean debug;
        private int connectTimeout = 15000;

        public Builder(Context context) {
            this.context = context;
            this.downloadDir = context.getFilesDir().getAbsolutePath();
        }

        /** Folder the downloaded files are written to. */
        public Builder configFileDownloadDir(String dir) {
            downloadDir = dir;
            return this;
        }

        /** How many downloads run at once; the others wait. */
        public Builder configDownloadTaskSize(int size) {
            taskSize = Math.max(1, size);
            return this;
        }

        /** How many times a failed download is tried again before it is reported as failed. */
        public Builder configRetryDownloadTimes(int times) {
            retryTimes = Math.max(0, times);
            return this;
        }

        /** Logs failures when true. */
        public Builder configDebugMode(boolean debug) {
            this.debug = debug;
            return this;
        }

        /** Connect timeout in milliseconds. */
        public Builder configConnectTimeout(int timeoutMs) {
            connectTimeout = timeoutMs;
            return this;
        }

        public FileDownloadConfiguration build() {
            return new FileDownloadConfiguration(this);
        }
    }
}
