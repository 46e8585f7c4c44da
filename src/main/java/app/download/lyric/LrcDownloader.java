/*
 * Fetches lyric files over the shared OkHttp client, saves each one under external storage, then
 * reports the saved path on the main thread through TrackChangeHub. enqueue parses the URL, claims
 * it in the in-flight set and starts an asynchronous call. The callback writes the body through
 * store. It then releases the URL through done whether the call failed, returned an error status
 * or threw while writing. The set is touched from the caller's thread and from OkHttp callback
 * threads, so every access is synchronized on it.
 */
package app.download.lyric;

import android.os.Environment;

import app.events.TrackChangeHub;
import app.net.http.HttpClient;
import app.util.MainHandler;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashSet;
import java.util.Set;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Downloads lyric files in the background to <external storage>/offline/lrc/<last part of the
 * URL>, where PlayerActivity looks for them first, then reports each stored file on the main
 * thread through TrackChangeHub.notifyLrcReady(path, musicId).
 */
public final class LrcDownloader {

    /**
     * Set once by getInstance, which checks again under the class lock so two first callers do not
     * each create one.
     */
    public static LrcDownloader instance;

    /** URLs being downloaded; a URL already here is not enqueued again. */
    private final Set<String> inFlight = new HashSet<>();

    public static LrcDownloader getInstance() {
        if (instance == null) {
            synchronized (LrcDownloader.class) {
                if (instance == null) {
                    instance = new LrcDownloader();
                }
            }
        }
        return instance;
    }

    /**
     * A URL OkHttp cannot parse, or one already in flight, is ignored. A failed download or an
     * HTTP error stores nothing and reports nothing.
     */
    public void enqueue(final LrcTask task) {
        HttpUrl url = HttpUrl.parse(task.lrcUrl);
        if (url == null) return;
        // add returns false for a URL already claimed. Two tasks for the same URL while the first
        // is running start only one request, and only the first task's musicId is reported.
        synchronized (inFlight) {
            if (!inFlight.add(task.lrcUrl)) return;
        }
        Request request = new Request.Builder().url(url).get().build();
        HttpClient.getInstance().getClient().newCall(request).enqueue(new Callback() {

            @Override
            public void onFailure(Call call, IOException e) {
                done(task);
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    // A non-2xx status returns here, but the finally block still closes the
                    // response and frees the URL.
                    if (!response.isSuccessful()) return;
                    final String path = store(task.lrcUrl, response.body().byteStream());
                    // Posted so listeners run on the main thread, although this callback runs on
                    // an OkHttp worker thread.
                    MainHandler.getInstance().post(new Runnable() {
                        @Override
                        public void run() {
                            TrackChangeHub.getInstance().notifyLrcReady(path, task.musicId);
                        }
                    });
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    response.close();
                    // The URL is released only after the file is renamed and the notification
                    // posted, so a repeat enqueue for it before then is ignored.
                    done(task);
                }
            }
        });
    }

    private void done(LrcTask task) {
        synchronized (inFlight) {
            inFlight.remove(task.lrcUrl);
        }
    }

    /**
     * Writes to a temporary file first, so PlayerActivity never finds a half-written one, and
     * returns the final path (same form as PlayerActivity.findLocalLrcFile).
     */
    private static String store(String lrcUrl, InputStream in) throws IOException {
        // If the directory cannot be created, opening the output stream below throws an
        // IOException, which onResponse catches.
        File dir = new File(Environment.getExternalStorageDirectory(), "offline/lrc/");
        if (!dir.exists()) dir.mkdirs();
        String filePath = dir.getAbsolutePath() + File.separator
                + lrcUrl.substring(lrcUrl.lastIndexOf("/") + 1);
        File temp = new File(filePath + ".part");
        FileOutputStream out = new FileOutputStream(temp);
        try {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
        } finally {
            out.close();
        }
        File file = new File(filePath);
        // renameTo signals failure only by returning false; turning that into an IOException means
        // no path is reported for a file that is not in place.
        if (!temp.renameTo(file)) throw new IOException("cannot rename " + temp + " to " + file);
        return filePath;
    }
}
