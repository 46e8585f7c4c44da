/*
 * Process-wide broadcaster of library changes to registered listeners. The copy-on-write list
 * means each notify loops over a snapshot. A listener that adds or removes listeners during a
 * callback affects only later notifications. Callbacks run on whatever thread called notify.
 */
package app.events;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Tells the library page that its content changed: notifyCollectCreated after a collection is
 * created, notifyCollectChanged(menuId) after that collection's songs changed,
 * notifyFavoritesChanged after the favourites changed.
 */
public final class PlaybackEventHub {

    public interface PlaybackListener {
        void onCollectCreated();

        void onCollectChanged(String id);

        void onFavoritesChanged();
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
        // addIfAbsent compares with equals, so registering the same listener twice still delivers
        // each event once.
        listeners.addIfAbsent(listener);
    }

    public void removeListener(PlaybackListener listener) {
        listeners.remove(listener);
    }

    public void notifyCollectCreated() {
        for (PlaybackListener listener : listeners) {
            listener.onCollectCreated();
        }
    }

    public void notifyCollectChanged(String id) {
        for (PlaybackListener listener : listeners) {
            listener.onCollectChanged(id);
        }
    }

    public void notifyFavoritesChanged() {
        for (PlaybackListener listener : listeners) {
            listener.onFavoritesChanged();
        }
    }
}
