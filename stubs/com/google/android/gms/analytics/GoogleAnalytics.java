// Stand-in for com.google.android.gms.analytics.GoogleAnalytics of Google Analytics: nothing is
// reported.
package com.google.android.gms.analytics;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

/**
 * Analytics entry point. Activity reports are dropped and the trackers it hands out send
 * nothing.
 */
public class GoogleAnalytics {

    private static final GoogleAnalytics INSTANCE = new GoogleAnalytics();

    private GoogleAnalytics() {
    }

    public static GoogleAnalytics getInstance(Context context) {
        return INSTANCE;
    }

    public void reportActivityStart(Activity activity) {
    }

    public void reportActivityStop(Activity activity) {
    }

    public void enableAutoActivityReports(Application application) {
    }

    public Tracker newTracker(String trackingId) {
        // The tracking ID is ignored, where the real newTracker returns a tracker bound to that
        // property.
        return new Tracker();
    }
}
