/*
 * Fans the two download events out to every registered listener in registration order, on the
 * calling thread. The events carry no data, so listeners must read the state they show themselves.
 * The copy-on-write list lets a listener unregister during a callback, and addIfAbsent keeps a
 * listener registered twice from being called twice.
 */
package app.events;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Download state for the downloads page: notifyDownloadProgress on each progress tick,
 * notifyDownloadCompleted when a download completes. The downloader calls back on the main thread.
 */
public final class ServiceStateHub {

    public interface StateListener {
        void onDownloadProgress();

        void onDownloadCompleted();
    }

    public static ServiceStateHub instance;
    public final CopyOnWriteArrayList<StateListener> listeners = new CopyOnWriteArrayList<>();

    public static synchronized ServiceStateHub getInstance() {
        if (instance == null) {
            instance = new ServiceStateHub();
        }
        return instance;
    }

    public void register(StateListener listener) {
        listeners.addIfAbsent(listener);
    }

    public void unregister(StateListener listener) {
        listeners.remove(listener);
    }

    public void notifyDownloadProgress() {
        for (StateListener listener : listeners) {
            listener.onDownloadProgress();
        }
    }

    public void notifyDownloadCompleted() {
        for (StateListener listener : listeners) {
            listener.onDownloadCompleted();
        }
    }
}
