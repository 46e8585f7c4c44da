// Stand-in for com.google.firebase.analytics.FirebaseAnalytics of Firebase Analytics: nothing is
// logged.
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;

/**
 * Event logger that drops every event.
 */
public final class FirebaseAnalytics {

    private static final FirebaseAnalytics INSTANCE = new FirebaseAnalytics();

    private FirebaseAnalytics() {
    }

    public static FirebaseAnalytics getInstance(Context context) {
        return INSTANCE;
    }

    /**
     * Drops the event, where the real logEvent records it in Firebase Analytics.
     */
    public void logEvent(String name, Bundle params) {
    }
}
