// Stand-in for com.umeng.analytics.MobclickAgent of the Umeng analytics SDK: nothing is recorded.
package com.umeng.analytics;

import android.content.Context;

/**
 * Umeng page and session statistics. Every call does nothing.
 */
public class MobclickAgent {

    /**
     * How pages are counted.
     */
    public enum PageMode {
        AUTO
    }

    public static void setPageCollectionMode(PageMode mode) {
    }

    /**
     * Does nothing, where the real onResume records the start of a session.
     */
    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }
}
