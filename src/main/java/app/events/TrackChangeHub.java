/*
 * Broadcasts a ready lyric file to every registered listener in registration order, on the thread
 * that calls notifyLrcReady. The path and musicId arrive as one pair, so a listener can compare
 * musicId with the song it shows and ignore lyrics meant for another.
 */
package app.events;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Tells the player page that a song's lyrics file is ready (the file's path and the song's id).
 * LrcDownloader notifies on the main thread.
 */
public final class TrackChangeHub {

    public interface TrackListener {
        void onLrcReady(String lrcFilePath, String musicId);
    }

    public static TrackChangeHub instance;
    public final CopyOnWriteArrayList<TrackListener> listeners = new CopyOnWriteArrayList<>();

    public static synchronized TrackChangeHub getInstance() {
        if (instance == null) {
            instance = new TrackChangeHub();
        }
        return instance;
    }

    public void addListener(TrackListener listener) {
        listeners.addIfAbsent(listener);
    }

    public void removeListener(TrackListener listener) {
        listeners.remove(listener);
    }

    public void notifyLrcReady(String lrcFilePath, String musicId) {
        for (TrackListener listener : listeners) {
            listener.onLrcReady(lrcFilePath, musicId);
        }
    }
}
