package app.events;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Download state for the downloads page: notifyPause on each progress tick, notifyResume when a
 * download completes. The downloader calls back on the
 * main thread.
 */
public final class ServiceStateHub {

    public interface StateListener {
        void onPause2();

        void onResume2();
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

    public void notifyPause() {
        for (StateListener listener : listeners) {
            listener.onPause2();
        }
    }

    public void notifyResume() {
        for (StateListener listener : listeners) {
            listener.onResume2();
        }
    }
}
