/*
 * Holds one process-wide store, reached through getInstance, for a selected list, a selected item,
 * a mode string and a download toggle. setList stores a copy of the list. clearList drops only the
 * list, while release drops the list and the instance, so the next getInstance starts with default
 * values.
 */
package app.util;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.syrodor.mp3.player.musicfm.base.App;

import analytics.AnalyticsEvents;

import java.util.ArrayList;

public final class AppState<T> {

    public static AppState instance;
    public ArrayList<T> list = null;
    public T item = null;

    public static AppState getInstance() {
        if (instance == null) {
            synchronized (AppState.class) {
                if (instance == null) {
                    instance = new AppState();
                }
            }
        }
        return instance;
    }

    public void clearList() {
        if (list != null) {
            list.clear();
            list = null;
        }
    }

    public void release() {
        if (list != null) {
            list.clear();
            list = null;
        }
        instance = null;
    }

    public ArrayList<T> getList() {
        return list;
    }

    public T getItem() {
        return item;
    }

    public String getMode() {
        return mode;
    }

    public boolean isDownloadEnabled() {
        return downloadEnabled;
    }

    /**
     * A null argument is ignored and the previous list is kept. Otherwise a new ArrayList copy is
     * stored, so later changes to the caller's list do not show here.
     */
    public void setList(ArrayList<T> list) {
        if (list != null) {
            this.list = new ArrayList<>(list);
        }
    }

    public void setItem(T item) {
        this.item = item;
    }

    public void setMode(String mode) {
        this.mode = mode;

        if (mode.equals("2")) {
        }
    }

    /**
     * Analytics fire only when the toggle is turned on while download_key is still true or absent.
     * The key is then written as false, so later enables send nothing.
     */
    public void setDownloadEnabled(boolean downloadEnabled) {
        this.downloadEnabled = downloadEnabled;

        if (downloadEnabled && PrefsUtil.getBoolean2(App.getInstance(), "download_key", true)) {
            AnalyticsEvents.sendEvent(App.getInstance(), "\u5f00\u542f\u4e0b\u8f7d");
            PrefsUtil.putValue(App.getInstance(), "download_key", false);

            FirebaseAnalytics.getInstance(App.getInstance()).logEvent("user_open_dowload", null);
        }
    }

    /**
     * These are the defaults a freshly created instance starts with: mode "1" and downloads off.
     */
    public String mode = "1";
    public boolean downloadEnabled = false;

}
