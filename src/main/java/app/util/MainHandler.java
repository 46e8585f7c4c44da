/*
 * Provides one lazily created Handler bound to the main looper, so work posted to it from any
 * thread runs on the UI thread.
 */
package app.util;

import android.os.Handler;
import android.os.Looper;

public final class MainHandler extends Handler {

    public static MainHandler instance;

    public static MainHandler getInstance() {
        if (instance == null) {
            synchronized (MainHandler.class) {
                if (instance == null) {
                    instance = new MainHandler();
                }
            }
        }
        return instance;
    }

    public MainHandler() {
        super(Looper.getMainLooper());
    }

}
