// Stand-in for com.google.android.gms.analytics.HitBuilders of Google Analytics.
package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

/**
 * Builders of the hits a Tracker sends.
 */
public class HitBuilders {

    /**
     * Collects an event's category and action into the map that Tracker.send takes.
     */
    public static class EventBuilder {

        private final Map<String, String> params = new HashMap<>();

        public EventBuilder setCategory(String category) {
            // Plain keys are used here, where the real EventBuilder stores "&ec" and "&ea" and
            // adds the event hit type.
            params.put("category", category);
            return this;
        }

        public EventBuilder setAction(String action) {
            params.put("action", action);
            return this;
        }

        public Map<String, String> build() {
            return new HashMap<>(params);
        }
    }
}
