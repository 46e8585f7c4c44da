/*
 * Process-wide fan-out of player events: each notify calls every listener in registration order,
 * on the caller's thread. The copy-on-write list lets a listener unregister itself inside a
 * callback without disturbing the loop in progress. register and unregister just delegate to
 * addListener and removeListener, so both pairs share one list and can be mixed.
 */
package app.events;

import com.android.process.player.Music;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Hands the player's events (song changed, progress, play state) to every registered listener.
 * The player notifies from binder threads; listeners post to the UI thread themselves.
 */
public final class PlayerEventHub {

    public interface PlayerListener {
        void onMusicChanged(Music music);

        void onProgress(int duration, int position);

        void onPlayStateChanged(String state);
    }

    public static PlayerEventHub instance;
    public final CopyOnWriteArrayList<PlayerListener> listeners = new CopyOnWriteArrayList<>();

    public static synchronized PlayerEventHub getInstance() {
        if (instance == null) {
            instance = new PlayerEventHub();
        }
        return instance;
    }

    public void addListener(PlayerListener listener) {
        listeners.addIfAbsent(listener);
    }

    public void removeListener(PlayerListener listener) {
        listeners.remove(listener);
    }

    public void register(PlayerListener listener) {
        addListener(listener);
    }

    public void unregister(PlayerListener listener) {
        removeListener(listener);
    }

    public void notifyMusicChanged(Music music) {
        for (PlayerListener listener : listeners) {
            listener.onMusicChanged(music);
        }
    }

    public void notifyProgress(int duration, int position) {
        for (PlayerListener listener : listeners) {
            listener.onProgress(duration, position);
        }
    }

    /**
     * The state string is passed on as received; this hub does not check its value.
     */
    public void notifyPlayStateChanged(String state) {
        for (PlayerListener listener : listeners) {
            listener.onPlayStateChanged(state);
        }
    }
}
