package app.events;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Tells the library page that its content changed: notifyPlay after a collection is created,
 * notifyTrackChanged(menuId) after that collection's songs changed, notifyStop after the
 * favourites changed.
 */
public final class PlaybackEventHub {

    public interface PlaybackListener {
        void onPlay();

        void onTrackChanged(String id);

        void onPlayStopped();
    }

    public static PlaybackEventHub instance;
    public final CopyOnWriteArrayList<PlaybackListener> listeners = new CopyOnWriteArrayList<>();

    public static synchronized PlaybackEventHub getInstance() {
        if (instance == null) {
            instance = new PlaybackEventHub();
        }
        return instance;
    }

    public void addListener(PlaybackListener listener) {
        listeners.addIfAbsent(listener);
    }

    public void removeListener(PlaybackListener listener) {
        listeners.remove(listener);
    }

    public void notifyPlay() {
        for (PlaybackListener listener : listeners) {
            listener.onPlay();
        }
    }

    public void notifyTrackChanged(String id) {
        for (PlaybackListener listener : listeners) {
            listener.onTrackChanged(id);
        }
    }

    public void notifyStop() {
        for (PlaybackListener listener : listeners) {
            listener.onPlayStopped();
        }
    }
}
