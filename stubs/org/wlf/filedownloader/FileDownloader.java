// Stand-in for org.wlf.filedownloader.FileDownloader (FileDownloader library), written from the app's calls
// (App, DownloadHelper, DownloadingAdapter, DownloadActivity, DownloadManagerActivity, BindService): downloads
// over HTTP with OkHttp into the configured folder.
package org.wlf.filedownloader;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import org.wlf.filedownloader.listener.OnDeleteDownloadFileListener;
import org.wlf.filedownloader.listener.OnFileDownloadStatusListener;
import org.wlf.filedownloader.listener.OnFileDownloadStatusListener.FileDownloadStatusFailReason;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Downloads files by URL. At most the configured number run at once on a fixed thread pool, the others wait
 * (status 1). Pause cancels the transfer (status 6); start resumes it with an HTTP Range request that appends
 * to the partial file. A failed transfer is tried again (status 9) up to the configured number of times, then
 * reported as failed (status 7). One record per URL is kept in "file_downloader.properties" in the app's
 * files folder and reloaded by init, so a restarted app still knows each download (a transfer cut off by
 * the restart comes back paused). Listeners are told of every transition on the main thread.
 * State changes are made under the class lock.
 */
public final class FileDownloader {

    static final int STATUS_WAITING = 1;
    static final int STATUS_PREPARING = 2;
    static final int STATUS_PREPARED = 3;
    static final int STATUS_DOWNLOADING = 4;
    static final int STATUS_COMPLETED = 5;
    static final int STATUS_PAUSED = 6;
    static final int STATUS_ERROR = 7;
    static final int STATUS_FILE_NOT_EXIST = 8;
    static final int STATUS_RETRYING = 9;

    private static final String TAG = "FileDownloader";
    private static final long PROGRESS_INTERVAL_MS = 500;
    private static final long RETRY_DELAY_MS = 1000;

    private static final Map<String, DownloadFileInfo> records = new HashMap<>();
    private static final CopyOnWriteArrayList<OnFileDownloadStatusListener> listeners = new CopyOnWriteArrayList<>();
    private static FileDownloadConfiguration config;
    private static OkHttpClient client;
    private static ExecutorService executor;
    private static Handler handler;
    private static File recordsFile;

    private FileDownloader() {
    }

    public static synchronized void init(FileDownloadConfiguration configuration) {
        config = configuration;
        client = new OkHttpClient.Builder()
                .connectTimeout(configuration.connectTimeout, TimeUnit.MILLISECONDS)
                .build();
        executor = Executors.newFixedThreadPool(configuration.taskSize);
        handler = new Handler(Looper.getMainLooper());
        recordsFile = new File(configuration.context.getFilesDir(), "file_downloader.properties");
        loadRecords();
    }

    public static void registerDownloadStatusListener(OnFileDownloadStatusListener listener) {
        if (listener != null) {
            listeners.addIfAbsent(listener);
        }
    }

    public static void unregisterDownloadStatusListener(OnFileDownloadStatusListener listener) {
        listeners.remove(listener);
    }

    /** The record of this URL, or null when the URL was never started (or was deleted). */
    public static synchronized DownloadFileInfo getDownloadFile(String url) {
        DownloadFileInfo info = url == null ? null : records.get(url);
        if (info != null && info.status == STATUS_COMPLETED && !new File(info.filePath).exists()) {
            info.status = STATUS_FILE_NOT_EXIST;
            saveRecords();
        }
        return info;
    }

    /**
     * Queues a new URL, or resumes a paused, failed or missing one. Does nothing for a URL that is completed,
     * waiting or running.
     */
    public static synchronized void start(String url) {
        if (url == null) {
            return;
        }
        DownloadFileInfo info = records.get(url);
        if (info == null) {
            info = new DownloadFileInfo(url, new File(config.downloadDir, fileName(url)).getAbsolutePath());
            records.put(url, info);
        } else if (info.task != null || info.status == STATUS_COMPLETED) {
            return;
        }
        enqueue(info);
    }

    /** Downloads the URL again from the first byte, dropping any partial or finished file. */
    public static synchronized void reStart(String url) {
        if (url == null) {
            return;
        }
        DownloadFileInfo info = records.get(url);
        if (info == null) {
            start(url);
            return;
        }
        stop(info, false);
        new File(info.filePath).delete();
        info.fileSize = 0;
        info.downloadedSize = 0;
        enqueue(info);
    }

    /** Stops a waiting or running download; start resumes it. */
    public static synchronized void pause(String url) {
        DownloadFileInfo info = url == null ? null : records.get(url);
        if (info == null || info.task == null) {
            return;
        }
        stop(info, false);
        info.status = STATUS_PAUSED;
        saveRecords();
        post(info, STATUS_PAUSED, 0, 0, null);
    }

    /** Stops the download and forgets its record; deleteFile also removes the (partial) file. */
    public static synchronized void delete(String url, boolean deleteFile, OnDeleteDownloadFileListener listener) {
        // The listener is ignored and nothing is reported, where the real delete calls back its
        // OnDeleteDownloadFileListener with the prepared, success or failed outcome.
        DownloadFileInfo info = url == null ? null : records.remove(url);
        if (info == null) {
            return;
        }
        stop(info, deleteFile);
        saveRecords();
        if (deleteFile) {
            new File(info.filePath).delete();
        }
    }

    private static void enqueue(DownloadFileInfo info) {
        Task task = new Task(info);
        info.task = task;
        info.status = STATUS_WAITING;
        saveRecords();
        post(info, STATUS_WAITING, 0, 0, null);
        executor.execute(task);
    }

    private static void stop(DownloadFileInfo info, boolean removeFile) {
        Task task = info.task;
        if (task == null) {
            return;
        }
        info.task = null;
        task.removeFile = removeFile;
        task.stopped = true;
        Call call = task.call;
        if (call != null) {
            call.cancel();
        }
    }

    /** Moves the task's record to a status, unless the task was stopped; false then. */
    private static synchronized boolean move(Task task, int status) {
        DownloadFileInfo info = task.info;
        if (info.task != task) {
            return false;
        }
        info.status = status;
        saveRecords();
        post(info, status, 0, -1, null);
        return true;
    }

    /** Ends the task's record with completed or error status, unless the task was stopped. */
    private static synchronized void finish(Task task, int status, Exception error) {
        DownloadFileInfo info = task.info;
        if (info.task != task) {
            return;
        }
        info.task = null;
        info.status = status;
        saveRecords();
        if (error != null && config.debug) {
            Log.w(TAG, "download failed: " + info.url, error);
        }
        post(info, status, 0, -1, error == null ? null : new FileDownloadStatusFailReason(info.url, error));
    }

    private static synchronized void progress(Task task, float speed, long remaining) {
        if (task.info.task == task) {
            post(task.info, STATUS_DOWNLOADING, speed, remaining, null);
        }
    }

    private static void post(final DownloadFileInfo info, final int status, final float speed, final long remaining,
                             final FileDownloadStatusFailReason reason) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                for (OnFileDownloadStatusListener l : listeners) {
                    switch (status) {
                        case STATUS_WAITING:
                            l.onFileDownloadStatusWaiting(info);
                            break;
                        case STATUS_PREPARING:
                            l.onFileDownloadStatusPreparing(info);
                            break;
                        case STATUS_PREPARED:
                            l.onFileDownloadStatusPrepared(info);
                            break;
                        case STATUS_DOWNLOADING:
                            l.onFileDownloadStatusDownloading(info, speed, remaining);
                            break;
                        case STATUS_PAUSED:
                            l.onFileDownloadStatusPaused(info);
                            break;
                        case STATUS_COMPLETED:
                            l.onFileDownloadStatusCompleted(info);
                            break;
                        case STATUS_ERROR:
                            l.onFileDownloadStatusFailed(info.url, info, reason);
                            break;
                        default:
                            break;
                    }
                }
            }
        });
    }

    /** The last part of the URL's path, without query or fragment. */
    private static String fileName(String url) {
        String path = url;
        int end = path.indexOf('?');
        if (end >= 0) {
            path = path.substring(0, end);
        }
        end = path.indexOf('#');
        if (end >= 0) {
            path = path.substring(0, end);
        }
        String name = path.substring(path.lastIndexOf('/') + 1);
        return name.isEmpty() ? String.valueOf(url.hashCode()) : name;
    }

    /** Each record as url = status|fileSize|downloadedSize|filePath. */
    private static void saveRecords() {
        // Every record is written to a properties file on each change, where the real
        // FileDownloader keeps its records in an SQLite database.
        Properties properties = new Properties();
        for (DownloadFileInfo info : records.values()) {
            properties.setProperty(info.url, info.status + "|" + info.fileSize + "|" + info.downloadedSize
                    + "|" + info.filePath);
        }
        try (OutputStream out = new FileOutputStream(recordsFile)) {
            properties.store(out, null);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private static void loadRecords() {
        records.clear();
        if (!recordsFile.exists()) {
            return;
        }
        Properties properties = new Properties();
        try (InputStream in = new FileInputStream(recordsFile)) {
            properties.load(in);
        } catch (IOException e) {
            e.printStackTrace();
            return;
        }
        for (String url : properties.stringPropertyNames()) {
            String[] parts = properties.getProperty(url).split("\\|", 4);
            if (parts.length < 4) {
                continue;
            }
            DownloadFileInfo info = new DownloadFileInfo(url, parts[3]);
            info.status = Integer.parseInt(parts[0]);
            info.fileSize = Long.parseLong(parts[1]);
            info.downloadedSize = Long.parseLong(parts[2]);
            if (info.status != STATUS_COMPLETED) {
                info.downloadedSize = new File(info.filePath).length();
                if (info.status != STATUS_ERROR && info.status != STATUS_FILE_NOT_EXIST) {
                    // cut off by the end of the previous process
                    info.status = STATUS_PAUSED;
                }
            }
            records.put(url, info);
        }
    }

    /** One transfer of one record; a stopped task leaves the record alone. */
    static final class Task implements Runnable {

        final DownloadFileInfo info;
        volatile boolean stopped;
        volatile boolean removeFile;
        volatile Call call;

        Task(DownloadFileInfo info) {
            this.info = info;
        }

        @Override
        public void run() {
            try {
                for (int attempt = 0; ; attempt++) {
                    if (!move(this, STATUS_PREPARING)) {
                        return;
                    }
                    try {
                        transfer();
                        return;
                    } catch (IOException e) {
                        if (stopped) {
                            return;
                        }
                        if (attempt >= config.retryTimes) {
                            finish(this, STATUS_ERROR, e);
                            return;
                        }
                        if (!move(this, STATUS_RETRYING)) {
                            return;
                        }
                        Thread.sleep(RETRY_DELAY_MS);
                    } catch (RuntimeException e) {
                        finish(this, STATUS_ERROR, e);
                        return;
                    }
                }
            } catch (InterruptedException e) {
                finish(this, STATUS_ERROR, e);
            } finally {
                if (stopped && removeFile) {
                    new File(info.filePath).delete();
                }
            }
        }

        /** Fetches the rest of the file, appending to what is on disk when the server honours the Range. */
        private void transfer() throws IOException {
            File file = new File(info.filePath);
            long have = file.length();
            Request.Builder request = new Request.Builder().url(info.url);
            if (have > 0) {
                request.header("Range", "bytes=" + have + "-");
            }
            call = client.newCall(request.build());
            if (stopped) {
                return;
            }
            try (Response response = call.execute()) {
                if (response.code() == 416) {
                    // the partial file does not fit the resource any more: start over
                    file.delete();
                    throw new IOException("HTTP 416 for " + info.url);
                }
                if (!response.isSuccessful()) {
                    throw new IOException("HTTP " + response.code() + " for " + info.url);
                }
                boolean append = response.code() == 206;
                if (!append) {
                    have = 0;
                }
                long length = response.body().contentLength();
                info.downloadedSize = have;
                info.fileSize = length < 0 ? 0 : have + length;
                if (!move(this, STATUS_PREPARED) || !move(this, STATUS_DOWNLOADING)) {
                    return;
                }
                File dir = file.getParentFile();
                if (dir != null) {
                    dir.mkdirs();
                }
                byte[] buffer = new byte[8192];
                long lastTime = System.currentTimeMillis();
                long lastSize = have;
                try (InputStream in = response.body().byteStream();
                     OutputStream out = new FileOutputStream(file, append)) {
                    int n;
                    while ((n = in.read(buffer)) != -1) {
                        if (stopped) {
                            return;
                        }
                        out.write(buffer, 0, n);
                        info.downloadedSize += n;
                        long now = System.currentTimeMillis();
                        if (now - lastTime >= PROGRESS_INTERVAL_MS) {
                            float speed = (info.downloadedSize - lastSize) / 1024f / ((now - lastTime) / 1000f);
                            long remaining = info.fileSize > 0 && speed > 0
                                    ? (long) ((info.fileSize - info.downloadedSize) / 1024f / speed) : -1;
                            progress(this, speed, remaining);
                            lastTime = now;
                            lastSize = info.downloadedSize;
                        }
                    }
                }
            }
            if (info.fileSize > 0 && info.downloadedSize < info.fileSize) {
                throw new IOException("connection closed early for " + info.url);
            }
            info.fileSize = info.downloadedSize;
            finish(this, STATUS_COMPLETED, null);
        }
    }
}
