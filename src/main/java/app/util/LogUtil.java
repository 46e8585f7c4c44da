/*
 * Writes error-level log messages under one fixed tag.
 */
package app.util;

import android.util.Log;

public final class LogUtil {

    public LogUtil() {
    }

    public static void logError(String text) {
        Log.e("MUSIC", text);
    }
}
