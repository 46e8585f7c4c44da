/*
 * Sends single analytics events, a category alone or a category with an action, each through a
 * tracker obtained in that call; an exception is printed rather than thrown to the caller.
 */
package analytics;

import android.content.Context;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

public final class AnalyticsEvents {

    public static void sendEvent(final Context context, final String category) {
        try {
            // No tracker is cached here, unlike AnalyticsSetup.getTracker, so each event asks for
            // one afresh.
            Tracker t = GoogleAnalytics.getInstance(context).newTracker("YOUR_GA_TRACKING_ID");
            t.send(new HitBuilders.EventBuilder().setCategory(category).build());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void sendEventWithAction(final Context context, final String category, final String action) {
        try {
            Tracker t = GoogleAnalytics.getInstance(context).newTracker("YOUR_GA_TRACKING_ID");
            t.send(new HitBuilders.EventBuilder().setCategory(category).setAction(action).build());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
