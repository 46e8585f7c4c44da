// Stand-in for com.google.android.gms.analytics.Tracker of Google Analytics: nothing is sent.
package com.google.android.gms.analytics;

import java.util.Map;

/**
 * A tracker that drops every hit and ignores its settings.
 */
public class Tracker {

    Tracker() {
    }

    /**
     * Drops the hit, where the real Tracker sends it to Google Analytics.
     */
    public void send(Map<String, String> params) {
    }

    public void enableAutoActivityTracking(boolean enabled) {
    }

    public void enableExceptionReporting(boolean enabled) {
    }

    public void enableAdvertisingIdCollection(boolean enabled) {
    }
}
